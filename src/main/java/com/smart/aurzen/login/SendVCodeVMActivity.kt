/*
 * Runs the verification-code step for password reset (types 1 and 3) or for account deletion (any
 * other type). The account, type and code id arrive as Intent extras written by start. A
 * three-minute countdown blocks both resending and back navigation. A completed input goes to
 * verifyCode, and the verificationId2 result flows through onInputCodeChanged to submitCode, which
 * opens ResetPasswordCPActivity or requests deletion. requestPending stops resend requests from
 * overlapping and is cleared by onCodeSent or when loading ends.
 */
package com.smart.aurzen.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import androidx.activity.viewModels
import com.smart.aurzen.MainActivity
import com.smart.aurzen.R
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.common.base.BaseVMActivity
import com.smart.aurzen.login.activity.ResetPasswordCPActivity
import app.common.ext.initRootView
import app.common.ext.onClick
import app.common.ext.setVisible
import listener.InputCompleteListener
import app.logging.AppLogger
import app.network.TokenHelper
import app.util.AppUtils
import app.util.ToastUtils
import viewbinding.SendVCodeBinding
import app.login.LoginViewModule

class SendVCodeVMActivity : BaseVMActivity<SendVCodeBinding, LoginViewModule>() {

    private val loginViewModel: LoginViewModule by viewModels()

    /**
     * The default of 1 matches the fallback used when the type extra is missing.
     */
    private var codeType: Int = 1
    private var codeId: String = ""
    private var inputCode: String = ""
    private var account: String = ""

    private var requestPending = false
    private var timerFinished = false
    private var countDownTimer: CountDownTimer? = null

    companion object {
        /**
         * initViews reads these three extra keys back, so any key changed here must also change
         * there.
         */
        fun start(account: String, type: Int, codeId: String, activity: BaseActivity) {
            val intent = Intent(activity, SendVCodeVMActivity::class.java)
            intent.putExtra("AccountKey", account)
            intent.putExtra("SendVCodeActivity", type)
            intent.putExtra("CODE_ID", codeId)

            activity.launchIntent(intent)
        }
    }

    override fun initExtras() {

    }

    override fun inflateBinding(): SendVCodeBinding {
        return SendVCodeBinding.inflate(layoutInflater)
    }

    override fun initViews(viewBinding: SendVCodeBinding) {

        binding.clLoginMain.initRootView()

        account = intent?.getStringExtra("AccountKey") ?: ""
        codeType = intent?.getIntExtra(
            "SendVCodeActivity", 1
        ) ?: 1
        codeId = intent?.getStringExtra("CODE_ID") ?: ""

        binding.clLoginMain.initRootView()
        binding.accountEmailText.text = account
        // Resend stays disabled until the countdown's onFinish enables it.
        binding.countdownText.isEnabled = false

        binding.tvReturn.onClick {
            finishWithTransition()
        }

        binding.inputVerification.addInputCompleteListener(object : InputCompleteListener {
            override fun onInputComplete(code: String?) {
                AppLogger.tag("SendVCodeActivity").log("> addInputCompleteListener")
                // A null code is sent as an empty string.
                viewModel.verifyCode(account, codeId, code ?: "")
            }
        })

        binding.countdownText.setOnClickListener {
            // Without a network, the check shows its toast and the click returns before any state
            // changes.
            if (!AppUtils.checkNetworkOrToast()) return@setOnClickListener
            // Blocks a second request until the request ends: onCodeSent or, when no code id
            // arrives, the end of loading clears the flag.
            if (requestPending) {
                ToastUtils.showToast(
                    this@SendVCodeVMActivity,
                    resources.getString(R.string.zen_make_duplicate_toast)
                )
                return@setOnClickListener
            }
            // Hides the error and wipes the entered digits before the new code is requested.
            showCodeError(false)
            startCountDown()
            requestPending = true
            // Types 1 and 3 request a resetpwd code and any other type requests cancelacct, the
            // same split that submitCode uses.
            viewModel.getVerCode(
                account, when (codeType) {
                    1 -> "resetpwd"
                    3 -> "resetpwd"
                    else -> "cancelacct"
                }
            )
        }

        // The countdown starts as soon as the screen opens, so resend and back stay blocked for
        // the first three minutes.
        startCountDown()

        binding.inputVerification.focusInput()
    }

    private fun onCodeSent(codeIdRsp: String) {
        // Keeps the newest request's code id, so later submits use it instead of the one from the
        // extras.
        codeId = codeIdRsp
        requestPending = false
        binding.inputVerification.focusInput()
    }

    fun onAccountDeleted(isSuccess: Boolean) {
        if (isSuccess) {
            ToastUtils.showToast(
                this@SendVCodeVMActivity,
                resources.getString(R.string.zen_accoun_deleted_toast)
            )
            // The session is cleared before MainActivity starts with CLEAR_TASK, so no earlier
            // screen of the task remains.
            TokenHelper.provider().clearSession()
            val intent = Intent(this@SendVCodeVMActivity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finishWithTransition()
        } else {
            showCodeError(true)
        }
    }

    fun onInputCodeChanged(code: String) {
        inputCode = code
        // Any non-empty result goes on to submit; an empty one stops loading and shows the error,
        // which also clears the input.
        if (code.isNotEmpty()) submitCode()
        else {
            viewModel.loading.value = false
            showCodeError(true)
        }
    }

    fun showCodeError(enable: Boolean) {
        binding.llCodeError.setVisible(enable)
        // 清空已输入的验证码
        binding.inputVerification.clearInput()
        binding.inputVerification.clearFocus()
    }

    @SuppressLint("SetTextI18n")
    fun startCountDown() {
        // Cancelling first makes a resend restart the count from three minutes instead of running
        // two timers.
        countDownTimer?.cancel()
        binding.countdownText.isEnabled = false
        binding.tvReturn.visibility = View.INVISIBLE

        timerFinished = false
        // 3 * 60 * 1000 = 180000 ms with 1000 ms ticks; for example 179400 ms left shows 179s,
        // because integer division drops the remainder.
        countDownTimer = object : CountDownTimer(3 * 60 * 1000L, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                binding.countdownText.text = "${seconds}s"
            }

            override fun onFinish() {
                binding.countdownText.isEnabled = true
                binding.countdownText.text = resources.getString(R.string.zen_login_v_code_resend)
                binding.tvReturn.setVisible(true)
                // From now on onBackPressed allows leaving the screen.
                timerFinished = true
            }
        }.start()
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // 倒计时结束前禁用返回
        if (timerFinished) {
            finishWithTransition()
        }
    }

    override fun observeViewModel() {
        viewModel.verificationId2.observe(this) {
            if (it != null) {
                onInputCodeChanged(it)
            }
        }
        viewModel.codeId3.observe(this) {
            if (it != null) {
                onCodeSent(it)
            }
        }
        viewModel.deleteSuccess.observe(this) {
            if (it != null) {
                onAccountDeleted(it)
            }
        }
        viewModel.getLoading().observe(this) {
            // Only an explicit false releases the resend lock; true or null leaves requestPending
            // unchanged.
            if (it == false) requestPending = false
        }
    }

    override fun getViewModel(): LoginViewModule {
        return loginViewModel
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from writing to the views after the activity is
        // destroyed.
        countDownTimer?.cancel()
    }

    fun submitCode() {
        // Reset types close this screen and pass the account, code id and entered code to
        // ResetPasswordCPActivity. Other types request deletion here, and the result returns
        // through deleteSuccess to onAccountDeleted.
        if (codeType == 1 || codeType == 3) {
            finishWithTransition()
            ResetPasswordCPActivity.launch(account, codeId, inputCode, codeType, this)
        } else {
            viewModel.deleteAccountFromEmail(codeId, inputCode)
        }
    }
}
