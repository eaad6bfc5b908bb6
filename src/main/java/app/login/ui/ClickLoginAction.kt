/*
 * Click handler that posts "click_login" to the view model's clickEvent.
 */
package app.login.ui

import app.login.LoginViewModule

class ClickLoginAction(private val viewModel: LoginViewModule) : () -> Unit {
    override fun invoke() {
        viewModel.clickEvent.value = "click_login"
    }
}
