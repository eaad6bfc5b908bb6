/*
 * One process-wide instance that gives DeviceDetailRepository's LiveData the home screen's names
 * and forwards selections and updates to it. All device state stays in the repository, so every
 * caller shares it. Its own work is reload, which fetches the saved devices on an IO coroutine,
 * lower-cases their MACs and hands the list to the repository on the main thread.
 */
package com.smart.aurzen.device

import app.device.DeviceInfo
import app.logging.AppLogger
import app.network.ApiClient
import app.network.TokenHelper
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.DeviceApi

/**
 * The home screen's view of the device repository: the selected and the current device, the saved
 * and the found lists, connect failures and BLE events, and the one-shot "skip the next
 * auto-connect" flag the Wi-Fi remote sets after powering the device off.
 */
class DeviceManager private constructor() {

    /**
     * The shared repository. WifiController passes it to its UI manager, so the Wi-Fi side sees
     * the same device data.
     */
    val repository: DeviceDetailRepository = DeviceDetailRepository.instance

    /** Set by the home screen (off while it manages reloads itself). */
    private var autoRefresh = true

    /** The device the last search or connect reported (its state is the connection state). */
    fun currentDevice() = repository.getCurrentDeviceLiveData()

    /** The device the home screen shows. */
    fun selectedDevice() = repository.getSelectedDeviceLiveData()

    /** True after a Wi-Fi connect attempt failed, false after one succeeded. */
    fun connectFail() = repository.getBusyLiveData()

    fun bleViewStatus() = repository.getViewStatusLiveData()

    /** The devices saved on the server. */
    fun deviceList() = repository.getSavedDevicesLiveData()

    /** The devices found on this phone (network search or BLE scan). */
    fun historyList() = repository.getSearchListLiveData()

    fun selectDevice(bean: ControlDeviceDetailsBean) = repository.handleSelectDevice(bean)

    /** Stores a changed device (e.g. its state) as a search result, which also makes it current. */
    fun updateDevice(bean: ControlDeviceDetailsBean) = repository.handleSearchResult(bean)

    /** The device the Wi-Fi socket was last connected to, or null. */
    fun connectedDevice(): DeviceInfo? = repository.getControlState()

    fun isSkipAutoConnect(): Boolean = repository.isPoweredOff()

    fun setSkipAutoConnect(skip: Boolean) = repository.setPoweredOff(skip)

    fun setAutoRefresh(enabled: Boolean) {
        autoRefresh = enabled
    }

    /** Fetches the saved devices from the server again (only with a session). */
    fun reload() {
        // Without a session nothing is requested, and the saved list keeps its previous value.
        if (!TokenHelper.getInstance().isSessionValid()) {
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = ApiClient.createService(DeviceApi::class.java)
                val result = api.getDeviceList(currentPage = 0)
                val list = result.data?.list
                // Only a successful result with a list replaces the saved devices, even when that
                // list is empty; anything else leaves them as they were.
                if (result.isSuccessful() && list != null) {
                    // MACs are stored lower-case, so "AA:1B" becomes "aa:1b"; code that matches
                    // devices by these MACs must compare lower-case values.
                    list.forEach { it.macAddress = it.macAddress.lowercase() }
                    // The repository is updated on the main thread, where LiveData observers run.
                    withContext(Dispatchers.Main) {
                        repository.setSavedDevices(list)
                    }
                }
            } catch (e: Exception) {
                // Network and parse errors are only logged, and the saved list stays as it was.
                AppLogger.tag("ControlFragment").error("DeviceManager reload failed: %s", e.message)
            }
        }
    }

    companion object {
        private val INSTANCE = DeviceManager()

        fun getInstance(): DeviceManager = INSTANCE
    }
}
