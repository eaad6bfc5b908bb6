package app.login.ui

import app.login.LoginViewModule as LoginViewModel

/**
 * Posted when any part of the country row in RegisterActivityView is tapped.
 */
class ClickChooseCountryAction(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clickEvent.value = "click_login_choose_country"
    }
}
