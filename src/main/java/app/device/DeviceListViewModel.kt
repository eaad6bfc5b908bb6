package app.device

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DeviceListViewModel : ViewModel() {

    private val _devices = MutableLiveData<List<DeviceInfo>>()
    private val _busy = MutableLiveData<Boolean>()
    private val _locationOn = MutableLiveData<Boolean>()
    private val _connected = MutableLiveData<Boolean>()
    private val _wifiOn = MutableLiveData<Boolean>()
    private val _powerOn = MutableLiveData<Boolean>()

    private val _dialogShown = mutableStateOf(false)
    private val _progressShown = mutableStateOf(false)

    /**
     * Defaults assume the radios and location are on until told otherwise, with an empty device
     * list.
     */
    init {
        _powerOn.value = true
        _wifiOn.value = true
        _locationOn.value = true
        _busy.value = false
        _connected.value = false
        _devices.value = emptyList()
    }

    val devices: LiveData<List<DeviceInfo>> = _devices
    /**
     * These are exposed as mutable, so observers can write them directly as well as through the
     * setters.
     */
    val powerOn: MutableLiveData<Boolean> = _powerOn
    val wifiOn: MutableLiveData<Boolean> = _wifiOn
    val locationOn: MutableLiveData<Boolean> = _locationOn
    val busy: MutableLiveData<Boolean> = _busy
    val connected: MutableLiveData<Boolean> = _connected
    /**
     * Compose State: reading these during composition recomposes when they change.
     */
    val progressShown: State<Boolean> = _progressShown
    val dialogShown: LiveData<Boolean> get() = _connected

    fun setDevices(list : List<DeviceInfo>) {
        // LiveData.setValue must run on the main thread. Callers on discovery threads have to
        // switch to it first.
        _devices.value = list
    }
    fun setPowerOn(on: Boolean) {
        _powerOn.value = on
    }
    fun setWifiOn(on: Boolean) {
        _wifiOn.value = on
    }
    fun setLocationOn(on: Boolean) {
        _locationOn.value = on
    }
    fun setBusy(busy:Boolean){
        _busy.value = busy
    }
    fun setConnected(connected:Boolean){
        _connected.value = connected
    }
    fun setProgressShown(show:Boolean) {
        _progressShown.value = show
    }
    fun setDialogShown(show:Boolean) {
        _dialogShown.value = show
    }

    // The same streams under the names the discovery sheet (DeviceDiscoveryUI), the add-device
    // screen and the home screen read: connected is the sheet being shown, powerOn the phone's
    // Wi-Fi, busy a search running, locationOn a search not (yet) given up, wifiOn that the last
    // failure was a failed connect (not an empty search).
    val wifiConnected: LiveData<Boolean> get() = _powerOn
    val searchLoading: LiveData<Boolean> get() = _busy
    val discoveryActive: LiveData<Boolean> get() = _locationOn
    val connectFailed: LiveData<Boolean> get() = _wifiOn
    val retryConnect: LiveData<Boolean> get() = _wifiOn

    fun showDialog(show: Boolean) = setConnected(show)

    fun connectFailState(): LiveData<Boolean> = _connected
    fun setNotBleData(show: Boolean) = setConnected(show)
    fun setBleStatus(searching: Boolean) = setBusy(searching)
    fun setBleConnect(active: Boolean) = setLocationOn(active)
    fun setDevLastAddress(list: List<DeviceInfo>) = setDevices(list)
    fun setWifiData(connectFailed: Boolean) = setWifiOn(connectFailed)

    /** The supported-device list was read from the cache / from the server (Compose state). */
    private val _spDataLoaded = mutableStateOf(false)
    private val _netDataLoaded = mutableStateOf(false)
    val spDataLoaded: State<Boolean> = _spDataLoaded
    val netDataLoaded: State<Boolean> = _netDataLoaded

    fun setSpDataLoaded(loaded: Boolean) {
        _spDataLoaded.value = loaded
    }

    fun setNetDataLoaded(loaded: Boolean) {
        _netDataLoaded.value = loaded
    }
}
