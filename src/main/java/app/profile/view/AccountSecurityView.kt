/*
 * Renders the account security screen with Compose: a shared title bar, a rounded card that shows
 * the masked phone number, and a log-out button pinned near the bottom. The phone number comes
 * from the view model's LiveData, which is observed as Compose state so the card recomposes
 * whenever it changes. Tapping log-out passes control back to the view model through its
 * navigation call. Both public functions draw the same content.
 */
package app.profile.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.viewmodel.AccountSecurityViewModel
import app.util.ValidationUtil

import com.smart.aurzen.MainApplication
import com.smart.aurzen.R

/**
 * Holds no state of its own; everything shown or triggered goes through the view model that is
 * passed in.
 */
object AccountSecurityView {

    @Composable
    fun ShowSecurityView(vm: AccountSecurityViewModel) {
        // Until the LiveData emits, the initial value is used, so the card draws right away with
        // whatever maskPhone returns for it.
        val phoneNumber by vm.phone.observeAsState("")

        // All sizes are multiplied by the app-wide screen scale factor
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = colorResource(id = R.color.zen_111111))
                .padding(
                    top = (4 * MainApplication.scale()).dp
                ),
            verticalArrangement = Arrangement.Top
        ) {
            // The title row comes from UserProfileView and is handed the same view model as this
            // screen.
            UserProfileView.ShowCommonTitleView(title = R.string.zen_profile_account_security, vm = vm)


            // The box has a fixed height that is larger than its single row; at a scale of 1.5 it
            // is 360dp tall while the row is 88.5dp, which leaves empty space under the card.
            Box (
                modifier = Modifier
                    .fillMaxWidth()
                    .height((240 * MainApplication.scale()).dp)
                    .padding(
                        start = (MainApplication.scale() * 16).dp,
                        end = (MainApplication.scale() * 16).dp
                    )
            ) {
                // Without a width modifier this column wraps its content, and the rounded
                // background is applied to exactly those bounds.
                Column(
                    verticalArrangement = Arrangement.Top,
                    modifier = Modifier
                        .background(
                            color = colorResource(id = R.color.zen_191919),
                            shape = RoundedCornerShape((MainApplication.scale() * 10).dp)
                        )
                ) {
                    // The arrow is hidden and the click handler is empty, so this row only
                    // displays the masked number.
                    UserProfileView.ShowUserFunction(
                        title = R.string.zen_phone_number,
                        height = (59 * MainApplication.scale()).dp,
                        showArrow = false,
                        action = ValidationUtil.maskPhone(phoneNumber),
                    ) {}

                }
            }


            // weight(1f) makes this row take up all vertical space left in the outer column, and
            // bottom alignment pushes the button to its lower edge, 44 scaled dp above the screen
            // bottom.
            Row(
                modifier = Modifier
                    .weight(weight = 1f)
                    .padding(
                        bottom = (44 * MainApplication.scale()).dp
                    ),
                verticalAlignment = Alignment.Bottom
            )
            {
                Row(
                    modifier = Modifier
                        .padding(
                            start = (16 * MainApplication.scale()).dp,
                            end = (MainApplication.scale() * 16).dp
                        )
                        .height((50 * MainApplication.scale()).dp)
                )
                {
                    // weight(1f) stretches the button across the inner row's width, between the
                    // 16-scaled side margins.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .background(
                                color = colorResource(R.color.zen_191919),
                                shape = RoundedCornerShape((10 * MainApplication.scale()).dp)
                            )
                            .clickable {
                                // The "login_out" tag is passed through unchanged; the view model
                                // decides what navigation it causes.
                                vm.navigationLogin("login_out")
                            },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        Text(
                            text = stringResource(id = R.string.zen_profile_Log_out),
                            color = colorResource(id = R.color.zen_white),
                            fontSize = (16 * MainApplication.scale()).sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }

    /**
     * Delegates unchanged, so callers using either name get the identical screen.
     */
    @Composable
    fun showSecurityView(viewModel: AccountSecurityViewModel) {
        ShowSecurityView(viewModel)
    }
}
