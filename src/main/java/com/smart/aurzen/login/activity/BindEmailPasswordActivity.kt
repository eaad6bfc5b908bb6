/*
 * Second step of email binding: takes a password for the address chosen on the previous screen and
 * submits both. start puts the address into the intent under "AccountKey", and initViews reads it
 * back into accountKey, which goes to the Compose screen and later to setupMainAccountEmail.
 * initData observes click actions and the setup result. Only a true result moves on, opening the
 * account security screen and closing this one.
 */
package com.smart.aurzen.login.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.lifecycle.Observer
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.common.base.BaseComposeActivity
import com.smart.aurzen.profile.activity.AccountSecurityActivity
import app.login.LoginViewModule
import app.login.ui.LoginActivityUi
import legal.LegalPages
import app.util.ValidationUtil

class BindEmailPasswordActivity : BaseComposeActivity<LoginViewModule>() {
    private val loginViewModel: LoginViewModule by viewModels()
    /**
     * Holds the address being bound. It stays empty if the intent carries no "AccountKey" extra.
     */
    var accountKey: String = ""

    override fun initViews() {
        val intent = getIntent()
        val bundle = intent?.getExtras()
        // A missing intent, bundle or key all collapse to "", so accountKey is never null.
        accountKey = bundle?.getString("AccountKey") ?: ""
    }

    @Composable
    override fun renderContent() {
        LoginActivityUi().showBindPasswordView(
            accountKey,
            getViewModel()
        )
    }

    override fun getViewModel(): LoginViewModule {
        return loginViewModel
    }

    override fun initData() {
        getViewModel().getClickEvent().observe(this@BindEmailPasswordActivity, Observer { action ->
            action?.let {
                this.handleClickEvent(it)
            }
        })
        // Receives the outcome of setupMainAccountEmail from the shared view model. Null values
        // are skipped.
        getViewModel().getSetupEmailSuccess().observe(
            this@BindEmailPasswordActivity,
            Observer { success ->
                success?.let {
                    this.handleBindResult(it)
                }
            })
    }

    private fun handleClickEvent(action: String) {
        when (action) {
            "return" -> {
                finishWithTransition()
            }

            "account_security" -> {
                LegalPages.open(1, this)
            }

            "personal_information" -> {
                LegalPages.open(0, this)
            }
            "click_login" -> submitBind()
        }
    }

    /**
     * A false result is not handled here, so the user stays on the form with no message from this
     * activity.
     */
    fun handleBindResult(success: Boolean) {
        if (success) {
            // The next screen is started before this one finishes, so Back from account security
            // does not return to the bind form.
            startActivityAnimated(this, AccountSecurityActivity::class.java)
            finishWithTransition()
        }
    }

    fun submitBind() {
        val password = getViewModel().getTrimmedPassword()
        // Passwords containing anything ValidationUtil rejects as non-printable ASCII are silently
        // not sent. The click then has no effect here.
        if (ValidationUtil.isPrintableAscii(password)) {
            getViewModel().setupMainAccountEmail(accountKey, password)
        }
    }

    @SuppressLint("MissingSuperCall")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finishWithTransition()
    }

    companion object {
        /**
         * Writes the account under the same "AccountKey" key that initViews reads, then launches
         * through the caller's launchIntent.
         */
        fun start(account: String, activity: BaseActivity) {
            val intent = Intent(activity, BindEmailPasswordActivity::class.java)
            val bundle = Bundle()
            intent.putExtra("AccountKey", account)
            intent.putExtras(bundle)
            activity.launchIntent(intent)
        }
    }
}
