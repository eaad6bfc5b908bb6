/*
 * Shows the personal information screen for a ProfileViewModel: a tappable avatar, the nickname, a
 * masked phone number and a sign-out button. The nickname, phone and avatar URL are read from the
 * view model's LiveData as Compose state, so the screen redraws when they change. User taps go the
 * other way, as string actions passed to vm.sendAction: "change_icon", "change_nick_name" and
 * "sign_out". Every size is a base number multiplied by MainApplication.AppState.density.
 */
package app.profile.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import app.viewmodel.ProfileViewModel
import app.util.ValidationUtil

/**
 * Holds the composables for the screen; it keeps no state of its own, so all data comes from the
 * view model passed in.
 */
object UserInformationView {

    /**
     * Builds the whole screen as one Column whose last child takes the leftover height, which
     * keeps the sign-out button at the bottom.
     */
    @Composable
    fun UserInformationMain(vm: ProfileViewModel) {
        // The "" initial value is what shows until the LiveData emits, so the name row starts
        // empty rather than null.
        val nickname by vm.nickname.observeAsState("")
        // An empty initial phone is still passed through ValidationUtil.maskPhone, so that
        // function gets "" before real data arrives.
        val phone by vm.phone.observeAsState("")
        // The avatar URL also starts as "", and the error painter below is what is drawn whenever
        // the load fails.
        val avatarUrl by vm.avatarUrl.observeAsState("")
        // Sizes scale linearly with this value; for example, with density 2 the 75 avatar becomes
        // 150.dp and the 16 sign-out text becomes 32.sp.
        val density = MainApplication.AppState.density

        // The top padding and each Spacer below set the vertical rhythm, while children are
        // centred horizontally.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.zen_111111))
                .padding(top = (4 * density).dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top navigation bar
            UserProfileView.showCommonTitleView(
                R.string.zen_profile_personal_information,
                null,
                vm,
                false,
                null
            )

            // Fixed gap between the title bar and the avatar.
            Spacer(modifier = Modifier.fillMaxWidth().height((23 * density).dp))

            // Avatar Section
            Box(
                modifier = Modifier
                    .size((75 * density).dp)
                    .clickable { vm.sendAction("change_icon") },
                contentAlignment = Alignment.Center
            ) {
                // FillBounds stretches the image to the square, ignoring its aspect ratio, and the
                // clip makes it round before the border and white background are drawn.
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = "user_icon",
                    modifier = Modifier
                        .size((75 * density).dp)
                        .clip(CircleShape)
                        .border(BorderStroke(1.dp, Color.White), CircleShape)
                        .background(colorResource(R.color.zen_white)),
                    error = painterResource(R.mipmap.zen_default_avatar),
                    contentScale = ContentScale.FillBounds
                )
                // Dimming overlay over the avatar
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                        .background(colorResource(R.color.zen_black20))
                )
                // Box draws children in order, so this edit icon sits on top of the dim overlay
                // and stays undimmed in the centre.
                Image(
                    painter = painterResource(R.mipmap.zen_modify_icon),
                    contentDescription = "modify_icon",
                    contentScale = ContentScale.Fit
                )
            }

            // Fixed gap between the avatar and the info card.
            Spacer(modifier = Modifier.fillMaxWidth().height((50 * density).dp))

            // Info Box (Name + Phone)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = (101 * density).dp)
                    .padding(start = (16 * density).dp, end = (16 * density).dp)
            ) {
                // The rounded background is drawn behind both rows and the divider, so they read
                // as one card; only the name row gets a tap handler, and the phone row gets null.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.zen_191919), RoundedCornerShape((10 * density).dp)),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Name
                    UserProfileView.showUserFunction(
                        R.string.zen_name, 0, (50 * density).dp, false,
                        nickname,
                        { vm.sendAction("change_nick_name") }
                    )

                    // Divider
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .padding(start = (11 * density).dp, end = (11 * density).dp)
                            .background(colorResource(R.color.zen_222222))
                    )

                    // Phone Number
                    UserProfileView.showUserFunction(
                        R.string.zen_phone_number, 0, (50 * density).dp, false,
                        ValidationUtil.maskPhone(phone),
                        null
                    )
                }
            }

            // Sign Out
            Row(
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = (44 * density).dp),
                verticalAlignment = Alignment.Bottom
            ) {
                // Adds side margins and a fixed height to the button inside the bottom-aligned
                // outer Row.
                Row(
                    modifier = Modifier
                        .padding(start = (16 * density).dp, end = (16 * density).dp)
                        .height((50 * density).dp)
                ) {
                    // weight(1f) makes the button span the width left after the margins; clickable
                    // comes after background, so the whole rounded area takes the tap.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .background(colorResource(R.color.zen_191919), RoundedCornerShape((10 * density).dp))
                            .clickable { vm.sendAction("sign_out") },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The font size is multiplied by density like the dp sizes, so the text
                        // grows with the same factor.
                        Text(
                            text = stringResource(R.string.zen_profile_sign_out),
                            color = colorResource(R.color.zen_white),
                            fontSize = (16 * density).sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }

    /**
     * A second entry point that simply renders UserInformationMain with the given view model.
     */
    @Composable
    fun renderUserInformation(viewModel: ProfileViewModel) {
        UserInformationMain(viewModel)
    }
}
