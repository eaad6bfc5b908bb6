/*
 * Tap handler that clears input focus through the given FocusManager, ignoring where the tap
 * landed.
 */
package app.login.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

class BindEmailFocusAction(private val focusManager: FocusManager) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        focusManager.clearFocus()
    }
}
