/*
 * Checks an SMS code sent to a phone number, either to sign in or to delete the account. The
 * sendType extra decides which request is made and which observer result matters. A 60-second
 * countdown starts when the screen opens and again on each resend. It keeps resend and back
 * disabled until it ends, and canResend records that it has ended. sendInProgress stops a second
 * code request until the view model sends a new code id or loading ends. Success for sign-in goes
 * to the main flow. Success for deletion clears the session and restarts at MainActivity.
 */
package com.smart.aurzen.login.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import androidx.activity.viewModels
import com.smart.aurzen.MainActivity
import com.smart.aurzen.R
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.common.base.BaseVMActivity
import app.logging.AppLogger
import app.login.LoginPhoneViewModel
import app.network.TokenHelper
import app.util.ObserverAdapter
import app.common.ext.onClick
import app.common.ext.setVisible
import app.common.ext.show
import app.util.AppUtils
import app.util.ToastUtils
import app.util.ValidationUtil
import viewbinding.SendPhoneCodeBinding
import listener.InputCompleteListener

class SendPhoneCodeVMActivity :BaseVMActivity<SendPhoneCodeBinding,LoginPhoneViewModel>(){
    companion object Launcher {
        /**
         * The type is stored under the key "SendVCodeActivity", which initView reads back; 2 means
         * account deletion and any other value means sign-in.
         */
        fun launch(account: String, type: Int, code: String, activity: BaseActivity) {
            val intent = Intent(activity, SendPhoneCodeVMActivity::class.java)
            intent.putExtra("AccountKey", account)
            intent.putExtra(
                "SendVCodeActivity",
                type
            )
            intent.putExtra("CODE_ID", code)
            activity.launchIntent(intent)
        }
    }
    override val viewModel: LoginPhoneViewModel by viewModels()
    override fun inflateBinding(): SendPhoneCodeBinding = SendPhoneCodeBinding.inflate(layoutInflater)
    /**
     * This is lateinit, so startCountDown and onDestroy check isInitialized before they cancel it.
     */
    lateinit var countDownTimer: CountDownTimer

    var  sendType =1

    var  codeId = ""

    var  account = ""

    private var sendInProgress = false

    private var canResend = false

    override fun SendPhoneCodeBinding.initView() {
        binding.clLoginMain.show()
        account = intent?.getStringExtra("AccountKey") ?: ""
        codeId = intent?.getStringExtra("CODE_ID") ?: ""
        // Without an account or code id there is nothing to verify, so the screen closes before
        // any listener or timer is set up.
        if (account.isEmpty() || codeId.isEmpty()) {
            finishWithTransition()
            return
        }
        sendType = intent?.getIntExtra("SendVCodeActivity", 1) ?: 1
        binding.clLoginMain.show()
        binding.accountText.text = getString(
            R.string.zen_phone_v_code_msg,
            ValidationUtil.maskPhone(account)
        )
        // The resend link starts disabled, and only the countdown's onFinish enables it.
        binding.countdownText.isEnabled = false
        binding.tvReturn.onClick {
            finishWithTransition()
        }
        binding.inputVerification.addInputCompleteListener(object : InputCompleteListener {
            override fun onInputComplete(code: String?) {
                AppLogger.tag("SendVCodeActivity").debug("> addInputCompleteListener")
                // An empty code shows the inline error and clears the input without sending
                // anything.
                if (code.isNullOrEmpty()) {
                    showCodeError(true)
                    return
                }
                submitCode(code)
            }
        })
        binding.countdownText.setOnClickListener {
            if (!AppUtils.checkNetworkOrToast()) return@setOnClickListener
            // Blocks a second request until it ends: onCodeEntered or, when no code id arrives,
            // the end of loading clears the flag.
            if (sendInProgress) {
                ToastUtils.showToast(
                    this@SendPhoneCodeVMActivity,
                    resources.getString(R.string.zen_make_duplicate_toast)
                )
                return@setOnClickListener
            }
            // The countdown restarts before the request goes out, so the link is disabled again at
            // once and a double tap cannot reach this point twice.
            showCodeError(false)
            startCountDown()
            sendInProgress = true
            // type 2 requests a code for deleting the account
            if (sendType == 2) {
                viewModel.requestPhoneVerCode(account, "cancelacct")
            } else {
                viewModel.requestPhoneVerCode(account, "regorlogin")
            }
        }
        // The first countdown starts on entry, so resend and back are unavailable for the first 60
        // seconds.
        startCountDown()
        binding.inputVerification.focusInput()
    }

    private fun startCountDown() {
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        binding.countdownText.isEnabled = false
        binding.tvReturn.visibility = View.INVISIBLE
        canResend = false
        // The total is 60000 ms with a tick every 1000 ms, and integer division truncates, so
        // 45300 ms left shows as "45s".
        countDownTimer = object : CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                binding.countdownText.text = "${seconds}s"
            }

            // Only here does canResend become true, which also lets onBackPressed close the
            // screen.
            override fun onFinish() {
                binding.countdownText.isEnabled = true
                binding.countdownText.text =
                    resources.getString(R.string.zen_login_v_code_resend)
                binding.countdownText.setTextColor(resources.getColor(R.color.zen_theme, null))
                binding.tvReturn.setVisible(true)
                canResend = true
            }
        }
        countDownTimer.start()
    }

    /**
     * Both showing and hiding clear the input and remove its focus, so the next code is typed
     * fresh. The toast appears only when a non-empty strMsg is given; otherwise only the inline
     * error row changes.
     */
    fun showCodeError(shouldShow: Boolean, strMsg: String = "") {
        if (shouldShow && strMsg.isNotEmpty()) {
            ToastUtils.showToast(
                this@SendPhoneCodeVMActivity,
                getString(R.string.zen_login_v_code_error)
            )
        }
        binding.llCodeError.setVisible(shouldShow)
        binding.inputVerification.clearInput()
        binding.inputVerification.clearFocus()
    }

    /**
     * codeId may no longer be the id from the launch intent, because onCodeEntered replaces it
     * after a resend.
     */
    fun submitCode(code: String) {
        if (sendType == 2) {
            viewModel.logOut(account, codeId, code)
        } else {
            viewModel.loginWithPhone(account, codeId, code)
        }
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // While the countdown runs, canResend is false and back does nothing.
        if (canResend)
        {
            finishWithTransition()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from writing to views after the activity is gone.
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
    }

    override fun readIntentExtras() {}

    override fun observeViewModel() {
        viewModel.codeId2.observe(this, ObserverAdapter { code ->
            if (code != null){
               // A fresh code id from a resend replaces the old one and ends the in-progress
               // block.
               onCodeEntered(code)
            }
        })
        viewModel.loginSuccess.observe(this, ObserverAdapter { success ->
            if (success != null){
                // Only the sign-in path gives this result, because submitCode calls loginWithPhone
                // unless sendType is 2.
                onCodeVerifyResult(success)
            }
        })
        viewModel.logOutSuccess.observe(this, ObserverAdapter { success ->
            if (success != null){
                onAccountDeleted(success)
            }
        })
        // This is the fallback that clears sendInProgress when a request ends without sending a
        // new code id.
        viewModel.getLoading().observe(this, ObserverAdapter { loading ->
            if (loading == false) sendInProgress = false
        })
    }

    private fun onCodeEntered(code: String) {
        codeId = code
        sendInProgress = false
        binding.inputVerification.focusInput()
    }

    private fun onCodeVerifyResult(success: Boolean) {
        if (success) {
            finishAllToMain()
        } else {
            showCodeError(true)
        }
    }

    private fun onAccountDeleted(success: Boolean) {
        if (success) {
            ToastUtils.showToast(
                this@SendPhoneCodeVMActivity,
                resources.getString(R.string.zen_accoun_deleted_toast)
            )
            // The session is cleared before MainActivity starts, so the new task begins signed
            // out.
            TokenHelper.instance.clearSession()
            val intent = Intent(this@SendPhoneCodeVMActivity, MainActivity::class.java).apply {
                // The new-task and clear-task flags remove every screen of the old task, so back
                // cannot return to the deleted account.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            finishWithTransition()
        } else {
            showCodeError(true)
        }
    }

}
