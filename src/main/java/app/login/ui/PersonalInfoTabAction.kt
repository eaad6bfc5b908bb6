/*
 * Tab handler: index 0 posts "personal_information" to clickEvent, every other index posts
 * "account_security".
 */
package app.login.ui

import app.login.LoginViewModule

class PersonalInfoTabAction(private val viewModel: LoginViewModule) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.clickEvent.value = if (index == 0) "personal_information" else "account_security"
    }
}
