/*
 * Holds the discovery sheet's flags and device list as MutableLiveData that start with no value,
 * so observers receive nothing until the first setter runs. Each read-only alias returns the same
 * object as its backing field. A write through any setter therefore reaches observers of either
 * name.
 */
package app.device

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * State of the BLE discovery sheet (BLeDeviceUIManager writes it, BleDeviceDiscoveryUI draws it).
 * The sheet reads the same streams under its own names: dialogVisible is bleEnabled (the sheet is
 * open), isBleEnabled is listening (the phone's Bluetooth is on), isSearching is connecting (a
 * search is under way), isConnected is scanning (no failure to show), deviceList is the found
 * devices and isConnectFail is retry (the failure was a failed connect, not an empty search).
 */
class ControlViewModel : ViewModel() {
    /**
     * Every setter uses setValue, so it must be called on the main thread.
     */
    val bleEnabledLiveData = MutableLiveData<Boolean>()
    val listeningLiveData = MutableLiveData<Boolean>()
    val connectingLiveData = MutableLiveData<Boolean>()
    val scanningLiveData = MutableLiveData<Boolean>()
    /**
     * Replaced whole by setBleDeviceList, which stores the list as given.
     */
    val bleDeviceListLiveData = MutableLiveData<List<DeviceInfo>>()
    val retryLiveData = MutableLiveData<Boolean>()

    /**
     * These getters return the backing LiveData itself, not copies.
     */
    val dialogVisible: LiveData<Boolean> get() = bleEnabledLiveData
    val isBleEnabled: LiveData<Boolean> get() = listeningLiveData
    val isSearching: LiveData<Boolean> get() = connectingLiveData
    val isConnected: LiveData<Boolean> get() = scanningLiveData
    val deviceList: LiveData<List<DeviceInfo>> get() = bleDeviceListLiveData
    val isConnectFail: LiveData<Boolean> get() = retryLiveData

    fun setBleEnabled(enabled: Boolean) {
        bleEnabledLiveData.value = enabled
    }

    /**
     * An alias of setBleEnabled, so opening or closing the sheet also changes bleEnabledLiveData.
     */
    fun setDialogVisible(visible: Boolean) = setBleEnabled(visible)

    fun setListening(listening: Boolean) {
        listeningLiveData.value = listening
    }

    fun setConnecting(connecting: Boolean) {
        connectingLiveData.value = connecting
    }

    fun setScanning(scanning: Boolean) {
        scanningLiveData.value = scanning
    }

    fun setBleDeviceList(list: List<DeviceInfo>) {
        bleDeviceListLiveData.value = list
    }

    fun setRetry(retry: Boolean) {
        retryLiveData.value = retry
    }
}
