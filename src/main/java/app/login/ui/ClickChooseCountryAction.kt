/*
 * Click handler that posts "click_login_choose_country" to the view model's clickEvent.
 */
package app.login.ui

import app.login.LoginViewModule

class ClickChooseCountryAction(private val viewModel: LoginViewModule) : () -> Unit {
    override fun invoke() {
        viewModel.clickEvent.value = "click_login_choose_country"
    }
}
