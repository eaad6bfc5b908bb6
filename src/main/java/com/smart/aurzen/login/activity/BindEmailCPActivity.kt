/*
 * Collects an email address to bind and decides whether the user may go on to set a password for
 * it. The Compose screen and this activity share one view model. In initData the activity watches
 * two of its streams: UI click actions and the result of the account-existence check. A
 * "click_login" action validates the trimmed input, and only a valid address starts
 * checkAccountExist. The answer then either opens BindEmailPasswordActivity or shows a failure
 * toast.
 */
package com.smart.aurzen.login.activity

import android.annotation.SuppressLint
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.lifecycle.Observer
import com.smart.aurzen.R
import com.smart.aurzen.common.base.BaseComposeActivity
import app.login.LoginViewModule
import app.login.ui.LoginActivityUi
import legal.LegalPages
import app.util.ToastUtils
import app.util.ValidationUtil

class BindEmailCPActivity : BaseComposeActivity<LoginViewModule>() {
    /**
     * Scoped to this activity by viewModels(), so the instance given to the UI in renderContent is
     * the same one whose LiveData initData observes.
     */
    private val loginViewModel: LoginViewModule by viewModels()

    override fun initViews() {}

    @Composable
    override fun renderContent() {
        LoginActivityUi().showBindEmailView(getViewModel())
    }

    override fun getViewModel(): LoginViewModule {
        return loginViewModel
    }

    override fun initData() {
        // Both observers use this activity as lifecycle owner, so they only deliver while it is
        // started and are removed when it is destroyed; null values are dropped.
        getViewModel().getClickEvent().observe(this@BindEmailCPActivity, Observer { action ->
            action?.let {
                this.handleClickEvent(it)
            }
        })
        getViewModel().getAccountExists().observe(this@BindEmailCPActivity, Observer { exists ->
            exists?.let {
                this.handleBindResult(it)
            }
        })
    }

    private fun handleClickEvent(action: String) {
        // Action strings that match no branch are ignored.
        when (action) {
            "return" -> finishWithTransition()
            "personal_information" -> LegalPages.open(0, this)
            "account_security" -> LegalPages.open(1, this)
            "click_login" -> submitBind()
        }
    }

    fun handleBindResult(exists: Boolean) {
        // A new address continues to the password step; an already used one cannot be bound
        if (!exists) {
            BindEmailPasswordActivity.start(getViewModel().getTrimmedAccount(), this)
        } else {
            ToastUtils.showToast(
                this@BindEmailCPActivity,
                resources.getString(R.string.zen_email_bindi_failed_toast)
            )
        }
    }

    fun submitBind() {
        val account = getViewModel().getTrimmedAccount()
        // A malformed address never reaches checkAccountExist; instead the view model's verified
        // flag is set to true and no existence result will arrive.
        if (ValidationUtil.isValidEmail(account)) {
            getViewModel().checkAccountExist(account)
        } else {
            getViewModel().getVerified().setValue(true)
        }
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back is routed to the same exit as the "return" action, without calling super.
        finishWithTransition()
    }
}
