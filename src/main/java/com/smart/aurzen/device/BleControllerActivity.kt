/*
 * Remote-control screen for a Bluetooth device: Compose draws DeviceControllerUI, and each key
 * string it reports is passed to two handlers that turn it into a command code sent through
 * BleDeviceConnect, or into closing the screen. Power-off sends its command, disconnects, marks
 * the selected device not connected in the shared ControlDeviceViewModel, then finishes. The
 * activity also observes the view model's popup value and finishes when it reports the connection
 * closed, skipping the first non-null value.
 */
package com.smart.aurzen.device

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.device.DeviceControllerUI
import app.state.DeviceState
import timber.log.Timber
import app.util.ToastUtils
import com.smart.aurzen.R
import com.smart.aurzen.activity.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BleControllerActivity : BaseActivity() {
    private val tag = "BleControllerActivity"
    private val controllerUI: DeviceControllerUI = DeviceControllerUI()
    private val bleController: BleDeviceConnect = BleDeviceConnect.getInstance()
    private val viewModel = ControlDeviceViewModel.getInstance()
    
    /**
     * Keys not listed here are ignored; OK and MENU send the same code.
     */
    private fun handleDirectionKey(keyCode: String) {
        when (keyCode) {
            "DEVICE_CTR_DIRECTION_UP" -> bleController.sendCommandUuid2("05")
            "DEVICE_CTR_DIRECTION_DOWN" -> bleController.sendCommandUuid2("04")
            "DEVICE_CTR_DIRECTION_LEFT" -> bleController.sendCommandUuid2("01")
            "DEVICE_CTR_DIRECTION_RIGHT" -> bleController.sendCommandUuid2("02")
            "DEVICE_CTR_OK" -> bleController.sendCommandUuid2("06")
            "DEVICE_CTR_MENU" -> bleController.sendCommandUuid2("06")
            "DEVICE_CTR_BACK" -> bleController.sendCommandUuid2("03")
        }
    }

    /**
     * Both handlers receive every key, so a key matched in one falls through the other's when
     * without effect.
     */
    private fun handleControlKey(keyCode: String) {
        when (keyCode) {
            "DEVICE_CTR_VOLUME_UP" -> bleController.sendCommandUuid2("0a")
            "DEVICE_CTR_VOLUME_DOWN" -> bleController.sendCommandUuid2("0b")
            "DEVICE_CTR_FOCUS_ICON" -> bleController.sendCommandUuid2("09")
            "DEVICE_CTR_POWER_CLOSE" -> shutdownLogic()
            "DEVICE_ACTIVITY_BACK" -> finishWithTransition()
        }
    }

    private fun shutdownLogic() {
        lifecycleScope.launch {
            // The power command is sent three times in a row before disconnecting.
            repeat(3) {
                bleController.sendCommandUuid2("07")
            }
            bleController.disconnectDevice()
            markDeviceDisconnected()
            // delay suspends the coroutine without blocking the main thread.
            delay(500)
            withContext(Dispatchers.Main) {
                ToastUtils.showToast(
                    this@BleControllerActivity,
                    getString(R.string.zen_dis_connect_toast)
                )
                finishWithTransition()
            }
        }
    }

    private fun markDeviceDisconnected() {
        // Without a selected device nothing changes; otherwise its state is set and it is passed
        // back through handleSearchResult.
        ControlDeviceViewModel.getInstance().selectedDeviceLiveData.value?.let { device ->
            device.devState = DeviceState.DEVICE_NOT_CONNECT
            ControlDeviceViewModel.getInstance().handleSearchResult(device)
        }
    }

    private fun handleBleClosed(isClosed: Boolean) {
        // Only non-null values reach here, so nulls do not use up the skip; the flag clears on the
        // first value whatever it is.
        if (isSkipCloseCheck) {
            isSkipCloseCheck = false
            return
        }
        Timber.tag(tag).d("ble ctr processBleIsClose ::$isClosed")
        if (isClosed) finishWithTransition()
    }


    // The first close state delivered after observing is ignored
    private var isSkipCloseCheck = true

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        viewModel.setLoading(false)
        viewModel.getPopupLiveData().observe(this, Observer { isClosed ->
            isClosed?.let { closed ->

                handleBleClosed(closed)
            }
        })
        setContent {
            SetShowView()
        }
    }


    @Composable
    fun SetShowView() {

        // Runs on each composition, so the callback is set again every time SetShowView
        // recomposes.
        controllerUI.setBackCall { keyCode ->
            Timber.tag(tag).d("callBack - %s", keyCode)
            handleControlKey(keyCode)
            handleDirectionKey(keyCode)
        }
        controllerUI.SetControllerShowView()

    }


}
