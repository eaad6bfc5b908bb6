/*
 * Keeps track of which device is selected on the dashboard and loads the device list, device
 * details and recommended products from DeviceApi, publishing them through LiveData fields and
 * through ControlDeviceViewModel. Server results are stored as Gson JSON in KvStore under fixed
 * keys and read back at startup, so a selection can appear before the server answers. A list
 * reaches the screen through selectDefaultDevice, then showSelectDevice, then syncDeviceState,
 * which copies identity fields from the saved list and hands the bean to the repository. Requests
 * run in coroutines started by launch or launchWithHandler, and repository list setters are
 * switched to Dispatchers.Main. The block at the end maps these operations to the names the
 * screens call.
 */
package app.control

import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.coroutine.launch
import app.coroutine.launchWithHandler
import com.google.gson.reflect.TypeToken
import app.logging.AppLogger
import app.network.ApiClient
import app.network.TokenHelper
import app.state.DeviceState
import app.util.KvStore
import com.google.gson.Gson
import com.smart.aurzen.MainApplication
import com.smart.aurzen.common.base.BaseResult
import com.smart.aurzen.device.ControlDeviceViewModel
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import com.smart.aurzen.modeldata.ControlDeviceListBean
import com.smart.aurzen.modeldata.ControlRecommendListBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.DeviceApi

class ControlViewModel: BaseViewModel() {

    private val logTag = "ControlFragment"

    /**
     * The selection and the saved, search and BLE lists read and written below are held in this
     * object, not in this view model.
     */
    private val deviceRepository: ControlDeviceViewModel = ControlDeviceViewModel.getLazyInstance()

    /**
     * Copies the bean's state onto the first search entry with the same MAC, ignoring case. It
     * then fills the bean's deviceId, thumbnail and productImg from the matching saved entry, so a
     * device found by scanning gets its server identity. Finally it publishes the state and makes
     * the bean the selection. It writes LiveData with .value, so it must run on the main thread;
     * every caller in this class does so.
     */
    fun syncDeviceState(bean: ControlDeviceDetailsBean){

        val searchList = deviceRepository.getSearchDeviceList().value
        if (searchList != null) {
            // Only the first match is updated, and nothing happens when no search entry matches.
            searchList.firstOrNull { it.macAddress?.equals(bean.macAddress, ignoreCase = true) == true }?.let{
                it.devState = bean.devState
            }
        }

        val localList = deviceRepository.getSavedDeviceList().value
        localList?.firstOrNull { it.macAddress?.equals( bean.macAddress, ignoreCase = true ) == true }?.let {
            bean.deviceId = it.deviceId
            bean.thumbnail = it.thumbnail
            bean.productImg = it.productImg
        }


        deviceStatusLiveData.value = bean.devState

        // The selection is set last, so the bean already carries the identity fields copied above
        // when it is set.
        deviceRepository.setSelectDevice(bean)

    }

    /**
     * Model whose recommendations last loaded from the server. The start value "-1" lets the first
     * request for any real model through.
     */
    private var currentModel:String = "-1"
    private val repository: DeviceApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ApiClient.getLazyInstance()
            .createService(DeviceApi::class.java)
    }

    var recommendListLiveData = MutableLiveData<List<ControlRecommendListBean>>()
        private set
    var deviceDetailsLiveData = MutableLiveData<ControlDeviceDetailsBean>()
        private set
    var deviceStatusLiveData = MutableLiveData<DeviceState>()
        private set
    var uploadDoneLiveData = MutableLiveData<Boolean>()
        private set

    /**
     * Raw recommendation JSON read from KvStore. Once it is non-empty, the stored copy is not read
     * again.
     */
    private var recommendJson:String=""

    /**
     * Returns at once if this model's list already loaded. Otherwise it publishes the cached list,
     * but only on the first read, and then asks the server. On success it records the model, posts
     * the fresh list and stores it. A failed request leaves currentModel unchanged, so the next
     * call for the same model tries again.
     */
    fun getRecommendList(model:String) {
        if(model == currentModel) {
            return
        }
        // Any language containing "zh" is sent as "zh-Hans", so "zh-CN" and "zh-TW" both become
        // "zh-Hans". Other values are passed on unchanged.
        var language = MainApplication.AppState.selectedLanguage
        if (language.contains("zh")) {
            language = "zh-Hans"
        }
        launch {
            if (recommendJson.isEmpty()) {
                readCachedRecommendList()?.let { baseResultCache ->
                    if (baseResultCache.isSuccessful) {
                        recommendListLiveData.postValue(baseResultCache.data)
                    }
                }
            }
            // When both the cache and the server succeed, observers receive two posts: the cached
            // list first, then the fresh one.
            val result = repository.getRecommendedProducts(language, model)
            AppLogger.instance.forTag(logTag)
                .info("ControlViewModel ::::getRecommendList:::result:$result")
            if (result.isSuccessful) {
                currentModel = model
                recommendListLiveData.postValue(result.data)
                savaSpRecommendData(result)
            }
        }
    }

    /**
     * Fetches page 0 and, on success, chooses the selected device from it. The loading flag is
     * cleared whatever the outcome. The result is handed to savaSpDeviceList even on failure,
     * which writes it to KvStore only for code "200".
     */
    private suspend fun askDeviceList() {
        val result = repository.getDeviceList(currentPage = 0)
        AppLogger.instance.forTag(logTag).info("ControlViewModel getDeviceList result:$result")
        if (result.isSuccessful) {
            val list = result.data.list
            selectDefaultDevice(list)
        }
        loadingLiveData().postValue(false)
        savaSpDeviceList(result)
    }

    /**
     * Runs on Main and replaces the saved list first. With a non-empty list it selects the entry
     * matching selectMac. When called from selectDefaultDevice, selectMac always comes from that
     * list, so the early return below is not reached on that path. With an empty list it falls
     * back to the first scanned device, or else to a NO_DEVICE placeholder.
     */
    private suspend fun showSelectDevice(selectMac: String, deviceBeanList: List<ControlDeviceDetailsBean>) {
        withContext(Dispatchers.Main) {
            deviceRepository.setLocalDeviceList(deviceBeanList)
            if (deviceBeanList.isNotEmpty()) {
                val bean = deviceBeanList.firstOrNull {
                    it.macAddress?.equals(selectMac, ignoreCase = true) == true
                } ?: return@withContext

                AppLogger.instance.forTag(logTag)
                    .info("showSelectDevice set current : ${bean.deviceName} -- ${bean.macAddress}")
                
                // 初始状态确保为未连接
                bean.devState = DeviceState.DEVICE_NOT_CONNECT
                // Runs after the saved list has been replaced above, so identity fields are copied
                // from the new list.
                syncDeviceState(bean)
                
            } else {
                // 如果列表为空，尝试从搜索列表中取第一个显示
                val searchList = deviceRepository.getSearchDeviceList().value
                AppLogger.instance.forTag(logTag).info("showSelectDevice searchList size:${searchList?.size}")
                if (searchList != null && searchList.isNotEmpty()) {
                    // A scanned device keeps its own state here; it is not reset to not-connected.
                    syncDeviceState(searchList[0])
                } else {
                    deviceRepository.setSelectDevice(ControlDeviceDetailsBean(devState = DeviceState.NO_DEVICE))
                }
            }
        }
    }

    var alertLiveData = MutableLiveData<Boolean>()
        private set
    /**
     * Starts at false, so observers get a value at once. openingLiveData and isDeviceOpen return
     * this same object.
     */
    var busyLiveData = MutableLiveData<Boolean>().apply { value = false }
        private set
    var refreshLiveData = MutableLiveData<Boolean>()
        private set

    /**
     * These three setters write with .value, so they must be called on the main thread.
     */
    fun setAlertFlag(alerted: Boolean) {
        alertLiveData.value = alerted
    }

    fun setBusy(busy: Boolean) {
        busyLiveData.value = busy
    }

    fun setRefreshing(refreshing: Boolean) {
        refreshLiveData.value = refreshing
    }

    /**
     * Shows the last stored list. getDeviceCache does nothing once device JSON is already held in
     * memory.
     */
    fun initSelectDevice(){
        launch {
            getDeviceCache()
        }
    }

    /**
     * Without a valid session no request is made and the loading flag is left as it is.
     */
    fun getHomeDeviceList(){
        if (!TokenHelper.getInstanceHolder().isSessionValid()) {
            return
        }
        launch {
            askDeviceList()
        }

    }

    /**
     * First shows, right away, a list merged from memory: scanned devices, then saved ones. It
     * then replaces that list with the server list merged with scan results. The server list also
     * becomes the saved list.
     */
    fun getManagerDeviceList(){
        if (!TokenHelper.getInstanceHolder().isSessionValid()) {
            return
        }
        mergeLocalDevices()
        launch {
            val result = repository.getDeviceList(currentPage = 0)
            val list = result.data.list
            AppLogger.instance.forTag(logTag)
                .info("getManagerDeviceList getDeviceList size:${list.size}")
            if (result.isSuccessful) {
                list.forEach {
                    // MACs are lowercased here because mergeDeviceLists compares them against
                    // lowercased scan MACs.
                    it.macAddress = it.macAddress.lowercase()
                }
                val bleDeviceList = mergeDeviceLists(list)
                withContext(Dispatchers.Main) {
                    deviceRepository.setLocalDeviceList(list)
                    deviceRepository.setBleDeviceList(bleDeviceList)
                }
            }
            // Also called on failure. savaSpDeviceList keeps any result in memory but writes to
            // KvStore only for code "200".
            savaSpDeviceList(result)
        }

    }

    /**
     * Example: saved [A, B] and scanned [b, C] give [C, A, B]. b is dropped because its lowercased
     * MAC is already saved, and scanned devices go in front. Without a saved list, the BLE list is
     * left untouched.
     */
    private fun mergeLocalDevices() {
        deviceRepository.getSavedDeviceList().value?.let { savedList ->
            val savedMacs = savedList.map { it.macAddress.lowercase() }.toSet()
            val searchList = deviceRepository.getSearchDeviceList().value ?: mutableListOf()
            val uniqueSearchList = searchList.filter { it.macAddress.lowercase() !in savedMacs }
            val merged = mutableListOf<ControlDeviceDetailsBean>().apply {
                addAll(savedList)
                addAll(0, uniqueSearchList)
            }
            deviceRepository.setBleDeviceList(merged)
        }
    }

    /**
     * Only scan MACs are lowercased here. Remote MACs must already be lowercase, as
     * getManagerDeviceList ensures, or duplicates stay in the list.
     */
    private fun mergeDeviceLists(remoteList: List<ControlDeviceDetailsBean>): List<ControlDeviceDetailsBean> {
        val deviceMacs = remoteList.map { it.macAddress }.toSet()
        val searchList = deviceRepository.getSearchDeviceList().value ?: mutableListOf()
        val uniqueSearchList = searchList.filter { it.macAddress.lowercase() !in deviceMacs }
        return mutableListOf<ControlDeviceDetailsBean>().apply {
            addAll(remoteList)
            addAll(0, uniqueSearchList)
        }
    }

    /**
     * Reads storage only while no device JSON is held in memory, so it can select a device at most
     * once from the stored list.
     */
    private suspend fun getDeviceCache() {
        if (deviceRepository.getControlDeviceDataJson().isEmpty()) {
            val cachedResult = readCachedDeviceList()
            if (cachedResult != null && cachedResult.isSuccessful) {
                val list = cachedResult.data.list
                AppLogger.instance.forTag(logTag).info("getDeviceCache :: list size :${list.size}")
                selectDefaultDevice(list)
            }
        }
    }

    /**
     * Lowercases every MAC in place, which changes the beans themselves. The remembered MAC is
     * used if it is in the list; otherwise the first entry is used. Example: remembered "aa", list
     * [bb, aa] selects aa; remembered "cc" selects bb. With an empty list the remembered MAC is
     * passed on, but showSelectDevice ignores it.
     */
    private suspend fun selectDefaultDevice(deviceBeanList: List<ControlDeviceDetailsBean>) {
        deviceBeanList.forEach {
            it.macAddress = it.macAddress.lowercase()
        }
        var selectMac = selectedMac
        if (selectMac.isNotEmpty() && deviceBeanList.isNotEmpty()) {
            val tempBean = deviceBeanList.firstOrNull {
                it.macAddress?.equals(selectMac, ignoreCase = true) == true
            }
            if (tempBean == null) {
                selectMac = deviceBeanList.first().macAddress
            }
        } else if (deviceBeanList.isNotEmpty()) {
            selectMac = deviceBeanList.first().macAddress
        }
        showSelectDevice(selectMac, deviceBeanList)
    }

    /**
     * Sets loading with .value, so it must be called on the main thread. The list is refreshed
     * only when the delete call succeeds and reports isOk. The MAC is then removed from the
     * search, saved and BLE lists, and a new device is chosen if the deleted one was selected.
     * Otherwise the server's error message is posted.
     */
    fun deleteDevice(devId:String,mac:String){
        loadingLiveData().value = true
        launchWithHandler(exceptionHandler()) {
            val resultDel = repository.deleteDevice(deviceId = devId)
            AppLogger.instance.forTag(logTag).info("deleteDevice ---> resultDel = $resultDel")
            if (resultDel.isSuccessful && resultDel.data.isOk) {
                val result = repository.getDeviceList(currentPage = 0)
                val list = result.data.list
                if (result.isSuccessful) {
                    list.forEach {
                        it.macAddress = it.macAddress.lowercase()
                    }
                    withContext(Dispatchers.Main) {
                        // Type 1 also drops the device from the saved list, since the server no
                        // longer holds it.
                        removeLocalDevice(mac, 1)
                        refreshDeviceList(mac, list)
                    }
                } else {
                    AppLogger.instance.forTag(logTag)
                        .error("deleteDevice ::error -- $result")
                }
                savaSpDeviceList(result)
            } else {
                errorLiveData().postValue(resultDel.getErrorMsg())
            }
            loadingLiveData().postValue(false)
        }
    }

    /**
     * Removes the device from local lists only and keeps the saved list. Because it may reselect
     * through syncDeviceState, it must run on the main thread.
     */
    fun removeDeviceByMac(mac: String, currentList: List<ControlDeviceDetailsBean>?) {
        AppLogger.instance.forTag(logTag).info("deleteDevice --> local = $mac")
        removeLocalDevice(mac, 0)
        refreshDeviceList(mac, currentList)
    }

    /**
     * 0 removes the device from the search and BLE lists, 1 also removes it from the saved list,
     * and any other value does nothing.
     */
    private fun removeLocalDevice(mac: String, type: Int) {
        when (type) {
            0 -> {
                deviceRepository.removeSearchDevice(mac)
                deviceRepository.removeBleDevice(mac)
            }
            1 -> {
                deviceRepository.removeSearchDevice(mac)
                deviceRepository.removeLocalDevice(mac)
                deviceRepository.removeBleDevice(mac)
            }
        }
    }

    /**
     * Acts only when the removed MAC is the current selection; an empty MAC never matches. The
     * replacement is the first scanned device, then the first entry of currentList, and otherwise
     * a NO_DEVICE placeholder.
     */
    private fun refreshDeviceList(mac: String, currentList: List<ControlDeviceDetailsBean>?) {
        if (mac.isNotEmpty() && mac.equals(currentMac, ignoreCase = true)) {
            val searchList = deviceRepository.getSearchDeviceList().value
            if (searchList != null && searchList.isNotEmpty()) {
                syncDeviceState(searchList[0])
            } else if (!currentList.isNullOrEmpty()) {
                syncDeviceState(currentList[0])
            } else {
                deviceRepository.setSelectDevice(ControlDeviceDetailsBean(devState = DeviceState.NO_DEVICE))
            }
        }
    }

    /**
     * Serializes the whole result. If it equals the JSON in memory, nothing is done. Otherwise the
     * in-memory copy is replaced for any code, while KvStore is written only for "200". Exceptions
     * are logged and not rethrown.
     */
    private fun savaSpDeviceList(data: BaseResult<ControlDeviceListBean>) {
        try {

            val gson = Gson()
            var dataJson = gson.toJson(data)
            if (deviceRepository.getControlDeviceDataJson() == dataJson) {
                return
            }
            deviceRepository.setControlDeviceDataJson(dataJson)
            if(data.code == "200"){
                val cache = KvStore.instance
                cache.put("SELECT_CONTROL_LIST",dataJson)
            }

        } catch (e: Exception) {

            AppLogger.instance.forTag(logTag).error("savaSpDeviceList exception - ${e.message}")
        }
    }

    /**
     * Reads only while no JSON is held in memory. It returns null when storage is empty, when
     * parsing fails, or when JSON was already loaded.
     */
    private  fun readCachedDeviceList(): BaseResult<ControlDeviceListBean>? {
        if(deviceRepository.getControlDeviceDataJson().isEmpty()) {
            try {
                val json = KvStore.instance.getString("SELECT_CONTROL_LIST", "") ?: ""
                // The stored text is copied into memory before parsing, even when it is empty.
                // Later calls, and getDeviceCache, then skip the read, and savaSpDeviceList skips
                // saving an identical result.
                deviceRepository.setControlDeviceDataJson(json)
                if (json.isNotEmpty()) {
                    AppLogger.instance.forTag(logTag).info("getSpDeviceList :: jsonStr :${json}")
                    val type =
                        object : TypeToken<BaseResult<ControlDeviceListBean>>() {}.type
                    return Gson().fromJson(json, type)
                }
            } catch (e: Exception) {
                AppLogger.instance.forTag(logTag).error("getSpDeviceList exception - ${e.message}")
            }
        }
        return null
    }

    /**
     * Writes to KvStore only for code "200". recommendJson is not updated here, so the in-memory
     * copy stays as it was read.
     */
    private fun savaSpRecommendData(data: BaseResult<List<ControlRecommendListBean>>) {
        try {

            val gson = Gson()
            val dataJson = gson.toJson(data)
            AppLogger.instance.forTag(logTag).info("savaSpRecommendData dataJson - %s", dataJson)
            if(data.code == "200"){
                val cache = KvStore.instance
                cache.put("SP_DEVICE_RECOMMEND",dataJson)
            }

        } catch (e: Exception) {
            AppLogger.instance.forTag(logTag).error("savaSpRecommendData exception - %s", e.message)
        }
    }

    /**
     * Reads storage only while recommendJson is empty and keeps the text it read. It returns null
     * when nothing is stored or parsing fails.
     */
    private  fun readCachedRecommendList(): BaseResult<List<ControlRecommendListBean>>? {
        if(recommendJson.isEmpty()) {
            try {
                val cache = KvStore.instance
                recommendJson = cache.getString("SP_DEVICE_RECOMMEND", "") ?: ""
                if (recommendJson.isNotEmpty()) {
                    AppLogger.instance.forTag(logTag).info("getSpRecommendData :: jsonStr :${recommendJson}")
                    val type =
                        object : TypeToken<BaseResult<List<ControlRecommendListBean>>>() {}.type
                    return Gson().fromJson(recommendJson, type)
                }
            } catch (e: Exception) {
                AppLogger.instance.forTag(logTag).error("getSpRecommendData exception - %s", e.message)
            }
        }
        return null
    }

    /**
     * An empty id publishes the current selection without a request; this write uses .value, so it
     * runs on the calling thread.
     */
    fun getDeviceDetails(devId:String){
        if (devId.isEmpty()) {
            deviceDetailsLiveData.value = deviceRepository.getSelectDeviceBean().value
            return
        }
        loadingLiveData().value = true
        launchWithHandler(exceptionHandler()) {
            requestDeviceDetails(devId)
            loadingLiveData().postValue(false)
        }
    }

    /**
     * Looks up the deviceId for the MAC in page 0 of the list. If the id is missing or empty, the
     * current selection is shown instead. If the list request fails, only the loading flag is
     * cleared.
     */
    fun getDeviceDetailsTwoSteps(mac: String) {
        loadingLiveData().value = true
        launchWithHandler(exceptionHandler()) {
            val result = repository.getDeviceList(currentPage = 0)
            AppLogger.instance.forTag(logTag)
                .info("ControlViewModel getDeviceDetailsTwoSteps result:${result}")
            if (result.isSuccessful) {
                val list = result.data.list
                val deviceDetail =
                    list.firstOrNull {
                        it.macAddress?.equals(mac, ignoreCase = true) == true
                    }
                val deviceId = deviceDetail?.deviceId
                if (deviceId.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        deviceDetailsLiveData.value = deviceRepository.getSelectDeviceBean().value
                    }
                } else {
                    requestDeviceDetails(deviceId)
                }
            }
            loadingLiveData().postValue(false)
        }
    }

    /**
     * Tries the repository's last selected device, then the "SELECT_CURRENT_MAC" value in KvStore.
     * It gives "" rather than null when neither has a MAC.
     */
    val selectedMac: String
        get() {
            var mac = deviceRepository.getLastSelectedDevice()?.macAddress
            if (mac.isNullOrEmpty()) {
                mac = KvStore.instance.getString("SELECT_CURRENT_MAC", "");

                if (mac.isNullOrEmpty()) {
                    mac = ""
                }
            }
            return mac
        }

    /**
     * MAC of the current selection, or "" when nothing is selected; compare selectedMac, which is
     * the remembered choice.
     */
    val currentMac: String
        get() = deviceRepository.getSelectDeviceBean().value?.macAddress ?: ""

    /**
     * Uploads the bean's fields and logs the result only. Unlike uploadDeviceSingleData, it
     * publishes nothing and does not refresh the list.
     */
    fun updateDeviceDetailsContent(bean: ControlDeviceDetailsBean) {
        launchWithHandler(exceptionHandler()) {
            with(bean) {
                val result = repository.uploadDeviceData(
                    modelBuiltin = this.modelBuiltin,
                    deviceModel = this.deviceModel,
                    macAddr = this.macAddress.lowercase(),
                    deviceName = this.deviceName,
                    deviceNickname = this.deviceNickname,
                    sn = this.sn,
                    resolution = this.resolution,
                    deviceOS = this.deviceOs,
                    deviceOSVersion = this.deviceOsVersion,
                    deviceFeatures = this.deviceFeatures,
                    amVersion = this.deviceAmVersion,
                    bssid = this.bssid
                )
                AppLogger.instance.forTag(logTag).warn("setDeviceDetail -result:$result:")
            }
        }
    }

    /**
     * A bean with an empty MAC is only logged. Otherwise the upload is followed by a list refresh.
     */
    fun uploadDeviceSingleData(bean: ControlDeviceDetailsBean) {
        AppLogger.instance.forTag(logTag).info("uploadDeviceSingleData bean $bean")
        if (bean.macAddress.isEmpty()) {
            AppLogger.instance.forTag(logTag).info("uploadDeviceSingleData bean.mac empty")
            return
        }
        launchWithHandler(exceptionHandler()) {
            with(bean) {
                val result = repository.uploadDeviceData(
                    modelBuiltin = modelBuiltin,
                    deviceModel = deviceModel,
                    macAddr = macAddress.lowercase(),
                    deviceName = deviceName,
                    deviceNickname = deviceNickname,
                    sn = sn,
                    resolution = resolution,
                    deviceOS = deviceOs,
                    deviceOSVersion = deviceOsVersion,
                    deviceFeatures = deviceFeatures,
                    amVersion = deviceAmVersion,
                    bssid = bssid
                )
                AppLogger.instance.forTag(logTag)
                    .info("uploadDeviceSingleData launchIO :${macAddress}::result:$result:")
                // Posted after the request returns, whether or not it succeeded.
                uploadDoneLiveData.postValue(true)
                updateDeviceInfo()
            }
        }
    }

    /**
     * On success with a non-empty list, it copies server identity onto the selection and replaces
     * the saved list on Main. An empty list leaves the saved list as it was.
     */
    private suspend fun updateDeviceInfo() {
        val result = repository.getDeviceList(currentPage = 0)
        val list = result.data.list
        AppLogger.instance.forTag(logTag)
            .info("ControlViewModel updateDeviceInfo size = ${list.size} - result:$result")
        if (result.isSuccessful && list.isNotEmpty()) {
            list.forEach {
                it.macAddress = it.macAddress.lowercase()
            }
            withContext(Dispatchers.Main) {
                syncDeviceIdentity(list)
                deviceRepository.setLocalDeviceList(list)
            }
        }
        savaSpDeviceList(result)
    }

    /**
     * Updates the selected bean in place and does not call setSelectDevice again.
     */
    private fun syncDeviceIdentity(list: List<ControlDeviceDetailsBean>) {
        val selectBean = deviceRepository.getSelectDeviceBean().value ?: return
        val tempBean = list.firstOrNull {
            it.macAddress?.equals(selectBean.macAddress, ignoreCase = true) == true
        }
        if (tempBean != null) {
            selectBean.deviceId = tempBean.deviceId
            selectBean.thumbnail = tempBean.thumbnail
            selectBean.productImg = tempBean.productImg
        }
    }

    /**
     * Uses the same "zh-Hans" mapping as getRecommendList. The result is posted, so this can run
     * off the main thread.
     */
    private suspend fun requestDeviceDetails(deviceId: String) {
        var language = MainApplication.AppState.selectedLanguage
        if (language.contains("zh")) {
            language = "zh-Hans"
        }
        val result = repository.getDeviceDetails(deviceID = deviceId, language = language)
        AppLogger.instance.forTag(logTag)
            .info("ControlViewModel::::requestDeviceDetails:::result:$result")
        if (result.isSuccessful) {
            deviceDetailsLiveData.postValue(result.data)
        }
    }

    // -------------------------------------------------------------------------
    // Home dashboard (ControlFragment, ControlFragmentUi) and device screens
    // -------------------------------------------------------------------------
    /** Whether location (GPS) is on; the dashboard shows it as the reason a ZIP is not connected. */
    var gpsLiveData = MutableLiveData<Boolean>()
        private set

    /** True while a power-on attempt runs (DeviceOpenManager sets it through setBusy). */
    val openingLiveData: MutableLiveData<Boolean> get() = busyLiveData

    /** The selected device's state as the dashboard draws it. */
    fun devState(): MutableLiveData<DeviceState> = deviceStatusLiveData

    /**
     * Returns the same object as openingLiveData.
     */
    fun isDeviceOpen(): MutableLiveData<Boolean> = busyLiveData

    fun currentMac(): String = currentMac

    /** The saved devices from the server (the selection follows them). */
    fun loadDevices() = getHomeDeviceList()

    /** The last device list kept on this phone, shown until the server answers. */
    fun loadHistory() = initSelectDevice()

    fun setCurrentDevice(bean: ControlDeviceDetailsBean) = syncDeviceState(bean)

    /** A device just connected: its specification is reported to the server. */
    fun onDeviceConnected(bean: ControlDeviceDetailsBean) = uploadDeviceSingleData(bean)

    /** Bluetooth on/off, read by the dashboard as the ZIP's "Bluetooth off" reason. */
    fun setBleEnabled(enabled: Boolean) = setAlertFlag(enabled)

    /**
     * Writes with .value, so it must be called on the main thread.
     */
    fun setGpsEnabled(enabled: Boolean) {
        gpsLiveData.value = enabled
    }

    /** Emits a click event for ControlFragment.processDevice. */
    fun sendAction(action: String) = onClickEvent(action)

    /**
     * Sends the event through the same channel as sendAction.
     */
    fun trackEvent(event: String) = onClickEvent(event)

    /** 0: the "update the app" prompt, 1: the remote button. */
    fun onDeviceButtonClick(type: Int) = onClickEvent(if (type == 0) "click_device_update" else "click_device_remote")

    /** Power on the selected device, unless a connect is already running. */
    fun onPowerClick(state: DeviceState) {
        // While the device state is connecting, power clicks send no event.
        if (state != DeviceState.DEVICE_CONNECTING) onClickEvent("CLICK_DEVICE_OPEN")
    }

    fun onPowerHelpClick() = onClickEvent("CLICK_DEVICE_OPEN_H5")

    /** Without a device the button adds one, otherwise it connects the selected device. */
    fun onConnectClick(state: DeviceState) =
        onClickEvent(if (state == DeviceState.NO_DEVICE) "click_discovery_device" else "click_connect_device")

    fun onSwitchDeviceClick(state: DeviceState) = onClickEvent("click_show_control_device_list")

    fun onDeviceMenuClick(state: DeviceState) = onClickEvent("click_control_device_list")

    /** Device management: saved and found devices, merged. */
    fun fetchDeviceList() = getManagerDeviceList()

    fun deleteDeviceOnServer(devId: String, mac: String) = deleteDevice(devId, mac)

    /** The device details shown by DeviceDetailsMainUI. */
    val deviceDetails: MutableLiveData<ControlDeviceDetailsBean> get() = deviceDetailsLiveData
}
