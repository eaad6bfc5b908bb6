package app.login.ui

import app.login.LoginViewModule as LoginViewModel

/**
 * Index 0 maps to "personal_information"; every other index, negatives included, maps to
 * "account_security".
 */
class AccountTabSelectAction(private val viewModel: LoginViewModel) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        viewModel.clickEvent.value = if (p1 == 0) "personal_information" else "account_security"
    }
}
