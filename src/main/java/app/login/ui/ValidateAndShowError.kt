package app.login.ui

import androidx.compose.runtime.MutableState
import app.control.FeedBackViewModel

class ValidateAndShowError(private val viewModel: FeedBackViewModel, private val ui: FeedBackActivityUI, private val onValid: () -> Unit, private val errorState: MutableState<Boolean>) : () -> (Unit) {
    fun validateAndShowError() {
        // Sets the error flag when the device id or the description is empty; otherwise runs
        // onValid.
        val deviceId = viewModel.deviceId().value
        if (deviceId == null || deviceId.length == 0 || ui.getDescription().length == 0) {
            errorState.value = true;
        } else {
            onValid()
        }
    }

    override fun invoke() {
        validateAndShowError()
    }
}
