/*
 * Draws the logout screen as a Compose layout: a dark full-screen column with a shared title bar,
 * a message, and a gradient button that asks the view model to log out. Every padding, height and
 * font size is multiplied by MainApplication.AppState.density, so with a density of 2 the 18 sp
 * message becomes 36 sp. The button's width is measured after layout and kept in remembered state.
 * That state is passed to UserProfileView.createGradient, so the gradient is built from the
 * button's real pixel width. Tapping the button forwards the action name "login_out" to the view
 * model.
 */
package app.profile.view

import android.webkit.WebSettings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import app.util.ScaleUtil
import app.viewmodel.AccountSecurityViewModel
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R

object LogOutAccountView {


   @Composable
   fun showLogOutView(vm: AccountSecurityViewModel, settingsCall: (WebSettings) -> Unit){

      // Measured size of the logout button, fed into its gradient background
      var buttonWidth = remember {
         // Starts at 200 so the first composition has a width for the gradient before any
         // measurement arrives; remember keeps the measured value across recompositions.
         mutableStateOf(200)
      }
      Column(
         modifier = Modifier.then(
            Modifier
               .fillMaxSize()
               .background(colorResource(id = R.color.zen_111111))
               .padding(top = 4 * MainApplication.AppState.density.dp)
         )
      ) {
         // The title bar gets the same view model, passed as its profileViewModel.
         UserProfileView.showCommonTitleView(profileViewModel = vm, title = R.string.zen_profile_Log_out)

         Spacer(modifier = Modifier.fillMaxWidth().height(6f * MainApplication.AppState.density.dp))

         // Weight 1 lets this row take all the height left under the title and spacer, and bottom
         // alignment keeps its content against the density-scaled 35 bottom padding.
         Row(
            modifier = Modifier.then(Modifier
               .weight(1f)
               .padding(bottom = 35 * MainApplication.AppState.density.dp)),
            verticalAlignment = Alignment.Bottom
         ) {
            Column {

               Spacer(modifier = Modifier.fillMaxWidth().height(6f * MainApplication.AppState.density.dp))

               Text(
                     text = stringResource(id = R.string.zen_logout_title_msg),
                     modifier = Modifier.then(
                        Modifier
                           .padding(start = ScaleUtil.scaleToFloat(31), end = ScaleUtil.scaleToFloat(31))
                     ),
                     color = colorResource(id = R.color.zen_white),
                     fontSize = (18 * MainApplication.AppState.density).sp)

               // The weighted spacer takes the leftover height in this column, pushing the button
               // and the final spacer down toward the bottom.
               Spacer(modifier = Modifier.fillMaxWidth().weight(1.0f))

               Column(
                     modifier = Modifier.then(
                        Modifier
                           .padding(start = 32f.dp * MainApplication.AppState.density, end = 32f.dp * MainApplication.AppState.density)
                           .onSizeChanged {
                              // Because padding comes before onSizeChanged, the reported pixel
                              // width excludes the scaled 32 on each side. Writing it into state
                              // recomposes the button, so the next background uses this width
                              // instead of 200.
                              buttonWidth.value = it.width
                           }
                           .fillMaxWidth()
                           .height(50 * MainApplication.AppState.density.dp)
                           .background(
                              brush = UserProfileView.createGradient(true, 0xFF1E1E1E, buttonWidth.value),
                              shape = RoundedCornerShape(21 * MainApplication.AppState.density.dp)
                           )
                           .clickable {
                              vm.handleAction("login_out")
                           }
                     ),
                     horizontalAlignment = Alignment.CenterHorizontally,
                     verticalArrangement = Arrangement.Center) {
                  Text(
                     color = colorResource(id = R.color.zen_black),
                     fontSize = (16 * MainApplication.AppState.density).sp,
                     fontWeight = FontWeight.Medium,
                     textAlign = TextAlign.Center,
                     text = stringResource(id = R.string.zen_profile_logout_tip)
                  )
               }

               Spacer(
                  modifier = Modifier.fillMaxWidth().height(45 * MainApplication.AppState.density.dp)
               )
            }
         }
      }
   }

}
