/*
 * Confirms deletion of an account. The key arrives in the "login_out" extra from
 * AccountSecurityActivity, and a "login_out" action asks the view model for a verification code
 * with the "cancelacct" purpose. A non-empty code id hands the key, mode 2 and the id to
 * SendPhoneCodeVMActivity and closes this screen. A true codeSent result shows the deleted toast,
 * clears the stored session and returns to the main screen. The agreement link opens
 * WebViewActivity on the cancellation URL.
 */
package com.smart.aurzen.profile.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebSettings
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.smart.aurzen.R
import com.smart.aurzen.activity.WebViewActivity
import com.smart.aurzen.common.base.BaseComposeActivity
import com.smart.aurzen.login.activity.SendPhoneCodeVMActivity
import app.profile.view.LogOutAccountView
import app.viewmodel.AccountSecurityViewModel
import app.network.ApiConfig
import app.network.TokenHelper
import app.util.ToastUtils

class LogOutAccountActivity : BaseComposeActivity<AccountSecurityViewModel>() {

    override val viewModel: AccountSecurityViewModel by viewModels()

    /**
     * Stays empty until RenderContent reads the extras, and while it is empty
     * submitAccountDeletion sends no request.
     */
    private var accountKey = ""
    private var googleAccount = ""

    @Composable
    override fun RenderContent() {
        // configureWebSettings is handed to the view as a callback, so it applies to whatever
        // WebSettings the view passes in.
        LogOutAccountView.showLogOutView(viewModel, { set -> configureWebSettings(set) })

        accountKey = intent?.extras?.getString("login_out") ?: ""
        googleAccount = intent?.extras?.getString("click_account_google") ?: ""
    }

    override fun initData() {
        viewModel.navigation.observe(this) { action -> action?.let { handleAction(it) } }
        viewModel.verCodeId.observe(this) { codeId -> codeId?.let { openVerifyCode(it) } }
        viewModel.codeSent.observe(this) { success -> success?.let { onAccountDeleted(it) } }
    }

    override fun initViews() {}

    private fun handleAction(action: String) {
        when (action) {
            "return" -> finishWithTransition()
            "login_out" -> submitAccountDeletion()
            "cancellation_agreement" -> openCancellationAgreement()
        }
    }

    private fun openVerifyCode(codeId: String) {
        if (codeId.isNotEmpty()) {
            val bundle = Bundle().apply {
                putString("AccountKey", accountKey)
                putInt("SendVCodeActivity", 2)
                putString("CODE_ID", codeId)
            }
            startActivityWithBundle(this, SendPhoneCodeVMActivity::class.java, bundle)
            // Finishing right after the start removes this screen from the back stack, so leaving
            // the code screen does not land here again.
            finishWithTransition()
        }
    }

    fun openCancellationAgreement() {
        val bundle = Bundle().apply {
            putString("WEB_VIEW_KEY", ApiConfig.getCancellationUrl())
            putString("WEB_VIEW_TITLE", getString(R.string.zen_agree_deletion_agreement1))
        }
        startActivityWithBundle(this, WebViewActivity::class.java, bundle)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebSettings(settings: WebSettings) {
        settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            allowFileAccess = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            setSupportZoom(true)
            javaScriptCanOpenWindowsAutomatically = true
            pluginState = WebSettings.PluginState.ON
            domStorageEnabled = true
            // Loads from cache whenever a cached copy exists, whatever its age, and only otherwise
            // from the network.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
    }

    fun submitAccountDeletion() {
        if (accountKey.isNotEmpty()) {
            viewModel.requestPhoneVerCode(accountKey, "cancelacct")
        }
    }

    fun onAccountDeleted(success: Boolean) {
        if (success) {
            ToastUtils.showToast(this, this@LogOutAccountActivity.resources.getString(R.string.zen_accoun_deleted_toast))
            // The session is cleared before finishAllToMain, so it is already gone by the time the
            // main screen is reached.
            TokenHelper.getInstanceHolder().clearSession()
            finishAllToMain()
        }
    }
}
