package app.login.ui

import app.login.LoginViewModule as LoginViewModel

/**
 * Bound to the next button built in RegisterActivityView's finishRegister.
 */
class ClickRegisterAction(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clickEvent.value = "click_login_register"
    }
}
