/*
 * Runs the sign-in screen: LoginActivityUi draws from the LoginViewModule, and each tap comes back
 * as a string key on clickEvent, which handleClickEvent routes to login, registration, password
 * reset or a legal page. launch passes the account under "AccountKey", and initViews copies it
 * into defaultAccount. initData wires up the result streams: a true login calls finishAllToMain,
 * and a false accountExists offers a dialog that leads to registration.
 */
package com.smart.aurzen.login.activity

import android.annotation.SuppressLint
import android.content.Intent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.smart.aurzen.R
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.common.base.BaseComposeActivity
import com.smart.aurzen.common.view.TipMessageDialog
import app.logging.AppLogger
import app.login.ui.LoginActivityUi
import app.util.ToastUtils
import app.util.ValidationUtil
import app.login.LoginViewModule
import legal.LegalPages

class LoginCPActivity : BaseComposeActivity<LoginViewModule>() {
    /**
     * Holds the launch extra, or "" when the intent or extra is missing; the view model gets its
     * own copy in defaultAccount.
     */
    private var accountId: String = ""
    override val viewModel: LoginViewModule by viewModels<LoginViewModule>()


    companion object {
        // Starts this screen with the account under "AccountKey", the key initViews reads back.
        fun launch(account: String, activity: BaseActivity) {
            val intent = Intent(activity, LoginCPActivity::class.java)
            intent.putExtra("AccountKey", account)
            activity.launchIntent(intent)
        }
    }

    @Composable
    override fun setComposeView() {
        LoginActivityUi().showLoginView(viewModel)
    }

    override fun initViews() {
        accountId = intent?.getStringExtra("AccountKey") ?: ""
        viewModel.defaultAccount().value = accountId
    }

    override fun initData() {
        // Each observer ignores null values, so only a set event or flag reaches its handler.
        viewModel.clickEvent().observe(this) {
            it?.let { eventKey -> handleClickEvent(eventKey) }
        }
        // 监听登录状态
        viewModel.loginSuccess().observe(this) {
            it?.let { isLogin -> handleLoadingState(isLogin) }
        }
        viewModel.accountMessage().observe(this) {
            it?.let { toast -> handleAccountMessage(toast) }
        }
        viewModel.accountExists().observe(this) {
            it?.let { isLogin -> handleLoginTip(isLogin) }
        }
    }

    /**
     * Reads the current account and password from the view model. An empty password shows a toast
     * and stops before any validation, and loginAccount runs only when ValidationUtil.isValidLogin
     * accepts the pair; otherwise nothing happens here.
     */
    fun attemptLogin() {
        val accountID = viewModel.accountText()
        val password = viewModel.passwordText()
        AppLogger.tag("LoginActivity").log("点击登录::accountID:${accountID}")
        if (password.isEmpty()) {
            ToastUtils.showToast(
                this,
                resources.getString(R.string.zen_login_password_empty)
            )
            return
        }
        if (ValidationUtil.isValidLogin(accountID, password)) {
            viewModel.loginAccount(accountID, password)
        }
    }

    private fun handleClickEvent(key: String) {
        when (key) {
            "click_login" -> {
                attemptLogin()
            }
            "click_login_register" -> {
                val accountId = viewModel.accountText()
                // The typed account is passed on only when it passes isValidPhone; for example, an
                // empty field or one that fails that check opens registration with "" and no
                // country.
                if (accountId.isNotEmpty() && ValidationUtil.isValidPhone(accountId)) {
                    RegisterCPActivity.launch(accountId, activity = this)
                } else {
                    RegisterCPActivity.launch("", null, this)
                }
            }
            "click_login_reset_password" -> {
                ForgetPasswordCPActivity.start(viewModel.accountText(),this)
            }
            "personal_information" -> {
                LegalPages.open(0, this)
            }
            "account_security" -> {
                LegalPages.open(1, this)
            }
        }
    }

    fun handleAccountMessage(message: String) {
        // Any message except "4026" sets accountError to true; "4026" leaves the flag as it is,
        // and nothing here sets it back to false.
        if (message != "4026") {
            viewModel.accountError().value = true
        }
    }

    private fun handleLoginTip(isShow: Boolean) {
        if (!isShow) {
            // 显示登录提示框-跳转到注册页面
            showLoginTipDialog()
        }
    }

    private fun handleLoadingState(isLogin: Boolean) {
        if (isLogin) {
            finishAllToMain()
        }
    }

    /**
     * 拦截默认的后退动作
     */
    @Deprecated("Deprecated in Java")
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        finishWithTransition()
    }

    private fun showLoginTipDialog() {
        TipMessageDialog.newInstance().apply {
            setTitle(this@LoginCPActivity.resources.getString(R.string.zen_login_tip1))
            setConfirmText(this@LoginCPActivity.resources.getString(R.string.zen_login_go_register))
            // The listener dismisses the dialog, opens registration with the current account text,
            // then closes this screen with finishWithTransition.
            setConfirmListener {
                dismiss()
                RegisterCPActivity.launch(viewModel.accountText(), activity = this@LoginCPActivity)
                finishWithTransition()
            }
            show(supportFragmentManager, "tip_message")
        }
    }
}
