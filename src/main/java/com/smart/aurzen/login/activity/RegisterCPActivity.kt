/*
 * Runs the registration screen on the same LoginViewModule, with the account and country passed in
 * by launch. When the account is new or edited, registering takes two clicks: the first validates
 * it and calls checkAccount, and a false accountExists answer sets countryConfirmed so that the
 * next click submits, while a true answer opens a dialog that moves to login. An account left as
 * it arrived skips the check and submits at once. Any change on getAccount clears the flag, and a
 * true registerSuccess or loginSuccess calls finishAllToMain.
 */
package com.smart.aurzen.login.activity

import android.annotation.SuppressLint
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.smart.aurzen.R
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.common.base.BaseComposeActivity
import com.smart.aurzen.common.view.TipMessageDialog
import com.smart.aurzen.login.bean.CountryBean
import app.logging.AppLogger
import app.login.ui.LoginActivityUi
import app.util.ValidationUtil
import app.login.LoginViewModule
import legal.LegalPages

class RegisterCPActivity : BaseComposeActivity<LoginViewModule>() {
    private var accountId: String = ""
    /**
     * Set only from a non-empty extra; while it stays "", handleRegisterClick always takes the
     * check path.
     */
    private var initialAccount: String = ""

    /**
     * True only after accountExists reports false for the current account; it decides whether the
     * register click checks or submits.
     */
    private var countryConfirmed = false

    override val viewModel: LoginViewModule by viewModels()

    private var country: CountryBean? = null

    companion object {
        /**
         * The country bean travels as a Parcelable extra under "AccountCountryKey" and may be
         * null.
         */
        fun launch(account: String, bean: CountryBean? = null, activity: BaseActivity) {
            val intent = Intent(activity, RegisterCPActivity::class.java)
            intent.putExtra("AccountKey", account)
            intent.putExtra("AccountCountryKey", bean)
            activity.launchIntent(intent)
        }
    }

    @Composable
    override fun setComposeView() {
        LoginActivityUi().showRegisterView(accountId, viewModel)
    }

    override fun initViews() {
        country = intent?.getParcelableExtra("AccountCountryKey");
        accountId = intent?.getStringExtra("AccountKey") ?: ""
        // With no country in the intent, the view model's selected country is used; countryData
        // mirrors country everywhere it is set.
        if (country == null) {
            country = viewModel.selectedCountry()
        }
        viewModel.countryData().value = country
        if (accountId.isNotEmpty()) {
            initialAccount = accountId
        }
    }

    override fun initData() {
        viewModel.clickEvent().observe(this) {
            it?.let { eventKey -> handleClickEvent(eventKey) }
        }
        viewModel.registerSuccess().observe(this) {
            it?.let { isLoading -> handleLoadingState(isLoading) }
        }
        viewModel.loginSuccess().observe(this) {
            it?.let { isRegister -> handleAccountState(isRegister) }
        }
        viewModel.accountExists().observe(this) {
            it?.let { data -> updateRegisterTip(data) }
        }
        // An edited account has not been checked yet.
        viewModel.getAccount().observe(this) { countryConfirmed = false }
    }

    /**
     * Every resume reloads country from selectedCountry, which replaces any value taken from the
     * launch extra.
     */
    override fun onResume() {
        super.onResume()
        AppLogger.tag("RegisterActivity").log("onResume")
        refreshCountry()
    }

    /**
     * 处理回调结果 [ActivityResult]
     */
    override fun handleResult(result: ActivityResult) {
        // Only result code 1 with data counts, and the country is reread from the view model
        // rather than from the returned intent.
        if (result.resultCode == 1 && result.data != null) {
            country = viewModel.selectedCountry()
            viewModel.countryData().value = country
        }
    }


    private fun handleClickEvent(key: String) {
        when (key) {
            "click_login_register" -> {
                handleRegisterClick()
            }

            "click_login_google" -> {
            }

            "account_security" -> {
                LegalPages.open(1, this)
            }

            "personal_information" -> {
                LegalPages.open(0, this)
            }

            "click_login" -> {
                openLoginPage()
            }

            "click_login_choose_country" -> {
            }
        }
    }

    fun handleLoadingState(isLoading: Boolean) {
        if (isLoading) {
            finishAllToMain()
        }
    }


    private fun handleAccountState(isRegister: Boolean) {
        if (isRegister) {
            finishAllToMain()
        }
    }

    private fun updateRegisterTip(data: Boolean) {
        if (data) {
            showEmailRegisteredDialog()
        } else {
            countryConfirmed = true
        }
    }

    fun handleRegisterClick() {
        val isNextPage = initialAccount != viewModel.accountText() || initialAccount.isEmpty()
        if (isNextPage) {
            if (!countryConfirmed) {
                if (ValidationUtil.isValidAccount(viewModel.accountText())) {
                    viewModel.checkAccount(viewModel.accountText())
                } else {
                    // An account that fails isValidAccount sets accountInvalid, and no request is
                    // sent.
                    viewModel.accountInvalid().value = true
                }
            } else {
                submitRegistration()
            }
        } else {
            submitRegistration()
        }
    }

    private fun submitRegistration() {
        val password = viewModel.passwordText()
        val account = viewModel.accountText()
        if (ValidationUtil.isValidLogin(account, password)) {
            // initViews sets country from the extra or from selectedCountry; with neither, no
            // country code is sent.
            viewModel.registerAccount(country?.countryCodeIdentifier.orEmpty(),viewModel.accountText(), viewModel.passwordText())
        } else {
            // A failed validation only raises passwordInvalid; no request is sent.
            viewModel.passwordInvalid().value = true
        }
    }

    fun openLoginPage() {
        val accountId = viewModel.accountText()
        // An empty account opens login without the extra, which LoginCPActivity reads back as "";
        // both paths close this screen.
        if (accountId.isNotEmpty()) {
            LoginCPActivity.launch(accountId, this)
            finishWithTransition()
        } else {
            launchIntent(Intent(this, LoginCPActivity::class.java))
            finishWithTransition()
        }
    }

    fun showEmailRegisteredDialog() {
        TipMessageDialog.newInstance().apply {
            setTitle(this@RegisterCPActivity.resources.getString(R.string.zen_email_already_registered_title))
            setConfirmText(this@RegisterCPActivity.resources.getString(R.string.zen_log_in_button))
            // Confirming moves to login with the current account text and closes this screen.
            setConfirmListener {
                dismiss()
                LoginCPActivity.launch(viewModel.accountText(), activity = this@RegisterCPActivity)
                finishWithTransition()
            }
            show(supportFragmentManager, "tip_message")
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

    fun refreshCountry() {
        country = viewModel.selectedCountry()
        viewModel.countryData().value = country
    }
}
