/*
 * Click handler that posts "return" to the view model's clickEvent.
 */
package app.login.ui

import app.login.LoginViewModule

class ReturnAction(private val viewModel: LoginViewModule) : () -> Unit {
    override fun invoke() {
        viewModel.clickEvent.value = "return"
    }
}
