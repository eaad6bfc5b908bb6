/*
 * Every method forwards to one private BLeDeviceUIManager, so the controller keeps no state of its
 * own. setup hands that manager its context and view model. BleControllerView composes the
 * manager's discovery and retry sheet into the home screen. The connect, switch and event methods
 * pass the selected bean or the reporting device through unchanged.
 */
package com.smart.aurzen.device

import android.content.Context
import androidx.compose.runtime.Composable
import app.device.ControlViewModel
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean

/**
 * The home screen's BLE part: connecting the selected ZIP device (scan for its MAC, then connect),
 * the retry sheet when that fails, and the device state the BLE events bring. It is the same work
 * as the add-device screen's BLeDeviceUIManager, under the names the home screen calls.
 */
class BleController {
    /**
     * Created together with the controller, so each BleController drives its own manager instance.
     */
    private val uiManager = BLeDeviceUIManager()

    fun setup(context: Context, viewModel: ControlViewModel) = uiManager.initialize(context, viewModel)

    @Composable
    fun BleControllerView() = uiManager.SetDiscoveryShowView()

    /** First connect of the selected device. */
    fun connectDevice(bean: ControlDeviceDetailsBean?) = uiManager.goToConnectDeviceClick(bean)

    /** Connect after switching to another device. */
    fun switchConnect(bean: ControlDeviceDetailsBean?) = uiManager.switchConnectDeviceWithDialog(bean)

    /**
     * A successful connect is passed on with the device that now holds the link.
     */
    fun onConnectSuccess(device: BleExtendDevice) = uiManager.onDeviceConnectSuccess(device)

    /** The connect failed: the device is marked not connected and the retry sheet opens. */
    fun onConnectFail(device: BleExtendDevice) = uiManager.onDeviceNotConnected(device)

    /** The link dropped: the device is marked not connected. */
    fun onConnectNot(device: BleExtendDevice) = uiManager.onDeviceConnectFailed(device)

    fun updateBleState(enabled: Boolean) = uiManager.onBleStatusChanged(enabled)

    /** While off (screen paused), connect failures leave the sheet closed. */
    fun setRefreshEnabled(enabled: Boolean) = uiManager.setEnabled(enabled)

    fun stop() = uiManager.stopScan()
}
