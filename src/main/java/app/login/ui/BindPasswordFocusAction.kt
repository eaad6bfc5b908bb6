/*
 * Clears the screen's input focus on a tap; the tap's Offset is not used at all.
 */
package app.login.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

class BindPasswordFocusAction(private val focusManager: FocusManager) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        focusManager.clearFocus()
    }
}
