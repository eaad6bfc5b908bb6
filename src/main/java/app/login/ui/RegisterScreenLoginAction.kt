/*
 * Posts "click_login" to clickEvent; RegisterActivityView passes it to showLoginOrRegister.
 */
package app.login.ui

import app.login.LoginViewModule

class RegisterScreenLoginAction(private val viewModel: LoginViewModule) : () -> Unit {
    override fun invoke() {
        viewModel.clickEvent.value = "click_login"
    }
}
