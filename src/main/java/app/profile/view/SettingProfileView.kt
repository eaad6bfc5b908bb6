/*
 * Draws the profile settings screen as a full-height dark column: a title, a rounded card holding
 * three setting rows split by thin dividers, a second card with one row, and a sign-out button
 * pushed to the bottom. Every tappable row only calls vm.onSettingClick with a fixed string key,
 * so the view model decides what each tap does and the view itself keeps no state. Most sizes are
 * multiplied by the shared density factor, so at density 1.5 a 50.dp row becomes 75.dp.
 */
package app.profile.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.viewmodel.ProfileViewModel

import com.smart.aurzen.MainApplication.Companion.density
import com.smart.aurzen.R

object SettingProfileView {
    @Composable
    fun SettingMainView(vm: ProfileViewModel) {
        // The outer Column is the scope that lets the sign-out Row below use weight to take the
        // leftover height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = colorResource(id = R.color.zen_111111),
                )
                .padding(top = 4.dp * density)
        ) {
            //Title
            UserProfileView.showCommonTitleView(R.string.zen_profile_setting, vm = vm)
            //Select List
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(152.dp * density)
                    .padding(start = 16.dp * density, end = 16.dp * density)
            ) {
                // At density 1 this card is 3 × 50 rows plus 2 × 1 dividers = 152, which fills the
                // enclosing Box exactly.
                Column(
                    modifier = Modifier
                        .background(
                            color = colorResource(id = R.color.zen_191919),
                            shape = RoundedCornerShape(10.dp * density)
                        )
                ) {
                    UserProfileView.showUserFunction(
                        resourceId = R.string.zen_profile_personal_information,
                        height = 50.dp * density
                    ) {
                        // The string key is the only link between this row and the view model's
                        // handling, and the same pattern repeats for every row below.
                        vm.onSettingClick("personal_information")
                    }
                    // Padding comes before background, so the grey line is inset 11 × density on
                    // each side while the card colour still spans the full width. Its 1.dp height
                    // is not scaled by density.
                    Spacer(modifier = Modifier.fillMaxWidth().height(1.dp).padding(start = 11.dp * density, end = 11.dp*density).background(color = colorResource(id = R.color.zen_222222)))
                    UserProfileView.showUserFunction(
                        resourceId = R.string.zen_profile_account_security,
                        height = 50.dp * density
                    ) {
                        vm.onSettingClick("account_security")
                    }
                    Spacer(modifier = Modifier.fillMaxWidth().height(1.dp).padding(start = 11.dp * density, end = 11.dp*density).background(color = colorResource(id = R.color.zen_222222)))
                    UserProfileView.showUserFunction(
                        resourceId = R.string.zen_profile_language,
                        height = 50.dp * density
                    ) {
                        vm.onSettingClick("language")
                    }
                }
            }
            //Spacer
            Spacer(modifier = Modifier.fillMaxWidth().height(20.dp * density))
            //About
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp * density)
                    .padding(start = 16.dp * density, end = 16.dp * density)
            ) {
                // The 50 × density Box height matches the single row inside it, so the rounded
                // card wraps just that row.
                Box(
                    modifier = Modifier
                        .background(
                            color = colorResource(id = R.color.zen_191919),
                            shape = RoundedCornerShape(10.dp * density)
                        )
                ) {
                    UserProfileView.showUserFunction(
                        resourceId = R.string.zen_profile_about,
                        height = 50.dp * density
                    ) {
                        vm.onSettingClick("about")
                    }
                }
            }
            //Sign out, pinned to the bottom of the remaining space
            Row(
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = 44.dp * density),
                verticalAlignment = Alignment.Bottom
            ) {
                // The outer Row's weight(1f) gives it all height left after the title and cards,
                // and Alignment.Bottom drops this inner Row to its bottom edge, above the 44 ×
                // density bottom padding.
                Row(
                    modifier = Modifier
                        .padding(start = 16.dp * density, end = 16.dp * density)
                        .height(50.dp * density)
                ) {
                    // weight(1f) stretches the button across the width left inside the 16 ×
                    // density side padding, and clickable sits on the whole Column, so a tap
                    // anywhere on the rounded area triggers sign-out, not just on the text.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .background(
                                color = colorResource(id = R.color.zen_191919),
                                shape = RoundedCornerShape(10.dp * density)
                            )
                            .clickable {
                                vm.onSettingClick("sign_out")
                            },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The font size is scaled by density like the layout sizes, so density 2
                        // gives 32.sp.
                        Text(
                            text = stringResource(id = R.string.zen_profile_sign_out),
                            color = colorResource(id = R.color.zen_white),
                            fontSize = (16 * density).sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns the object itself, so callers reach the same single instance either way.
     */
    val instance: SettingProfileView get() = this

    /**
     * Lower-case entry point that only delegates to SettingMainView, so both names render the same
     * screen with the same view model.
     */
    @Composable
    fun settingMainView(viewModel: ProfileViewModel) {
        SettingMainView(viewModel)
    }
}
