package app.login.ui

import app.login.LoginViewModule

/**
 * Bound to the next button of RegisterActivityView.
 */
class ClickRegisterAction(private val viewModel: LoginViewModule) : () -> Unit {
    override fun invoke() {
        viewModel.clickEvent.value = "click_login_register"
    }
}
