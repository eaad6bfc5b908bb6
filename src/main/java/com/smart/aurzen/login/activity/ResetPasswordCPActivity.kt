/*
 * Runs the last step of a password reset: the account, code id, verify id and type number come in
 * through intent extras and stay in fields. The Compose UI reports taps as strings on
 * viewModel.clickEvent, and a tap on the login action sends the reset request. When resetSuccess
 * reports true, typeId picks one of two paths. With typeId 1, the app restarts at the login screen
 * in a fresh task. With any other value, it signs in with the same password, and loginSuccess then
 * shows a toast and closes the screen.
 */
package com.smart.aurzen.login.activity

import android.annotation.SuppressLint
import android.content.Intent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.smart.aurzen.R
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.common.base.BaseComposeActivity
import app.login.LoginViewModule
import app.login.ui.LoginActivityUi
import legal.LegalPages
import app.util.ObserverAdapter
import app.util.ToastUtils

class ResetPasswordCPActivity : BaseComposeActivity<LoginViewModule>() {
    companion object Companion {
        /**
         * The extra keys here must match the ones readIntentExtras reads back, and ordinal becomes
         * typeId, which picks the path taken after a successful reset.
         */
        fun launch(account: String, codeId: String, verifyId: String, ordinal: Int, activity: BaseActivity) {
            val intent = Intent(activity, ResetPasswordCPActivity::class.java)
            intent.putExtra("AccountKey", account)
            intent.putExtra("CODE_ID", codeId)
            intent.putExtra("VERIFY_ID", verifyId)
            intent.putExtra("TYPE_ID", ordinal)
            activity.launchIntent(intent)
        }
    }

    override val viewModel: LoginViewModule by viewModels()

    var codeId: String = ""
    var verifyId: String = ""
    var account: String = ""
    var typeId: Int = 1

    @Composable
    override fun setComposeView() {
        LoginActivityUi().showResetPasswordView(account, viewModel)
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        finishWithTransition()
    }

    override fun readIntentExtras() {
        account = intent?.getStringExtra("AccountKey") ?: ""
        codeId = intent?.getStringExtra("CODE_ID") ?: ""
        verifyId = intent?.getStringExtra("VERIFY_ID") ?: ""
        // A missing extra becomes an empty string, or 1 for the type, so a launch without TYPE_ID
        // takes the login-screen path after the reset.
        typeId = intent?.getIntExtra("TYPE_ID", 1) ?: 1
    }

    override fun observeViewModel() {
        viewModel.clickEvent.observe(this, ObserverAdapter { event ->
            if (event != null) {
                handleEvent(event)
            }
        })
        viewModel.resetSuccess.observe(this, ObserverAdapter { success ->
            if (success != null) {
                navigateAfterVerify(success)
            }
        })
        viewModel.loginSuccess.observe(this, ObserverAdapter { success ->
            if (success != null) {
                showResetSuccess(success)
            }
        })
    }

    private fun handleEvent(event: String) {
        // Any other event string does nothing, and the two legal entries pass a different index to
        // LegalPages.open.
        when (event) {
            "personal_information" -> {
                LegalPages.open(0, this)
            }

            "click_login" -> {
                submitReset()
            }

            "account_security" -> {
                LegalPages.open(1, this)
            }
        }
    }

    fun submitReset() {
        // The password is read from the view model at submit time, and navigateAfterVerify reads
        // the same trimmed value again to sign in.
        viewModel.resetPassword(account, viewModel.getTrimmedPassword(), codeId, verifyId)
    }

    fun navigateAfterVerify(success: Boolean) {
        if (success) {
            // For example, ordinal 2 skips the login screen and calls loginAccount, whose result
            // comes back through loginSuccess to showResetSuccess.
            if (typeId == 1) {
                val intent = Intent(this@ResetPasswordCPActivity, LoginCPActivity::class.java).apply {
                    // Clearing the task and starting a new one drops the whole back stack, so the
                    // login screen becomes the only screen and back cannot return to the reset
                    // flow.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("AccountKey", account)
                }
                startActivity(intent)
            } else {
                viewModel.loginAccount(account, viewModel.getTrimmedPassword())
            }
        }
    }

    /**
     * A false result is ignored, so the screen stays open and the user can try again.
     */
    private fun showResetSuccess(success: Boolean) {
        if (success) {
            ToastUtils.showToast(
                this,
                resources.getString(R.string.zen_password_reset_successfully)
            )
            finishWithTransition()
        }
    }
}
