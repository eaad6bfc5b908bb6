/*
 * Forwards to UserProfileView's composables with renamed arguments: title becomes titleRes, enable
 * becomes showArrow and desc becomes subtitle. The object holds no state.
 */
package app.login.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import app.base.BaseViewModel
import app.profile.view.UserProfileView

/** The title bar and rows of the settings-style pages, as drawn by [UserProfileView]. */
object SettingItemUI {

    /** Back button and centred title; a [title] of 0 shows none. Back sends "return" to [vm]. */
    @Composable
    fun SettingTitleView(title: Int, vm: BaseViewModel) {
        UserProfileView.showCommonTitleView(titleRes = title, vm = vm)
    }

    /** A row with [title] and [desc]; [enable] shows the arrow of a row that opens something. */
    @Composable
    fun NewSettingItem(title: Int, height: Dp, enable: Boolean = true, desc: String = "", onClick: () -> Unit = {}) {
        // With the defaults, a row shows an arrow and an empty subtitle, and its tap does nothing.
        UserProfileView.showUserFunction(titleRes = title, height = height, showArrow = enable, subtitle = desc, onClick = onClick)
    }
}
