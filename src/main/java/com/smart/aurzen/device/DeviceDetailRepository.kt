/*
 * Keeps device-control state in one process-wide object: observable holders for search results,
 * saved devices, the BLE list, the selected and current device, busy and loading flags and view
 * status, plus plain fields for the control state, BLE device, deleted device and a cached JSON
 * string. Search results enter through handleSearchResult, which matches entries by lowercased
 * MAC, updates or prepends them and pushes the current device. handleSelectDevice then marks the
 * other results as not connected, publishes the selection if the device is known and stores its
 * MAC through saveCurrentDeviceToSp. Many members expose the same holders under second names, so a
 * write through one name is seen through the other.
 */
package com.smart.aurzen.device

import android.app.Activity
import app.base.StateLiveData
import app.device.DeviceInfo
import app.device.DeviceViewStatus
import app.logging.AppLogger
import app.network.TokenHelper
import app.state.DeviceState
import app.util.KvStore
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean

/** The name most callers give this repository. */
typealias ControlDeviceViewModel = DeviceDetailRepository

/**
 * Singleton repository that holds both search-related state
 * and connect-related / broadcast-related state.
 */
class DeviceDetailRepository private constructor() {

    companion object {
        /**
         * The synchronized lazy delegate creates the single instance on first access from any
         * thread; every later access returns that same object.
         */
        val instance: DeviceDetailRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceDetailRepository()
        }

        fun getLazyInstance(): DeviceDetailRepository = instance

        /**
         * The property above already compiles to a getInstance() getter on the JVM, so this
         * function needs another JVM name to avoid a signature clash; it returns the same
         * instance.
         */
        @JvmName("sharedInstance")
        fun getInstance(): DeviceDetailRepository = instance
    }

    // -------------------------------------------------------------------------
    // LiveData: Search-related
    // -------------------------------------------------------------------------
    @get:JvmName("searchListStream") val searchListLiveData = StateLiveData<MutableList<ControlDeviceDetailsBean>>()
    /**
     * The JvmName on the property getter avoids a clash with this explicit getter, which returns
     * the same holder.
     */
    fun getSearchListLiveData() = searchListLiveData

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private var isSearching: Boolean = false
    fun setIsSearching(searching:Boolean) {
        this.isSearching=searching
    }
    fun getIsSearching(): Boolean = isSearching



    @get:JvmName("savedDevicesStream") val savedDevicesLiveData = StateLiveData<List<ControlDeviceDetailsBean>>()
    fun getSavedDevicesLiveData() = savedDevicesLiveData

    @get:JvmName("selectedDeviceStream") val selectedDeviceLiveData = StateLiveData<ControlDeviceDetailsBean>()
    fun getSelectedDeviceLiveData() = selectedDeviceLiveData

    @get:JvmName("bleDeviceListStream") val bleDeviceListLiveData = StateLiveData<List<ControlDeviceDetailsBean>>()
    fun getBleDeviceListLiveData() = bleDeviceListLiveData

    private var cachedJson: String = ""
    // -------------------------------------------------------------------------
    // LiveData: Connect / Broadcast-related
    // -------------------------------------------------------------------------
    private val currentDeviceLiveData = StateLiveData<ControlDeviceDetailsBean>()
    fun getCurrentDeviceLiveData() = currentDeviceLiveData

    private var controlState: DeviceInfo? = null
    fun setControlState(state: DeviceInfo?) {
        controlState = state
    }
    fun getControlState():DeviceInfo? = controlState


    // BLE device
    @get:JvmName("bleDeviceValue") @set:JvmName("bleDeviceValue") var bleDevice: BleExtendDevice? = null
    fun setBleDevice(device: BleExtendDevice?) {
        bleDevice = device
    }
    fun getBleDevice() = bleDevice

    // Busy status
    private val busyLiveData = StateLiveData<Boolean>()
    fun getBusyLiveData(): StateLiveData<Boolean> = busyLiveData
    fun setBusy(busy: Boolean) {
        busyLiveData.value = busy
    }

    // ViewStatus
    private val viewStatusLiveData = StateLiveData<DeviceViewStatus>()
    fun getViewStatusLiveData(): StateLiveData<DeviceViewStatus> = viewStatusLiveData
    fun setViewStatus(viewStatus: DeviceViewStatus) {
        viewStatusLiveData.value = viewStatus
    }

    // Retained activities
    @get:JvmName("activityStream") val activities = mutableListOf<Activity>()
    fun getActivities(): List<Activity> = activities

    // Loading flag
    private val loadingLiveData = StateLiveData<Boolean>()
    fun getLoadingLiveData(): StateLiveData<Boolean> = loadingLiveData
    fun setLoading(loading: Boolean) {
        loadingLiveData.value = loading
    }

    /**
     * Set only in handleSelectDevice, for a known device with a non-empty MAC;
     * saveCurrentDeviceToSp reads its MAC.
     */
    private var lastSelectedDevice : ControlDeviceDetailsBean? = null
    fun getLastSelectedDevice() = lastSelectedDevice

    private var deletedDevice : ControlDeviceDetailsBean? = null
    fun getDeletedDevice() = deletedDevice
    fun setDeletedDevice(deleteData: ControlDeviceDetailsBean) {
        deletedDevice = deleteData
    }

    /**
     * MAC last written to KvStore, kept in memory only, so selecting the same device again skips
     * the write; it starts empty in each process.
     */
    private var savedMacAddress : String = ""
    // -------------------------------------------------------------------------
    // Functions to handle search logic
    // -------------------------------------------------------------------------
    fun setCachedJson(jsonStr: String) {
        cachedJson = jsonStr
    }
    fun getCachedJson(): String = cachedJson

    /**
     * Adds or updates one search result, keyed by MAC, and makes it the current device when its
     * MAC is non-empty.
     */
    fun handleSearchResult(dataBean: ControlDeviceDetailsBean) {
        // 1. If no valid token, skip storing search data
        if (!TokenHelper.instance.isSessionValid()) {
            AppLogger.tag("ControlFragment").info("setSearchListData cleanLiveData()")
            // Without a valid session the result is dropped and every holder is reset, not only
            // the search list.
            clearAllLiveData()
            return
        }

        // Ensure MAC is lowercase
        dataBean.macAddress = dataBean.macAddress.lowercase()

        AppLogger.tag("ControlFragment").debug("setSearchListData dataBean::$dataBean")

        // Once a list exists, the same list object is changed in place and then assigned back to
        // the holder.
        val currentList = searchListLiveData.value ?: mutableListOf()
        // Matching ignores case, though the incoming MAC was just lowercased and entries added
        // here are lowercase too.
        val foundIndex = currentList.indexOfFirst { it.macAddress.equals(dataBean.macAddress, true) }
        if (foundIndex != -1) {
            AppLogger.tag("ControlFragment").debug("setSearchListData has foundItem")
            // The state is copied onto the old entry first, so it survives when replaceSearchItem
            // keeps that entry because the new one has no name.
            currentList[foundIndex].devState = dataBean.devState
            replaceSearchItem(dataBean, currentList, foundIndex)
            searchListLiveData.value = currentList
        } else {
            AppLogger.tag("ControlFragment").debug("setSearchListData no foundItem ")
            // Newest device first: a list [A, B] plus new C becomes [C, A, B].
            currentList.add(0, dataBean) // Add to top of the list
            searchListLiveData.value = currentList
            updateCurrentDevice(dataBean )
        }
    }



    /**
     * Selects a device, publishing it only if it is known, then persists the last selected MAC.
     */
    fun handleSelectDevice(bean: ControlDeviceDetailsBean) {
        AppLogger.tag("ControlFragment").debug("setSelectDeviceData status:${bean.devState} :$bean")
        // When the selection changes, mark the other search results as not connected
        val mac = selectedDeviceLiveData.value?.macAddress
        // With nothing selected yet, mac is null and equals returns false, so every other search
        // result is still marked not connected.
        if(!bean.macAddress.equals(mac, true)){
            val searchCurrent = searchListLiveData.value
            if (searchCurrent != null) {
                val deviceLists =  searchCurrent.filter { it -> !it.macAddress.equals(bean.macAddress, true) }
                // The beans are changed in place; the search holder is not reassigned.
                deviceLists.forEach { it.devState = DeviceState.DEVICE_NOT_CONNECT}
            }
        }


        AppLogger.tag("ControlFragment").debug("getIsExists(bean):${isDeviceExists(bean)}")

        // An unknown device is not published, but saveCurrentDeviceToSp below still runs with the
        // previous lastSelectedDevice.
        if (isDeviceExists(bean)) {
            selectedDeviceLiveData.value = bean
            // An empty-MAC bean passes isDeviceExists and is published, but does not replace
            // lastSelectedDevice.
            if (bean.macAddress.isNotEmpty()){

                lastSelectedDevice = bean
             }
        }
        saveCurrentDeviceToSp()
    }

    /**
     * Returns true for an empty MAC, otherwise true when the search list or the saved list holds a
     * case-insensitive MAC match; bleDeviceListLiveData is not checked.
     */
    fun isDeviceExists(bean: ControlDeviceDetailsBean): Boolean{
        if (bean.macAddress.isEmpty()) return true
        val isExistInSearch = searchListLiveData.value?.firstOrNull { it.macAddress.equals(bean.macAddress, true) }
        val isExistInBle = savedDevicesLiveData.value?.firstOrNull { it.macAddress.equals(bean.macAddress, true) }
        return !(isExistInSearch == null && isExistInBle == null)
    }

    fun setBleDeviceList(data: List<ControlDeviceDetailsBean>) {
        bleDeviceListLiveData.value = data
    }

    fun setSavedDevices(data: List<ControlDeviceDetailsBean>) {
        savedDevicesLiveData.value = data
    }

    /**
     * A nameless incoming bean keeps the existing entry, whose state the caller already updated; a
     * named one replaces it. Either way, the entry now at foundIndex becomes the current device.
     */
    fun replaceSearchItem(
        bean: ControlDeviceDetailsBean,
        currentList: MutableList<ControlDeviceDetailsBean>,
        foundIndex: Int
    ) {
        if (bean.deviceName.isEmpty()) {

            updateCurrentDevice(currentList[foundIndex])
        } else {
            // Replace it in the list
            currentList[foundIndex] = bean
            updateCurrentDevice(currentList[foundIndex])
        }
    }

    fun clearAllLiveData() {
        searchListLiveData.value = mutableListOf()
        savedDevicesLiveData.value = mutableListOf()
        // Placeholder beans with NO_DEVICE take the place of the devices. The BLE list,
        // lastSelectedDevice and savedMacAddress are left as they are.
        currentDeviceLiveData.value = ControlDeviceDetailsBean(devState = DeviceState.NO_DEVICE)
        selectedDeviceLiveData.value = ControlDeviceDetailsBean(devState = DeviceState.NO_DEVICE)

        viewStatusLiveData.value = DeviceViewStatus("ConnectNOT")
    }
    fun removeSavedDevice(mac: String){
        val savedList = savedDevicesLiveData.value
        // Builds a new list; when the holder has no value yet, the result is null and null is
        // assigned.
        val new = savedList?.filter { it -> !it.macAddress.equals(mac, true) }?.toMutableList()
        savedDevicesLiveData.value = new
    }
    fun removeBleDevice(mac: String){
        val bleList = bleDeviceListLiveData.value
        val new = bleList?.filter { it -> !it.macAddress.equals(mac, true) }?.toMutableList()
        bleDeviceListLiveData.value = new
    }

    fun removeSearchDevice(mac: String){
        val searchList = searchListLiveData.value
        // Removes entries in place; the holder is not reassigned.
        searchList?.removeAll {
            it.macAddress.equals(mac, true)
        }
    }

    /**
     * An empty MAC is ignored, so the previous current device stays.
     */
    fun updateCurrentDevice(bean: ControlDeviceDetailsBean) {
        if (bean.macAddress.isEmpty()) {
            return
        }
        currentDeviceLiveData.value = bean
    }

    /**
     * Merges search results and saved devices into a single list,
     * ensuring that search devices take priority (and aren't duplicated by saved devices).
     * @return The merged list of devices or null if both sources are empty
     */
    fun getMergedDeviceList(): List<ControlDeviceDetailsBean>? {
        val currentSearchResults = searchListLiveData.value ?: mutableListOf()
        val cachedDevices = savedDevicesLiveData.value ?: mutableListOf()
        if (currentSearchResults.isEmpty() && cachedDevices.isEmpty()) return null

        val finalDeviceList = mutableListOf<ControlDeviceDetailsBean>()
        // Matching here is exact and case-sensitive, unlike the other lookups. Example: search
        // [a1] and saved [a1, b2] give [a1, b2].
        val macAddressesFromSearch = currentSearchResults.map { it.macAddress }.toSet()
        val filteredSavedDevices = cachedDevices.filter { !macAddressesFromSearch.contains(it.macAddress) }
        finalDeviceList.addAll(currentSearchResults)
        finalDeviceList.addAll(filteredSavedDevices)
        return finalDeviceList
    }



    fun saveCurrentDeviceToSp() {

        val mac = lastSelectedDevice?.macAddress

        // This amounts to savedMacAddress != mac. Example: saved "x", selection "x" writes
        // nothing; selection "y" stores and writes "y"; a null or empty MAC is never written.
        if (savedMacAddress.isEmpty() ||
            savedMacAddress.isNotEmpty() && savedMacAddress != mac) {
            if (!mac.isNullOrEmpty()) {
                savedMacAddress = mac
                AppLogger.tag("ControlFragment").debug("saveCurrentDeviceToSp mac 》》》 $mac")
                KvStore.put("SELECT_CURRENT_MAC", mac)
            }
        }
    }

    // -------------------------------------------------------------------------
    // The same state under the names the screens and view models use
    // -------------------------------------------------------------------------
    fun getSearchDeviceList() = searchListLiveData
    fun getSavedDeviceList() = savedDevicesLiveData
    fun getSelectDeviceBean() = selectedDeviceLiveData
    /**
     * Runs the full handleSelectDevice logic, including the KvStore write.
     */
    fun setSelectDevice(bean: ControlDeviceDetailsBean) = handleSelectDevice(bean)
    fun setLocalDeviceList(data: List<ControlDeviceDetailsBean>) = setSavedDevices(data)
    fun removeLocalDevice(mac: String) = removeSavedDevice(mac)
    fun getControlDeviceDataJson(): String = cachedJson
    fun setControlDeviceDataJson(jsonStr: String) = setCachedJson(jsonStr)
    fun getCurrentDevice() = currentDeviceLiveData
    /**
     * The JvmName avoids a clash with the explicit getCurrentDevice() above; both return the same
     * holder.
     */
    @get:JvmName("currentDeviceStream") val currentDevice get() = currentDeviceLiveData
    /** The list the device-management screen shows: search results first, then saved devices. */
    val deviceList get() = bleDeviceListLiveData
    /** The BLE / connection status events. */
    fun getBleStatus() = viewStatusLiveData
    /**
     * Unlike getActivities, this returns the list as mutable, so callers can add or remove
     * activities in the shared list.
     */
    fun getActivityList(): MutableList<Activity> = activities
    /** True while the BLE remote has lost its device (set with setLoading). */
    fun getPopupLiveData() = loadingLiveData

    /**
     * Set after the remote powered the device off: the next automatic reconnect is skipped once
     * (ControlFragment reads it through DeviceManager.isSkipAutoConnect, then clears it).
     */
    private var poweredOff: Boolean = false
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    fun setPoweredOff(off: Boolean) {
        poweredOff = off
    }
    fun isPoweredOff(): Boolean = poweredOff
}
