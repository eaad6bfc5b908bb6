/*
 * Each call makes a new Boolean state that starts at false.
 */
package app.login.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object RememberedFalseState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
