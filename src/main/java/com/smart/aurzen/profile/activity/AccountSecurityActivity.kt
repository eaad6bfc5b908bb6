/*
 * Shows the account-security screen through AccountSecurityView and turns the view model's
 * LiveData events into navigation. initViews puts the account key into viewModel.errorMsg, and
 * initData subscribes to four streams, each of which skips null values. A "return" action closes
 * the screen. A "login_out" action opens LogOutAccountActivity with that key. A non-empty
 * verification code id opens SendVCodeVMActivity with the key, mode 3 and the id.
 */
package com.smart.aurzen.profile.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import app.logging.AppLogger
import app.util.KvStore
import com.google.gson.Gson
import com.smart.aurzen.common.base.BaseComposeActivity
import com.smart.aurzen.common.bean.UserBean
import com.smart.aurzen.login.SendVCodeVMActivity
import app.profile.view.AccountSecurityView
import app.viewmodel.AccountSecurityViewModel

class AccountSecurityActivity : BaseComposeActivity<AccountSecurityViewModel>() {

    override val viewModel: AccountSecurityViewModel by viewModels()

    @Composable
    override fun RenderContent() {
        AccountSecurityView.showSecurityView(
            viewModel = viewModel
        )
    }

    override fun initData() {
        viewModel.navigation.observe(this) { action -> action?.let { handleAction(it) } }
        viewModel.userInfo.observe(this) { bean -> bean?.let { processUserBean(it) } }
        viewModel.countdown.observe(this) { value -> value?.let { onCodeChanged(it) } }
        viewModel.verCodeId.observe(this) { codeId -> codeId?.let { openVerifyCode(it) } }
    }

    override fun initViews() {
        val userAccountKey = intent.extras?.getString("USER_ACCOUNT") ?: KvStore.getString("USER_ACCOUNT")
        // The account key from the "USER_ACCOUNT" extra, or without it (settings) the signed-in
        // account, is kept in errorMsg; handleAction and openVerifyCode read it back from there.
        viewModel.errorMsg.value = userAccountKey
    }

    fun onCodeChanged(value: Int) {}

    fun processUserBean(bean: UserBean?) {
        // Only logs the bean as JSON under the "mira>>" tag, and a null bean logs nothing.
        bean?.let { AppLogger.tag("mira>>").debug("AccountSecurityActivity::processUserBean:::::${Gson().toJson(bean)}") }
    }

    private fun handleAction(action: String) {
        when (action) {
            "return" -> finishWithTransition()
            "login_out" -> {
                val bundle = Bundle()
                val account = viewModel.errorMsg.value
                bundle.putString("login_out", account)
                // The key travels under the "login_out" extra, which LogOutAccountActivity reads
                // as its accountKey, so a null errorMsg arrives there as an empty string.
                startActivityWithBundle(this, LogOutAccountActivity::class.java, bundle)
            }
        }
    }

    private fun openVerifyCode(codeId: String) {
        // An empty code id opens nothing, so only a non-empty id from the view model starts
        // verification.
        if (codeId.isNotEmpty()) {
            val intent = Intent(this, SendVCodeVMActivity::class.java).apply {
                // Falls back to an empty key if errorMsg was never set.
                putExtra("AccountKey", viewModel.errorMsg.value ?: "")
                putExtra("SendVCodeActivity", 3)
                putExtra("CODE_ID", codeId)
            }
            startIntentWithAnimation(this, intent)
        }
    }
}
