/*
 * Maps a tab index to a click event: index 0 posts "personal_information", any other
 * "account_security".
 */
package app.login.ui

import app.login.LoginViewModule

class AccountTabSelectAction(private val viewModel: LoginViewModule) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.clickEvent.value = if (index == 0) "personal_information" else "account_security"
    }
}
