/*
 * A thin front over one DeviceUIManager. init gives the manager the context, the view model and
 * the DeviceManager's shared repository, and every other call forwards to it. The controller keeps
 * no state, so the connect, search and timer behaviour all lives in the manager.
 */
package com.smart.aurzen.device

import android.content.Context
import androidx.compose.runtime.Composable
import app.device.DeviceListViewModel
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean

/**
 * The home screen's Wi-Fi side: connecting the selected projector (known address first, else found
 * again by its MAC through NSD / mDNS), its connect dialog and the keys sent over the socket. The
 * work is DeviceUIManager's; this names it the way ControlFragment calls it.
 */
class WifiController {

    /**
     * Owned by this controller; release and stopTimer stop the work that this instance started.
     */
    private val uiManager = DeviceUIManager()

    fun init(context: Context, viewModel: DeviceListViewModel, deviceManager: DeviceManager) {
        // Passing the existing repository, rather than building a new one, keeps the Wi-Fi side on
        // the same device lists and selection as DeviceManager.
        uiManager.init(context, viewModel, deviceManager.repository)
    }

    /** The search / connect-failed sheet. */
    @Composable
    fun WifiControllerView() {
        uiManager.SetDiscoveryShowView()
    }

    /** Connect tapped: the known address is tried first, then the device is searched by MAC. */
    fun connect(bean: ControlDeviceDetailsBean?) = uiManager.goToConnectDeviceWithDialog(bean)

    /** Another device picked in the quick switch. */
    fun switchDevice(bean: ControlDeviceDetailsBean?) = uiManager.switchConnectDeviceWithDialog(bean)

    /** Automatic reconnect (resume, network back), without the sheet. */
    fun connectToWifi(bean: ControlDeviceDetailsBean?) = uiManager.autoConnectDeviceNoDialog(bean)

    /**
     * The key string goes to the manager unchanged, to be sent over the connected socket.
     */
    fun sendKey(key: String) = uiManager.sendCommand(key)

    /** The phone's Wi-Fi is off: the sheet asks to turn it on. */
    fun onWifiUnavailable() = uiManager.showSearchLoading()

    /** Called each time a Wi-Fi device gets connected. */
    fun setOnRefreshListener(listener: () -> Unit) = uiManager.setResultCallback(listener)

    /** While disabled (screen stopped) a failed connect does not open the failure sheet. */
    fun setTimerEnabled(enabled: Boolean) = uiManager.setAutoConnectEnabled(enabled)

    /** Cancels the running search / connect timeout. */
    fun stopTimer() = uiManager.stopTimer()

    /** Stops the network search (NSD and mDNS, multicast lock). */
    fun release() = uiManager.stopDiscovery()
}
