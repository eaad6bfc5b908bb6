/*
 * Drives the Compose login screen: LoginActivityUi renders the view model, and observers turn its
 * menuAction and codeId2 values into actions. A login attempt first needs privacy agreement, kept
 * in codeSent; without it PrivacyAgreeDialog is shown, and its agree choice records the agreement
 * and repeats the same validation and code request. A non-empty code id then opens
 * SendPhoneCodeVMActivity with the trimmed account. Back leads to MainActivity rather than the
 * previous screen.
 */
package com.smart.aurzen.login

import android.annotation.SuppressLint
import android.content.Intent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.smart.aurzen.MainActivity
import com.smart.aurzen.R
import com.smart.aurzen.common.base.BaseComposeActivity
import com.smart.aurzen.common.view.PrivacyAgreeDialog
import com.smart.aurzen.login.activity.SendPhoneCodeVMActivity
import legal.LegalPages
import app.logging.AppLogger
import app.login.ui.LoginActivityUi
import app.util.KvStore
import app.util.ToastUtils
import app.util.ValidationUtil
import app.login.LoginPhoneViewModel

class LoginMainCPActivity : BaseComposeActivity<LoginPhoneViewModel>() {

    var showToast = false
    private val phoneViewModel: LoginPhoneViewModel by viewModels()
    private val tag = LoginMainCPActivity::class.java.simpleName

    /**
     * Maps UI event strings to actions; any other string does nothing. The page numbers match the
     * ones the privacy dialog passes for its choices 0 and 1.
     */
    private fun handleMenuAction(event: String) {
        when (event) {
            "click_login" -> onNextClick()
            "account_security" -> LegalPages.open(1, this)
            "personal_information" -> LegalPages.open(0, this)
            "return" -> finishWithTransition()
        }
    }

    @Composable
    override fun setComposeView() {
        LoginActivityUi().showLoginPhoneView(getViewModel())
    }

    override fun getViewModel(): LoginPhoneViewModel {
        return phoneViewModel
    }

    override fun observeViewModel() {

        // Every observer here skips null values, so a LiveData reset to null triggers no action.
        viewModel.menuAction.observe(this) { event ->
            if (event != null) {
                handleMenuAction(event)
            }
        }

        viewModel.phone.observe(this) {
            if (it != null) {
                onEmptyEvent(it)
            }
        }

        viewModel.codeId2.observe(this) {
            if (it != null) {
                openSendPhoneCode(it)
            }
        }
    }

    override fun initExtras() {


        // When the caller sets the Toast extra to true, an account-expired toast is shown once
        // during setup.
        showToast = this.intent?.getBooleanExtra("Toast", false) ?: false
        val account = this.intent?.getStringExtra("AccountKey") ?: ""
        // A non-empty AccountKey extra wins; otherwise the account stored under USER_LAST_ACCOUNT
        // is used, and an empty string if neither exists.
        viewModel.account.value =
            account.ifEmpty { KvStore.getString("USER_LAST_ACCOUNT", "") }

        if (showToast) {
            ToastUtils.showToast(this, getString(R.string.zen_login_account_expired))
        }
    }

    fun onNextClick() {
        val id = viewModel.trimmedAccount
        val isIdFit = ValidationUtil.isValidAccount(id)
        // In this class codeSent serves as the privacy-agreement flag and is set to true only by
        // the dialog's agree choice (2).
        val isAgreeCheck = viewModel.codeSent.value
        AppLogger.tag(tag).log("nextLogin::id:$id  isAgreeCheck:$isAgreeCheck")
        if (isAgreeCheck != true) {
            showPrivacyDialog()
            return
        }
        // A valid id requests a code with the regorlogin purpose; an invalid one requests nothing
        // and only sets pending to true.
        if (isIdFit) {
            viewModel.requestPhoneVerCode(id, "regorlogin")
        } else {
            viewModel.pending.value = true
        }
    }

    fun onEmptyEvent(it: String) {

    }

    fun openSendPhoneCode(codeId: String) {
        val id = viewModel.trimmedAccount
        // An empty code id launches nothing. Type 1 is always passed from this screen.
        if (codeId.isNotEmpty()) {
            SendPhoneCodeVMActivity.launch(id, 1, codeId, this)
        }
    }

    fun showPrivacyDialog() {
        // The account is read once here, and the agree branch below uses this captured value.
        val phoneAccount = viewModel.trimmedAccount
        val dialog = PrivacyAgreeDialog.newInstance()
        dialog.setOnSelectListener {
            when (it) {
                // Choices 0 and 1 open the matching legal page. Choice 2 records agreement, then
                // repeats onNextClick's validation and request. Any other value is ignored.
                0, 1 -> {
                    LegalPages.open(it, this)
                }

                2 -> {
                    viewModel.codeSent.value = true
                    if (ValidationUtil.isValidAccount(phoneAccount)) viewModel.requestPhoneVerCode(phoneAccount, "regorlogin")
                    else viewModel.pending.value = true
                }
            }
        }
        dialog.show(supportFragmentManager, "privacy_agree")
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // super is not called, so the default back handling does not also run; instead
        // MainActivity starts and this screen finishes.
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finishWithTransition()
    }
}
