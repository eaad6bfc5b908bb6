/*
 * Clears the flag before running the callback, so the callback already sees false.
 */
package app.login.ui

import androidx.compose.runtime.MutableState

class ClearFlagThenInvoke(private val callback: () -> Unit, private val flag: MutableState<Boolean>) : () -> (Unit) {
    fun run() {
        flag.value = false;
        callback()
    }

    override fun invoke() {
        run()
    }
}
