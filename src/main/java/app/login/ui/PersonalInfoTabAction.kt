package app.login.ui

import app.login.LoginViewModule as LoginViewModel

/**
 * Same index mapping as AccountTabSelectAction: only 0 gives "personal_information".
 */
class PersonalInfoTabAction(private val viewModel: LoginViewModel) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        viewModel.clickEvent.value = if (p1 == 0) "personal_information" else "account_security"
    }
}
