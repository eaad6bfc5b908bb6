package app.login.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer-input block that suspends inside detectTapGestures until the pointer input is cancelled.
 */
class BindEmailActivityCoroutine(private val focusManager: FocusManager) {
    suspend operator fun invoke(scope: PointerInputScope) {
        // A tap anywhere on the screen drops the input focus
        scope.detectTapGestures(onTap = BindEmailFocusAction(focusManager))
    }
}
