/*
 * A reusable action that sets the given Boolean state to false.
 */
package app.login.ui

import androidx.compose.runtime.MutableState

class ClearFlagAction(private val flag: MutableState<Boolean>) : () -> (Unit) {
    fun run() {
        flag.value = false;
    }

    override fun invoke() {
        run()
    }
}
