/*
 * Runs a remote-control screen for a connected device. The Compose UI from DeviceControllerUI
 * reports string actions, and handleCallback turns them into key codes sent through the shared
 * DeviceSocketConnect instance. Connection loss is reported two ways, by the socket's connect-fail
 * listener and by a NetworkMonitor flow, and both lead to scheduleConnectFail, which marks the
 * selected device as not connected and finishes the activity. A confirmation dialog, driven by the
 * dialogShown state, gates power-off. onDestroy undoes what onCreate set up: the fail listener,
 * the network registration, both jobs and the repeat timer.
 */
package com.smart.aurzen.device

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Toast

import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.smart.aurzen.R
import com.smart.aurzen.activity.BaseActivity

import app.state.DeviceState

import app.device.DeviceControllerUI

import timber.log.Timber

import app.login.ui.CustomImageTextShow

import app.util.NetworkMonitor
import app.util.ScaleUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceControllerActivity : BaseActivity() {

    companion object {
        const val TAG = "CtrActivity"
    }

    private var networkListener: NetworkMonitor? = null
    /**
     * Collects network changes in its own IO scope rather than a lifecycle scope, so it keeps
     * running until onDestroy cancels it.
     */
    private var networkJob: Job? = null
    /**
     * Holds the pending mark-and-finish coroutine. A later "success" connect result cancels it,
     * which stops the finish while the delay is still running.
     */
    private var connectJob: Job? = null
    /**
     * At most one repeat timer is kept. Starting a new one cancels the previous one first.
     */
    private var countDownTimer: KeyRepeatTimer? = null
    private val remoteWidget = DeviceControllerUI()
    /**
     * A shared instance, so the connect-fail listener set on it must be cleared in onDestroy or it
     * would keep calling into this activity.
     */
    private val remoteController = DeviceSocketConnect.getInstance()
    /**
     * Stays true only until the first network emission has been consumed.
     */
    private var initialNetworkEvent: Boolean = true

    /**
     * Reads Compose state, so calling this from renderDialog makes the dialog recompose whenever
     * the flag changes.
     */
    private fun isDialogShown() : Boolean = dialogShown.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            renderView()
            renderDialog()
        }

        initNetworkListener(this@DeviceControllerActivity)
        remoteController.start()
        checkConnection()
        // Socket failures reported at any later time get the same 3-second close as a failed
        // checkConnection.
        remoteController.setConnectFailListener { scheduleConnectFail(3000L) }
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).d("onDestroy")
        // Detaching from the shared controller comes first, so a late failure cannot schedule a
        // close for this finished screen.
        remoteController.setConnectFailListener(null)
        networkListener?.unregister()
        networkJob?.let { it.cancel() }
        connectJob?.let { it.cancel() }
        cancelTimer()
    }

    private val dialogShown = mutableStateOf(false)

    @Composable
    fun renderDialog() {
        // The dialog is only composed while the flag is true. Back press or an outside tap clears
        // the flag through onDismissRequest.
        if (isDialogShown()) {
            Dialog(
                onDismissRequest = { setDialogVisible(false)},
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true,
                    usePlatformDefaultWidth = false)
            ) {
                // usePlatformDefaultWidth = false lets the column's own scaled 260-unit width
                // apply.
                renderColumn()
            }
        }
    }

    @Composable
    fun renderView() {
        // Re-registered on every recomposition. Each action string goes to handleCallback.
        remoteWidget.setOnActionListener { action ->
            handleCallback(action)
        }
        remoteWidget.Content()
    }

    @Composable
    fun renderColumn() {
        Column(
            modifier = Modifier
                .width(ScaleUtil.scaleToFloat(260))
                .height(ScaleUtil.scaleToFloat(140))
                .clip(RoundedCornerShape(ScaleUtil.scaleToFloat(10)))
                .background(color = colorResource(R.color.zen_191919)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Has no isBoxAction, so tapping the title does nothing.
            showColumnItem(
                text = stringResource(R.string.zen_device_is_close),
                size = 80,
                textSize = ScaleUtil.scaleToLong(18),
                color = R.color.zen_white
            )
            Spacer(modifier = Modifier.fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(1))
                .background(color = colorResource(R.color.zen_222222)))
            // Two buttons 130 units wide fill the dialog's 260-unit width.
            Row(modifier = Modifier.fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(60)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                showColumnItem(
                    isBoxAction = true,
                    weight = 130,
                    text = stringResource(R.string.zen_cancel),
                    size = 55,
                    textSize = ScaleUtil.scaleToLong(16),
                    color = R.color.zen_theme
                )
                // Positional arguments: isBoxAction = true, powerOff = 1, weight = 130. The non-null
                // powerOff makes Confirm power the device off, while Cancel above only closes the
                // dialog.
                showColumnItem(
                    true,
                    1,
                    130,
                    stringResource(R.string.zen_confirm),
                    55,
                    ScaleUtil.scaleToLong(16),
                    R.color.zen_theme
                )
            }
        }
    }

    // A non-null isBoxAction closes the dialog on click; a non-null powerOff also powers the device off.
    @Composable
    fun showColumnItem(
        isBoxAction: Boolean? = null,
        powerOff: Int? = null,
        weight: Int? = null,
        text: String,
        size: Int,
        textSize: TextUnit,
        color: Int) {
        // weight is used as a fixed scaled width, not a Row weight. Without it the box fills the
        // available width.
        Box(modifier = if (weight == null) {
            Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(size))
        } else {
            Modifier.width(ScaleUtil.scaleToFloat(weight)).height(ScaleUtil.scaleToFloat(size))
        }.padding(start = ScaleUtil.scaleToFloat(3), end = ScaleUtil.scaleToFloat(3))
                .clickable { if (isBoxAction != null) { setDialogVisible(false) ; if (powerOff != null) {powerOffDevice() } }
                }, contentAlignment = Alignment.Center
        ) {
            CustomImageTextShow(imageText = text,
                textColor = colorResource(color),
                textSize = textSize,
                maxTextSize = 3
            )
        }
    }

    /**
     * Does nothing when getConnectInfo returns null. Results other than "success" and "fail" are
     * ignored. Success cancels a close that an earlier failure has still pending.
     */
    fun checkConnection() {
        remoteController.getConnectInfo()?.let {
            remoteController.connect(it.host, it.port, onResult = { result: String ->
                if (result == "success") {
                    connectJob?.let { job ->
                        job.cancel()
                    }
                } else if (result == "fail") {
                    scheduleConnectFail(3000L)
                }
            })
        }
    }

    /**
     * Every action goes to all three handlers. Each one matches only its own strings and ignores
     * the rest, so at most one branch runs for a given action.
     */
    private fun handleCallback(action: String) {
        Timber.tag(TAG).d("callBack - %s", action)
        handleVolumeKey(action)
        handleDirectionKey(action)
        handleFocusKey(action)
    }

    private fun handleVolumeKey(action: String) {
        // Two cases here send no key: POWER_CLOSE only opens the confirmation dialog, and
        // ACTIVITY_BACK leaves the screen.
        when (action) {
            "DEVICE_CTR_VOLUME_UP" -> remoteController.sendKey("SRAF_KEY_RC_VOLUME_UP")
            "DEVICE_CTR_POWER_CLOSE" -> setDialogVisible(true)
            "DEVICE_CTR_VOLUME_DOWN" -> remoteController.sendKey("SRAF_KEY_RC_VOLUME_DOWN")
            "DEVICE_ACTIVITY_BACK" -> finishWithTransition()
        }
    }

    private fun handleDirectionKey(action: String) {
        when (action) {
            "DEVICE_CTR_DIRECTION_DOWN" -> remoteController.sendKey("SRAF_KEY_RC_DOWN")
            "DEVICE_CTR_DIRECTION_LEFT" -> remoteController.sendKey("SRAF_KEY_RC_LEFT")
            "DEVICE_CTR_OK" -> remoteController.sendKey("SRAF_KEY_RC_ENTER")
            "DEVICE_CTR_DIRECTION_UP" -> remoteController.sendKey("SRAF_KEY_RC_UP")
            "DEVICE_CTR_DIRECTION_RIGHT" -> remoteController.sendKey("SRAF_KEY_RC_RIGHT")
        }
    }

    fun handleFocusKey(action: String) {
        // The PRESS variants start or stop a repeat timer for a held button. The plain FOCUS_PLUS
        // and FOCUS_MINUS send a single key. FOCUS_ICON switches the widget into focus mode
        // without sending anything.
        when (action) {
            "DEVICE_CTR_FOCUS_CANCEL_PRESS" -> cancelTimer()
            "DEVICE_CTR_FOCUS_PLUS_PRESS" -> startPipTimer()
            "DEVICE_CTR_FOCUS_MINUS_PRESS" -> startChannelListTimer()
            "DEVICE_CTR_FOCUS_ICON" -> remoteWidget.setFocusMode(true)
            "DEVICE_CTR_BACK" -> remoteController.sendKey("SRAF_KEY_RC_BACK")
            "DEVICE_CTR_FOCUS_PLUS" -> remoteController.sendKey("SRAF_KEY_RC_PIP")
            "DEVICE_CTR_HOME" -> remoteController.sendKey("SRAF_KEY_RC_MIX")
            "DEVICE_CTR_MENU" -> remoteController.sendKey("SRAF_KEY_RC_MENU")
            "DEVICE_CTR_FOCUS_MINUS" -> remoteController.sendKey("SRAF_KEY_RC_CHANNEL_LIST")
        }
    }

    // Repeats a key on every tick while a focus button is held: mode 0 = PIP, mode 1 = channel list.
    inner class KeyRepeatTimer(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * -1 matches no branch in onTick, so the timer sends nothing until setMode is called.
         */
        private var mode = -1

        fun setMode(value: Int) {
            mode = value
        }

        /**
         * Fires once per interval for up to 20 s. At 300 ms that is roughly 66 channel-list keys,
         * and at 500 ms roughly 40 PIP keys.
         */
        override fun onTick(millisUntilFinished: Long) {
            when (mode) {
                0 -> remoteController.sendKey("SRAF_KEY_RC_PIP")
                1 -> remoteController.sendKey("SRAF_KEY_RC_CHANNEL_LIST")
            }
        }

        /**
         * Expiry only ends the repeating; no key is sent here.
         */
        override fun onFinish() {
            Timber.tag(TAG).d("timeoutNoFindDevices onFinish -- $mode")
        }
    }

    /**
     * Channel list repeats every 300 ms, faster than PIP's 500 ms. Both stop at 20 s unless
     * FOCUS_CANCEL_PRESS arrives sooner.
     */
    fun startChannelListTimer() {
        countDownTimer?.cancel()
        countDownTimer = KeyRepeatTimer(20000, 300L).apply { setMode(1) }
        countDownTimer?.start()
    }

    fun startPipTimer() {
        countDownTimer?.cancel()
        countDownTimer = KeyRepeatTimer(20000, 500L).apply { setMode(0) }
        countDownTimer?.start()
    }

    fun cancelTimer() {
        // Does nothing when no timer exists. Setting the field to null keeps later cancels from
        // touching a finished timer.
        countDownTimer?.apply {
            cancel()
            countDownTimer = null
        }
    }

    private fun setDialogVisible(flag: Boolean) {
        dialogShown.value = flag
    }

    fun powerOffDevice() {
        var index = 0
        // The power key is sent three times in a row. All sends happen before disconnect, so they
        // go out on the still-open connection.
        while (index < 3) {
            remoteController.sendKey("SRAF_KEY_RC_POWER")
            index++
        }
        remoteController.disconnect()
        // The view model is updated before finishing, so screens observing it see both the
        // powered-off flag and the disconnected state.
        ControlDeviceViewModel.getLazyInstance().setPoweredOff(true)
        markDeviceDisconnectedState()
        finishWithTransition()
    }

    private fun markDeviceDisconnectedState() {
        // Changes the selected device object in place, then passes it to handleSearchResult.
        // Nothing happens when no device is selected.
        ControlDeviceViewModel.getLazyInstance().selectedDeviceLiveData.value?.apply {
            devState = DeviceState.DEVICE_NOT_CONNECT
        }?.also {
            ControlDeviceViewModel.getLazyInstance().handleSearchResult(it)
        }
    }

    // Marks the device as disconnected, shows a toast and closes the screen after the given delay.
    fun scheduleConnectFail(delayTime: Long) {
        // Ignores calls that arrive after destroy, such as a late socket failure.
        if (isDestroyed) return
        // Only one close is pending at a time. A repeated failure cancels it and restarts the full
        // delay.
        connectJob?.let { it.cancel() }
        // Launched on IO, but all the work runs on Main because the toast and finishing need the
        // main thread. The delay suspends without blocking it. Socket failures pass 3000 ms and
        // network loss passes 6000 ms.
        connectJob = CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                markDeviceDisconnectedState()
                Toast.makeText(
                    this@DeviceControllerActivity,
                    getString(R.string.zen_dis_connect_toast),
                    Toast.LENGTH_SHORT
                ).show()
                delay(delayTime)
                finishWithTransition()
            }
        }
    }

    fun initNetworkListener(context: Context) {
        networkListener = NetworkMonitor(context)
        networkJob = CoroutineScope(Dispatchers.IO).launch {
            // Each emitted value is a Boolean. Example: the network drops, so false schedules a
            // close in 6 s. It returns 2 s later, so true calls checkConnection, and its "success"
            // cancels connectJob before the finish runs.
            networkListener?.connectionFlow?.collect { value ->
                Timber.tag(TAG).d("initNetWorkLister -%s--", value)
                // The first emission only reports the current state and is skipped.
                if (initialNetworkEvent) {
                    initialNetworkEvent = false
                    return@collect
                }
                withContext(Dispatchers.Main) {
                    // Only changes after the first emission reach this point, so merely opening
                    // the screen never triggers a reconnect or a close.
                    if (value) {
                        checkConnection()
                    } else {
                        scheduleConnectFail(6000L)
                    }
                }
            }
        }
    }
}
