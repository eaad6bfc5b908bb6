/*
 * Posts "click_login" to clickEvent; ResetPasswordView binds it to its confirm button.
 */
package app.login.ui

import app.login.LoginViewModule

class ResetPasswordClickAction(private val viewModel: LoginViewModule) : () -> Unit {
    override fun invoke() {
        viewModel.clickEvent.value = "click_login"
    }
}
