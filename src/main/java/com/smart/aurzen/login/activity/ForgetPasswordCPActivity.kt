/*
 * Starts a password reset for an account by asking the view model for a verification code.
 * Depending on what the view model posts back, it then moves to code entry or offers registration.
 * A "click_login" action calls getVerCode with the trimmed input and the "resetpwd" purpose. Two
 * observers react independently. A non-empty code id from getCodeId3 opens SendVCodeVMActivity,
 * and a false value from getAccountExists shows a dialog whose confirm button opens
 * RegisterCPActivity. The account passed in through start only feeds the Compose screen. Every
 * request uses the view model's current trimmed input.
 */
package com.smart.aurzen.login.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.lifecycle.Observer
import com.smart.aurzen.R
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.common.base.BaseComposeActivity
import com.smart.aurzen.common.view.TipMessageDialog
import com.smart.aurzen.login.SendVCodeVMActivity
import app.logging.AppLogger
import app.login.LoginViewModule
import app.login.ui.LoginActivityUi
import legal.LegalPages

class ForgetPasswordCPActivity : BaseComposeActivity<LoginViewModule>() {
    private val loginViewModel: LoginViewModule by viewModels()
    /**
     * Read from the "AccountKey" extra, or "" when absent, and passed only to the Compose screen.
     */
    var accountKey: String = ""

    override fun initViews() {
        val intent = getIntent()
        val bundle = intent?.getExtras()
        accountKey = bundle?.getString("AccountKey") ?: ""
    }

    @Composable
    override fun renderContent() {
        LoginActivityUi().showForgetPasswordView(
            accountKey,
            getViewModel()
        )
    }

    override fun getViewModel(): LoginViewModule {
        return loginViewModel
    }

    override fun initData() {
        getViewModel().getClickEvent().observe(this@ForgetPasswordCPActivity, Observer { action ->
            action?.let {
                this.handleClickEvent(it)
            }
        })

        // Fires whenever the view model posts a code id. Null is dropped, and an empty id is
        // filtered in sendVerificationCode.
        getViewModel().getCodeId3().observe(this@ForgetPasswordCPActivity, Observer { codeId ->
            codeId?.let {
                this.sendVerificationCode(it)
            }
        })

        getViewModel().getAccountExists().observe(
            this@ForgetPasswordCPActivity,
            Observer { isCheck ->
                isCheck?.let {
                    this.handleCheckResult(it)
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
            "click_login" -> requestPasswordReset()
        }
    }

    fun handleCheckResult(isCheck: Boolean) {
        // Logs every result, including true, which otherwise produces no action here.
        AppLogger.withTag("ForgetPasswordCPActivity").log("ForgetPasswordCPActivity ::::processCheck:::isCheck:$isCheck")
        // Unknown account: offer to register instead
        if (!isCheck) {
            showRegisterTipDialog()
        }
    }

    fun sendVerificationCode(codeId: String) {
        // An empty id means no code to verify, so nothing is launched.
        if (codeId.length > 0) {
            // The account comes from the view model's current input rather than accountKey, so the
            // code screen receives whatever the user has typed here.
            SendVCodeVMActivity.start(getViewModel().getTrimmedAccount(), 1, codeId, this)
        }
    }

    fun requestPasswordReset() {
        // Only the request is made here. Its results arrive later through the codeId and
        // account-exists observers registered in initData.
        getViewModel().getVerCode(getViewModel().getTrimmedAccount(), "resetpwd")
    }

    fun showRegisterTipDialog() {
        // A fresh dialog is built on every false check result.
        val dialog = TipMessageDialog.newInstance()
        dialog.setTitle(getResources().getString(R.string.zen_login_tip1))
        dialog.setConfirmText(getResources().getString(R.string.zen_login_go_register))
        dialog.setConfirmListener(
            View.OnClickListener {
                // The dialog is dismissed before registration opens, so it is not left over this
                // activity when the user returns.
                dialog.dismiss()
                RegisterCPActivity.launch(getViewModel().getTrimmedAccount(), activity = this@ForgetPasswordCPActivity)
            }
        )
        // Shown through the support fragment manager under the tag "tip_message".
        dialog.show(getSupportFragmentManager(), "tip_message")
    }

    @SuppressLint("MissingSuperCall")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finishWithTransition()
    }

    companion object {
        /**
         * Follows the same intent layout as BindEmailPasswordActivity.start, storing the account
         * under "AccountKey" for initViews.
         */
        fun start(account: String, activity: BaseActivity) {
            val intent = Intent(activity, ForgetPasswordCPActivity::class.java)
            val bundle = Bundle()
            intent.putExtra("AccountKey", account)
            intent.putExtras(bundle)
            activity.launchIntent(intent)
        }
    }
}
