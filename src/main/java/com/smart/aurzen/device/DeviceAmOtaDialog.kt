/*
 * Runs the am OTA flow for a device dialog using two timers and a BLE frame callback. attach
 * stores the context and starts a 10-second wait. Until that wait ends, handleAmOta only shows the
 * remaining seconds; after it ends, handleAmOta shows a loading dialog, listens on the ae02
 * characteristic, sends the 0d command and arms an 8-second fallback. A result frame or the
 * fallback dismisses loading and calls the callback, while a waiting frame shows an in-progress
 * hint instead; release detaches the callback and cancels the timers.
 */
package com.smart.aurzen.device

import android.content.Context
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import app.login.ui.CommonDialogUI
import com.smart.aurzen.R
import com.smart.aurzen.common.view.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ble.BleUuidUtil
import app.logging.AppLogger
import java.util.UUID

/**
 * am OTA 弹窗（指令 0x0d）：
 * 1. 收到 ac690b 结果帧后退出 loading。
 * 2. 未收到结果帧时最多等待 8 秒，超时后执行退出。
 */
class DeviceAmOtaDialog {
    private val bleDeviceConnect = BleDeviceConnect.getInstance()
    private val commonDialogUI = CommonDialogUI()

    /**
     * Called on the main thread by handleAmOtaExitFinish, after the loading dialog is dismissed.
     */
    private var onClickCallback: (() -> Unit)? = null
    private var countdownTimer: CountDownTimer? = null
    private var context: Context? = null
    private var loadingDialog: LoadingDialog? = null
    private var exitTimer: CountDownTimer? = null

    private var isAmOta = false  // 是否处于 am OTA
    /**
     * Whole seconds left in the 10-second wait, written by each tick and read by handleAmOta.
     */
    private var remainingSeconds = 0L   // 剩余时间
    /**
     * Set by handleAmOta before the wait ends so that later ticks keep refreshing the exit text.
     */
    private var exitHandled = false   // 退出标志
    /**
     * Once either exit handler sets this, the 8-second fallback does nothing when it finishes.
     */
    private var exiting = false  // 退出

    /**
     * Holds the hint countdown so that a new call or release can cancel it.
     */
    private var job: Job? = null

    @Composable
    fun InitProjectorZipOTADialog() {
        commonDialogUI.SetDialogMiddleShowView()
    }

    // 倒计时 6 秒，最后一秒隐藏中间提示
    fun disAmOtaUpdateIngDialog() {
        // Cancels an earlier countdown so two loops never compete over the middle view.
        job?.cancel()
        job = CoroutineScope(Dispatchers.Default).launch {
            var sec = 6
            while (sec > 0) {
                AppLogger.tag("DeviceDetail").debug("setDeviceDetail dialog剩余--$sec 秒")
                // Starting at 6, the loop waits 5 seconds, hides the hint, then waits one more
                // second before it ends.
                if (sec == 1) {
                    // The loop runs on Dispatchers.Default, so this UI call is moved to the main
                    // thread.
                    withContext(Dispatchers.Main) {
                        commonDialogUI.updateMiddleVisible(false)
                    }
                }
                delay(1000L)
                sec--
            }
        }
    }

    /**
     * 8 秒内未退出时兜底执行退出。
     */
    fun startExitTimer() {
        exitTimer?.cancel()
        val totalMillis = 8000L
        exitTimer = object : CountDownTimer(totalMillis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // Skips the fallback when a frame has already started an exit.
                if (!exiting) {
                    AppLogger.tag("DeviceDetail").debug("setDeviceDetail onFinish-handleAmOtaExitFinish")
                    handleAmOtaExitFinish()
                }
            }
        }
        exitTimer?.start()
    }

    /**
     * 设置回调，进入am ota之后指令0D
     */
    fun registerCharacteristicCallback() {
        // 变量，只允许处理一次退出
        var waitingOnce = false
        // These flags are local to each registration, so every call starts with fresh once-only
        // state.
        var exitOnce = false
        val readUuid = UUID.fromString(BleUuidUtil.toFullUuid("ae02"))
        bleDeviceConnect.setCharacteristicCallback { characteristic ->
            AppLogger.tag("DeviceDetail").info("setDeviceDetail uuid--- ${characteristic?.uuid}")
            if (characteristic?.uuid == readUuid) {
                val bytes = characteristic.value
                val hex = bytes.toHexString()
                AppLogger.tag("DeviceDetail").debug("setDeviceDetail dialog-hex-size= ${bytes.size} = $hex")
                // Only 11-byte frames are examined, which also keeps bytes[7] and bytes[8] in
                // range.
                if (bytes.size == 11) {
                    // Matches the lowercase hex of the whole frame: two exact frames exit, one
                    // shows the waiting hint, and any other frame exits only by its eighth byte.
                    when (hex) {
                        "ac690b0000ad020201d201" -> {
                            AppLogger.tag("DeviceDetail").debug("setDeviceDetail 退出OTA -- ${bytes[8].toInt()}")
                            if (!exitOnce) {
                                handleAmOtaExitFinish()
                                exitOnce = true
                            }
                        }

                        "ac690b0000ad020202d301" -> {
                            AppLogger.tag("DeviceDetail").debug("setDeviceDetail 退出OTA -- ${bytes[8].toInt()}")
                            if (!exitOnce) {
                                handleAmOtaExitFinish()
                                exitOnce = true
                            }
                        }

                        "ac690b0000ad020203d401" -> {
                            AppLogger.tag("DeviceDetail").debug("setDeviceDetail dialog等待-- ${bytes[8].toInt()}")
                            if (!waitingOnce) {
                                handleAmOtaExitUpdateIng()
                                waitingOnce = true
                            }
                        }

                        else -> {
                            // 第 8 个字节为 0x0B 时退出
                            if (bytes[7] == 0x0B.toByte() && !exitOnce) {
                                handleAmOtaExitFinish()
                                exitOnce = true
                            }
                        }
                    }
                }
            }
        }
        // The callback is installed before the command is sent, so a quick reply already has a
        // handler.
        bleDeviceConnect.sendExitCommand(STR_0D)
    }

    /**
     *
     * 处理 Am OTA
     */
    fun handleAmOta() {
        AppLogger.tag("DeviceDetail").debug("setDeviceDetail handleAmOta == $isAmOta -- $remainingSeconds")
        if (isAmOta) {
            // Closes any earlier loading dialog before deciding whether to show a new one.
            loadingDialog?.dismiss()
            // Without an AppCompatActivity no loading dialog is shown, but listening and the
            // fallback timer still start.
            val fragmentActivity = context as? AppCompatActivity
            if (fragmentActivity != null) {
                // 创建 loading 弹窗
                if (loadingDialog == null || !loadingDialog!!.isAdded) {
                    val dialog = LoadingDialog.newInstance()
                    dialog.show(fragmentActivity.supportFragmentManager, "loading")
                    loadingDialog = dialog
                }
            }
            registerCharacteristicCallback()
            startExitTimer()
        } else {
            // 更新退出时间
            if (remainingSeconds > 0) {
                commonDialogUI.setDialogText(context?.resources?.getString(R.string.zen_device_am_ota_exit, remainingSeconds) ?: "")
                commonDialogUI.updateMiddleVisible(true)
            }
            exitHandled = true
        }
    }

    /**
     * 进度退出，OTA结束，准备退出OTA了
     */
    private fun handleAmOtaExitFinish() {
        // Set before the posted work runs, so a fallback that finishes in the meantime is skipped.
        exiting = true
        CoroutineScope(Dispatchers.Default).launch {
            withContext(Dispatchers.Main) {
                loadingDialog?.dismiss()
                onClickCallback?.invoke()
            }
        }
    }

    /**
     * 收到等待帧时，显示升级中提示
     */
    private fun handleAmOtaExitUpdateIng() {
        // Also counts as exiting, so after a waiting frame the fallback never calls the exit
        // callback.
        exiting = true
        CoroutineScope(Dispatchers.Default).launch {
            withContext(Dispatchers.Main) {
                loadingDialog?.dismiss()
                if (context != null) {
                    commonDialogUI.setDialogText(context?.resources?.getString(R.string.zen_device_am_ota_ing) ?: "")
                }
                commonDialogUI.updateMiddleVisible(true)
            }
        }
        // Hides the hint again about five seconds after it is shown.
        disAmOtaUpdateIngDialog()
    }

    /**
     * 绑定 context 并启动等待倒计时
     */
    fun attach(context: Context) {
        // Used for string lookups and, when it is an AppCompatActivity, for showing the loading
        // dialog.
        this.context = context
        // 等待开启OTA，启动一个定时器
        startCountdown()
    }

    /**
     * 设置退出事件
     */
    fun setOnClick(onClick: () -> Unit) {
        this.onClickCallback = onClick
    }


    fun release() {
        // 释放蓝牙接收
        bleDeviceConnect.setCharacteristicCallback(null)
        // Stops the hint countdown and both timers so none of them touches the dialog after
        // release.
        job?.cancel()
        countdownTimer?.cancel()
        exitTimer?.cancel()
    }

    /**
     * 启动等到OTA 固定时间内
     */
    fun startCountdown() {
        countdownTimer?.cancel()
        countdownTimer =
            object : CountDownTimer(10 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division: 9400 ms left gives 9, and a result of 0 writes no text.
                    remainingSeconds = millisUntilFinished / 1000
                    if (context != null && exitHandled && remainingSeconds > 0) {
                        commonDialogUI.setDialogText(
                            context?.resources?.getString(R.string.zen_device_am_ota_exit, remainingSeconds)
                                ?: ""
                        )
                    }
                }

                override fun onFinish() {
                    // 等待结束，进入 am OTA 状态
                    exitHandled = false
                    isAmOta = true
                    commonDialogUI.updateMiddleVisible(false)
                }

            }
        countdownTimer?.start()
    }

    private companion object {
        const val STR_0D = "0d"
    }

    /**
     * Two lowercase hex digits per byte with no separator; a negative byte such as -1 formats as
     * ff.
     */
    private fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(it) }
}
