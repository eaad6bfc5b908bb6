/*
 * Drives discovery of devices on the local network and connection to them, and mirrors each result
 * into a DeviceListViewModel and a DeviceDetailRepository. The Compose entry points watch network
 * connectivity and show the discovery view, whose dialog actions start a search, pick a found
 * device or retry one. A connect attempt tries each advertised IP over TCP through the shared
 * socket singleton. When a known device must be found again, a discovery callback puts matches on
 * a blocking queue that an IO coroutine drains. One ConnectTimeoutTimer at a time bounds either a
 * search or a connect, and init must run first because the view model, repository and network
 * monitor are lateinit.
 */
package com.smart.aurzen.device

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import androidx.compose.runtime.*
import androidx.core.app.ActivityOptionsCompat
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import com.smart.aurzen.activity.WebViewActivity
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import app.device.DeviceDiscoveryUI
import app.device.DeviceInfo
import app.device.DeviceListViewModel
import app.device.DeviceNsdManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.NetworkMonitor
import app.state.DeviceState
import timber.log.Timber
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Holds mutable connection state (current device, found list, pending bean, timer) that is shared
 * between main-thread callers and IO coroutines; only currentItem and foundDevices are marked
 * volatile.
 */
class DeviceUIManager {

    /**
     * updateDeviceState runs this for every DEVICE_CONNECTED report, before the repository sees
     * the bean; until setResultCallback is called it does nothing.
     */
    private var resultCallback: () -> Unit = {}

    /* ---------- 成员 ---------- */
    private lateinit var viewModel: DeviceListViewModel
    /**
     * Takes every state change as a bean, stores the controlled device, and supplies the merged
     * list that discoveryDevices filters against.
     */
    private lateinit var deviceSearch: DeviceDetailRepository
    /**
     * Used only to start the web view; because it stays null before init, openWebViewCheckMore
     * does nothing until then.
     */
    private var context: Context? = null

    /**
     * The search flow and the reconnect-by-MAC flow share this discovery source; each one installs
     * its own callback with setCallBack before calling restartDiscovery.
     */
    private val deviceFinder = DeviceNsdManager()
    private val discoveryView = DeviceDiscoveryUI()
    /**
     * A single connector instance serves every TCP attempt, key events and socket closing.
     */
    private val deviceCommander = DeviceSocketConnect.getInstance()
    private lateinit var networkMonitor: NetworkMonitor

    /**
     * Set by discoveryDevices; results that arrive within 2000 ms of it are held back in
     * foundDevicesToUIThread.
     */
    private var lastSearchTime = 0L
    /**
     * When false, deviceConnectFail leaves the view model and the repository untouched.
     */
    private var autoConnectEnabled = true
    /**
     * The device that was last chosen or connected, written from both the main thread and IO
     * coroutines; after a successful connect it holds a copy narrowed to the one IP that worked.
     */
    @Volatile
    private var currentItem: DeviceInfo? = null
    /**
     * The latest discovery result after filtering against the repository's merged list; the
     * "confirm" action indexes into it with the dialog's selection.
     */
    @Volatile
    private var foundDevices: List<DeviceInfo> = emptyList()
    /**
     * Set by the goTo and switch calls; its MAC is compared with currentItem, ignoring case, to
     * choose between retrying known IPs and searching by MAC.
     */
    private var pendingBean: ControlDeviceDetailsBean? = null

    // ===== CountDownTimer =====
    private var timeoutTimer: ConnectTimeoutTimer? = null

    /* ===== 对外 API ===== */
    fun init(context: Context, viewModel: DeviceListViewModel, deviceSearch: DeviceDetailRepository) {
        // These assignments must happen before any Compose entry point or connect call, or the
        // lateinit fields throw UninitializedPropertyAccessException.
        this.viewModel = viewModel
        this.deviceSearch = deviceSearch
        networkMonitor = NetworkMonitor(context)
        // Gives the discovery source its context before any restartDiscovery call.
        deviceFinder.attach(context)
        this.context = context
    }

    fun setAutoConnectEnabled(enabled: Boolean) {
        autoConnectEnabled = enabled
    }

    /** Cancels the running search / connect timeout. */
    fun stopTimer() = cancelTimeoutTimer()

    /**
     * A null bean is ignored. Otherwise the bean becomes pendingBean, so
     * goToManualConnectDeviceWithDialog can compare its MAC with currentItem.
     */
    fun goToConnectDeviceWithDialog(bean: ControlDeviceDetailsBean?) {
        Timber.tag("ControlFragment").d("goToConnectDeviceWithDialog mac %s", bean?.macAddress)
        bean?.let {
            pendingBean = it
            goToManualConnectDeviceWithDialog()
        }
    }

    /**
     * Unlike goToConnectDeviceWithDialog, this skips the currentItem comparison and always marks
     * the bean as connecting and searches for its MAC.
     */
    fun switchConnectDeviceWithDialog(bean: ControlDeviceDetailsBean?) {
        Timber.tag("ControlFragment").d("switchConnectDeviceWithDialog -- %s", bean?.macAddress)
        bean?.let {
            pendingBean = it
            goToConnectDataBean(it)
        }
    }

    /**
     * Each call replaces the previous callback, so only the latest one runs on DEVICE_CONNECTED.
     */
    fun setResultCallback(callback: () -> Unit) {
        resultCallback = callback
    }

    /* ---------- Compose 入口 ---------- */
    @Composable
    fun SetDiscoveryShowView() {
        // Both parts run in the same composition: the first reacts to connectivity, and the second
        // draws the dialog and registers its actions.
        SetDiscoveryShowViewFirst()
        SetDiscoveryShowViewSecond()
    }

    @Composable
    fun SetDiscoveryShowViewFirst() {
        // collectAsState starts at false, so the first composition takes the off branch until the
        // flow emits true.
        val isWifiOn by networkMonitor.connectionFlow.collectAsState(false)

        if (isWifiOn) {
            // This runs on every recomposition while the network is up, not once per change.
            viewModel.setPowerOn(true)

            if (viewModel.connected.value == true) {
                Timber.tag("ControlFragment").d("SetDiscoveryShowView wifi auto search find")
                syncViewModelState()
            }
        } else {
            // The timer is cancelled only when connected is false; true or null leaves a running
            // search or connect timeout alone.
            if (viewModel.connected.value == false) {
                Timber.tag("ControlFragment").d("SetDiscoveryShowView wifi close stop")
                cancelTimeoutTimer()
            }
            viewModel.setPowerOn(false)
        }
    }

    /**
     * Pushes each non-null LiveData value back through its setter; null values are skipped, so
     * nothing is cleared.
     */
    private fun syncViewModelState() {
        // 把 viewModel LiveData 的最新值同步进 ViewModel
        viewModel.connected.value?.let { viewModel.setConnected(it) }
        viewModel.busy.value?.let { viewModel.setBusy(it) }
        viewModel.locationOn.value?.let { viewModel.setLocationOn(it) }
        viewModel.devices.value?.let { viewModel.setDevices(it) }
    }

    @Composable
    fun SetDiscoveryShowViewSecond() {
        discoveryView.showDiscoveryView(viewModel)
        // Runs on each recomposition, installing the same dialog handler again.
        registerDialogActions()
    }

    /* ---------- 与设备交互 ---------- */
    fun sendCommand(command: String) {
        // Passes the command string to the socket connector unchanged.
        deviceCommander.sendKeyEvent(command)
    }

    private fun registerDialogActions() {
        // Dispatches on string tokens from the dialog; any other token is ignored.
        discoveryView.setCallBack { item ->
            when (item) {
                "confirm" -> {
                    // connected is set to false first, then the device at the dialog's selected
                    // index in foundDevices is connected.
                    viewModel.setConnected(false)
                    confirmConnectDevice(foundDevices) }
                "confirm_retry" -> {
                    Timber.tag("ControlFragment").i("confirm retry")
                    // When retryConnect is true, the controlled device is reloaded from the
                    // repository and retried; otherwise a new search starts.
                    if (viewModel.retryConnect.value == true) {
                        currentItem = deviceSearch.getControlState()
                        viewModel.setConnected(false)
                        goToConnectCurrentDevice()
                    } else {
                        Timber.tag("ControlFragment").i("confirm retry search to find")
                        restartSearch()
                    }
                }

                "check_more" -> openWebViewCheckMore()
            }
        }
    }

    private fun confirmConnectDevice(list: List<DeviceInfo>) {
        val index = discoveryView.getSelectedIndex()
        Timber.tag("ControlFragment").d("confirmConnectDevice list = $list")
        Timber.tag("ControlFragment").d("confirmConnectDevice index =  $index")
        // The timer and discovery stop before the index check, so an out-of-range selection still
        // ends the search. For example, a list of 2 with index 2 returns with nothing connected.
        cancelTimeoutTimer()
        stopDiscovery()
        if (index >= list.size) return
        val deviceItem = list[index]
        // A device without IPs or port is dropped without any state report.
        if (deviceItem.ipAddresses == null || deviceItem.port == null) return
        Timber.tag("ControlFragment").d("confirmConnectDevice deviceItem = :  $deviceItem")
        currentItem = deviceItem
        // The repository gets the choice and a CONNECTING state before any socket work starts.
        deviceSearch.setControlState(deviceItem)
        updateDeviceState(deviceItem, DeviceState.DEVICE_CONNECTING)

        // On an IO coroutine, each IP is tried in turn, and the flag is checked after each call.
        // The first IP whose callback reports "success" is reported at once with that IP.
        CoroutineScope(Dispatchers.IO).launch {
            val ips = deviceItem.ipAddresses ?: return@launch
            var success = false
            for (itemIp in ips) {
                deviceCommander.establishTcpConnection(itemIp, deviceItem.port!!) { result ->
                    Timber.tag("ControlFragment")
                        .d("confirmConnectDevice success is: Ok？%s %s %s", result, deviceItem.macAddress, itemIp)
                    if (result == "success") {
                        success = true
                        connectDeviceConfirmResult("success", deviceItem, itemIp)
                    }
                }

                if (success) {
                    break
                }
            }
            // A single "fail" is reported for the whole device when no IP set the flag.
            if (!success) {
                connectDeviceConfirmResult("fail", deviceItem)
            }
        }
    }

    /**
     * Moves to the main thread. On "success" with an IP, currentItem and the repository get a copy
     * that holds only that IP; results other than "success" or "fail" do nothing.
     */
    private fun connectDeviceConfirmResult(result: String, device: DeviceInfo, socketIp: String? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                if (result == "success") {
                    if (socketIp != null) {
                        currentItem = device.copy(ipAddresses = listOf(socketIp))
                        deviceSearch.setControlState(currentItem)
                    }

                    // The state is reported with the device passed in, which still lists all its
                    // IPs, while currentItem keeps the narrowed copy.
                    updateDeviceState(device, DeviceState.DEVICE_CONNECTED)
                    deviceConnectSuccess()
                } else if (result == "fail") {
                    updateDeviceState(device, DeviceState.DEVICE_NOT_CONNECT)
                    deviceConnectFail()
                }
            }
        }
    }

    /**
     * Runs only when auto-connect is enabled. It empties the device list and sets connected,
     * wifiOn and repository busy to true, and busy and locationOn to false.
     */
    private fun deviceConnectFail() {
        Timber.tag("ControlFragment").w("deviceConnectFail -- $autoConnectEnabled")
        if (autoConnectEnabled) {
            viewModel.setConnected(true)
            viewModel.setBusy(false)
            viewModel.setLocationOn(false)
            viewModel.setDevices(emptyList())
            viewModel.setWifiOn(true)
            deviceSearch.setBusy(true)
        }
    }

    /**
     * Runs without checking autoConnectEnabled; it clears busy in both the view model and the
     * repository.
     */
    private fun deviceConnectSuccess() {
        Timber.tag("ControlFragment").d("wifi deviceConnectSuccess")
        viewModel.setConnected(false)
        viewModel.setBusy(false)
        viewModel.setLocationOn(true)
        deviceSearch.setBusy(false)
    }

    /**
     * Acts only when the search found nothing and connected is still true; with at least one found
     * device, the timeout leaves the list shown.
     */
    private fun deviceFoundFail() {
        Timber.tag("ControlFragment").e("超时 deviceFoundFail 设备数： " + foundDevices.size)
        if (foundDevices.isEmpty()) {
            if (viewModel.connected.value == true) {
                viewModel.setConnected(true)
                viewModel.setBusy(false)
                viewModel.setLocationOn(false)
                viewModel.setDevices(emptyList())
                viewModel.setWifiOn(false)
            }
        }
    }

    private fun discoveryDevices() {
        // Resets the start time and the result list before the callback is installed, so the 2000
        // ms hold counts from this search.
        lastSearchTime = System.currentTimeMillis()
        foundDevices = emptyList()
        // The merged list is read once and captured by the callback, so changes in the repository
        // take effect only at the next search.
        val deviceSelectedSet: List<ControlDeviceDetailsBean>? = deviceSearch.getMergedDeviceList()
        Timber.tag("ControlFragment").d("discoveryDevices deviceSelectedSet %s " + deviceSelectedSet?.size)

        deviceFinder.setCallBack { list ->
            Timber.tag("ControlFragment").d("discoveryDevices noFilter list %s " + list.size)
            Timber.tag("ControlFragment").d("discoveryDevices noFilter list %s " + list);
            // An empty merged list keeps every result. A null list goes to the filter, where
            // forEach on null does nothing, so every result is kept there too. For example, with a
            // merged list of AA:BB and results aa:bb and cc:dd, only cc:dd remains, because MACs
            // compare ignoring case.
            if (deviceSelectedSet != null && deviceSelectedSet.isEmpty()) {
                foundDevices = list
            } else {
                val temp = mutableListOf<DeviceInfo>()
                for (deviceItem in list) {
                    // hasSimilar starts true and turns false when any merged entry has the same
                    // MAC; only entries left true are kept.
                    var hasSimilar = true
                    deviceSelectedSet?.forEach { previous ->
                        if (deviceItem.macAddress.equals(previous.macAddress, true)) {
                            Timber.tag("ControlFragment").d("discoveryDevices previous have item ip " + previous.macAddress)
                            hasSimilar = false
                        }
                    }
                    if (hasSimilar) {
                        temp.add(deviceItem)
                    }
                }
                foundDevices = temp
            }

            // An empty filtered result does not touch the view model, so the previous list stays
            // until the timeout.
            if (foundDevices.isNotEmpty()) {
                foundDevicesToUIThread(foundDevices)
            }

        }

        // Discovery restarts only after the callback is set, so the first results reach this
        // handler.
        deviceFinder.restartDiscovery()
    }

    /**
     * A result that arrives within 2000 ms of the search start waits an extra 1000 ms. For
     * example, with the search at t=0, a result at t=500 shows at about t=1500, and one at t=2500
     * shows at once. The list is published only while connected is true.
     */
    private fun foundDevicesToUIThread(list: List<DeviceInfo>) {
        CoroutineScope(Dispatchers.IO).launch {
            if (System.currentTimeMillis() - lastSearchTime < 2000L) {
                Timber.tag("ControlFragment").w("foundDevicesToUIThread < 2000L")
                delay(1000)
            }
            withContext(Dispatchers.Main) {
                if (viewModel.connected.value == true) {
                    Timber.tag("ControlFragment").d("foundDevicesToUIThread list： %s", list.size)
                    viewModel.setBusy(false)
                    viewModel.setLocationOn(true)
                    // The latest list: held-back calls can finish out of order (confirm reads it too).
                    viewModel.setDevices(foundDevices.toList())
                }
            }
        }
    }

    /**
     * When currentItem has pendingBean's MAC, ignoring case, a connect timer starts and the stored
     * IPs are retried; otherwise the search for pendingBean's MAC runs through
     * goToConnectDataBean.
     */
    private fun goToManualConnectDeviceWithDialog() {
        val deviceItemMac = currentItem?.macAddress
        if (!deviceItemMac.isNullOrEmpty() &&
            deviceItemMac.equals(pendingBean?.macAddress, true)
        ) {
            Timber.tag("ControlFragment").d(
                "goToManualConnectDeviceWithDialog current = %s",
                currentItem?.macAddress
            )
            startConnectTimer {
                // currentItem is read when the timer fires, not when it is started.
                updateDeviceState(currentItem!!, DeviceState.DEVICE_NOT_CONNECT)
            }

            itemConnectCurrent()
            return
        }

        Timber.tag("ControlFragment").d(
            "goToManualConnectDeviceWithDialog  detailBean mac =  %s",
            pendingBean?.macAddress
        )
        pendingBean?.let {
            goToConnectDataBean(it)
        }
        return
    }

    /**
     * Three cases are handled in order: the MAC matches pendingBean, so the known IPs are retried;
     * some other current device exists, so its MAC is searched under a timer; or there is no
     * current device, so pendingBean is used.
     */
    private fun goToConnectCurrentDevice() {
        val deviceCurrentItem = currentItem
        if (!deviceCurrentItem?.macAddress.isNullOrEmpty() &&
            deviceCurrentItem?.macAddress.equals(pendingBean?.macAddress, true)
        ) {
            Timber.tag("ControlFragment").d(
                "goToConnectDeviceWithDialog deviceCurrentItem = %s",
                deviceCurrentItem?.macAddress
            )
            // The timeout reports on the device captured at call time, even if currentItem changes
            // later.
            startConnectTimer {
                updateDeviceState(deviceCurrentItem!!, DeviceState.DEVICE_NOT_CONNECT)
            }

            itemConnectCurrent()

            return
        }

        if (deviceCurrentItem != null) {
            Timber.tag("ControlFragment")
                .d("itemConnectDeviceWithDialog deviceCurrentItem = $deviceCurrentItem")
            startConnectTimer {
                updateDeviceState(deviceCurrentItem, DeviceState.DEVICE_NOT_CONNECT)
            }
            updateDeviceState(deviceCurrentItem, DeviceState.DEVICE_CONNECTING)

            // Searches by MAC. Besides the timer started above, the only bound is the 15-second
            // queue poll.
            manualConnectDeviceWithDialog(deviceCurrentItem.macAddress)
            return
        }

        Timber.tag("ControlFragment")
            .d("goToConnectDeviceWithDialog else detailBean macAddress =  %s", pendingBean?.macAddress)
        pendingBean?.let {
            goToConnectDataBean(it)
            return
        }
    }

    /**
     * Each IP gets a 3000 timeout argument. When no IP succeeds, a search by MAC starts, and the
     * caller's 15,000 ms connect timer keeps running to bound it. For example, two addresses that
     * no longer answer lead to a search that the same timer ends.
     */
    private fun itemConnectCurrent() {
        val deviceCurrentItem = currentItem ?: return
        if (deviceCurrentItem.ipAddresses == null || deviceCurrentItem.port == null) return
        updateDeviceState(deviceCurrentItem, DeviceState.DEVICE_CONNECTING)
        Timber.tag("ControlFragment").d("itemConnectDeviceWithDialog deviceCurrentItem = $deviceCurrentItem")

        CoroutineScope(Dispatchers.IO).launch {
            val ips = deviceCurrentItem.ipAddresses ?: return@launch
            var success = false

            for (itemIp in ips) {
                deviceCommander.establishTcpConnection(itemIp, deviceCurrentItem.port!!, 3000) { result ->
                    Timber.tag("ControlFragment")
                        .d("itemConnectDeviceWithDialog success is: Ok？%s %s %s", result, deviceCurrentItem.macAddress, itemIp)
                    Timber.tag("ControlFragment")
                        .d("itemConnectDeviceWithDialog ip %s port %s ", deviceCurrentItem.ipAddresses, deviceCurrentItem.port)

                    if (result == "success") {
                        success = true
                    }
                }

                if (success) {
                    break
                }
            }

            // A success cancels the timer on the main thread, so neither its callback nor
            // deviceConnectFail runs; here currentItem keeps all its IPs.
            if (success) {
                withContext(Dispatchers.Main) {
                    cancelTimeoutTimer()
                    updateDeviceState(deviceCurrentItem, DeviceState.DEVICE_CONNECTED)
                }
            } else {
                // currentItem is read again rather than the captured copy, so a MAC changed in the
                // meantime is the one searched.
                manualConnectDeviceWithDialog(currentItem?.macAddress)
            }
        }
    }

    /**
     * Acts only on a non-empty MAC whose state is DEVICE_NOT_CONNECT, and starts no timer. With a
     * matching currentItem, its known IPs are tried first; in every other case the network is
     * searched for the MAC.
     */
    fun autoConnectDeviceNoDialog(deviceInfo: ControlDeviceDetailsBean?) {
        if (deviceInfo == null || deviceInfo.macAddress.isEmpty()) return

        if (deviceInfo.devState != DeviceState.DEVICE_NOT_CONNECT) return
        if (currentItem == null) {
            Timber.tag("ControlFragment").d("autoConnectDeviceNoDialog deviceCurrentItem = null")

            autoSearchConnectDeviceNoDialog(deviceInfo)

        } else {
            Timber.tag("ControlFragment").d("autoConnectDeviceNoDialog deviceCurrentItem != null")
            if (deviceInfo.macAddress.equals(currentItem?.macAddress, true)) {
                Timber.tag("ControlFragment").d("autoConnectDeviceNoDialog currentItem == dataBean")
                currentItem?.let { deviceItem ->
                    if (deviceItem.ipAddresses == null || deviceItem.port == null) {
                        Timber.tag("ControlFragment").i("deviceItem.connect -- ixp == null")
                        return
                    }

                    CoroutineScope(Dispatchers.IO).launch {
                        var success = false

                        for (itemIp in deviceItem.ipAddresses!!) {
                            deviceCommander.establishTcpConnection(itemIp, deviceItem.port!!, 3000) { result ->
                                Timber.tag("ControlFragment")
                                    .d("autoConnectDeviceNoDialog success is: Ok？%s %s %s", result, deviceItem.macAddress, itemIp)
                                Timber.tag("ControlFragment")
                                    .d("autoConnectDeviceNoDialog ip %s  port %s ", deviceItem.ipAddresses, deviceItem.port)

                                if (result == "success") {
                                    success = true
                                }
                            }

                            if (success) {
                                break
                            }
                        }

                        // The result is handled on the main thread: a success reports CONNECTED,
                        // and a failure falls through to a search by MAC.
                        withContext(Dispatchers.Main) {
                            if (success) {
                                updateDeviceState(deviceItem, DeviceState.DEVICE_CONNECTED)
                            } else {
                                autoSearchConnectDeviceNoDialog(deviceInfo)
                            }
                        }
                    }

                }

                return
            } else {
                autoSearchConnectDeviceNoDialog(deviceInfo)
            }
        }
    }

    /**
     * A null bean does nothing. The queue consumer starts before discovery, so reports are drained
     * as soon as they arrive.
     */
    private fun autoSearchConnectDeviceNoDialog(detailBean: ControlDeviceDetailsBean?) {
        Timber.tag("ControlFragment").d("autoSearchConnectDeviceNoDialog")
        if (detailBean == null) {
            return
        } else {
            val deviceQueue = LinkedBlockingQueue<DeviceInfo>()
            connectDeviceQueue(deviceQueue)
            Timber.tag("ControlFragment").d("autoSearchConnectDeviceNoDialog connectDeviceDialogOrNoDialog")
            connectFromMacAddress(detailBean.macAddress, deviceQueue)
        }
    }

    /**
     * A null or empty MAC returns before discovery is touched; otherwise a queue consumer and
     * producer are paired the same way as in the no-dialog path.
     */
    private fun manualConnectDeviceWithDialog(macString: String?) {
        if (macString.isNullOrEmpty()) {
            Timber.tag("ControlFragment").i("manualConnectDeviceWithDialog macString null")
            return
        }

        val deviceQueue = LinkedBlockingQueue<DeviceInfo>()

        connectDeviceQueue(deviceQueue)

        Timber.tag("ControlFragment").d("manualConnectDeviceWithDialog connectDeviceDialogOrNoDialog")
        connectFromMacAddress(macString, deviceQueue)
    }

    /**
     * The callback keeps only the entry whose MAC matches targetMac, ignoring case, and puts it on
     * the queue; entries without IPs or port are dropped.
     */
    private fun connectFromMacAddress(
        targetMac: String,
        outputQueue: BlockingQueue<DeviceInfo>
    ) {
        // 每次连接设备前，清除上次记录
        var tempListIp: List<String>? = null
        deviceFinder.setCallBack { list ->
            Timber.tag("ControlFragment").d("connectDeviceDialogOrNoDialog found %s " + list.size)
            val deviceItem = list.find { it.macAddress.equals(targetMac, true) } ?: return@setCallBack
            if (deviceItem.ipAddresses != null && deviceItem.port != null) {
                Timber.tag("ControlFragment").d("connectDeviceDialogOrNoDialog connectIp %s " + deviceItem.ipAddresses)
                // IP 数量没有变化时跳过
                val lastIps = tempListIp
                val currentIps = deviceItem.ipAddresses
                // A repeat report with the same number of IPs is skipped, even if the addresses
                // differ. For example, after [a,b] is queued, [a,c] is skipped and [a,b,c] is
                // queued.
                if (lastIps != null && currentIps != null && lastIps.size == currentIps.size) {
                    Timber.tag("ControlFragment").d("connectDeviceDialogOrNoDialog tempListIp!!.siz %s " + lastIps.size)
                    return@setCallBack
                }
                // Remembers this report's IPs for the size check above.
                tempListIp = deviceItem.ipAddresses!!.toList()
                // 可以同时放多次 deviceItem
                outputQueue.put(deviceItem)
            }
        }
        deviceFinder.restartDiscovery()
    }

    /**
     * Drains the queue on an IO coroutine. failedIps lasts across reports, so an IP that failed is
     * not tried again when the device is reported again.
     */
    private fun connectDeviceQueue(inputQueue: BlockingQueue<DeviceInfo>) {
        CoroutineScope(Dispatchers.IO).launch {
            val failedIps = mutableListOf<String>()
            // flag never changes, so the loop ends only through break, return or the catch block.
            val flag = true
            while (flag) {
                try {
                    // poll returns null after 15,000 ms without a report, and that ends the
                    // consumer.
                    val deviceItem = inputQueue.poll(15_000, TimeUnit.MILLISECONDS)
                    if (deviceItem == null) {
                        Timber.tag("ControlFragment").i("connectDeviceQueue deviceItem == null")
                        break
                    }

                    // return@launch ends the whole consumer, not just this report.
                    if (deviceItem.ipAddresses == null || deviceItem.port == null) return@launch

                    Timber.tag("ControlFragment").d("connectDeviceDialogOrNoDialog mac %s ", deviceItem.macAddress)

                    // 使用副本，跳过已失败的 IP
                    var localList = deviceItem.ipAddresses?.toMutableList()
                    // For example, if a and b both fail on report [a,b], then failedIps is [a,b]
                    // and the next report [a,b,c] tries only c.
                    if (failedIps.isNotEmpty() && localList != null) {
                        localList.removeAll(failedIps.toList())
                    }
                    val connectItem = deviceItem.copy(ipAddresses = localList?.toList())

                    var success = false
                    for (itemIp in connectItem.ipAddresses!!) {
                        Timber.tag("ControlFragment").d("connectDeviceDialogOrNoDialog itemIp -- %s", itemIp)
                        deviceCommander.establishTcpConnection(itemIp, connectItem.port!!) { result ->
                            Timber.tag("ControlFragment")
                                .d("connectDeviceDialogOrNoDialog success is: Ok？%s %s %s", result, connectItem.macAddress, itemIp)
                            Timber.tag("ControlFragment")
                                .d("connectDeviceDialogOrNoDialog ip %s port %s ", connectItem.ipAddresses, connectItem.port)
                            if (result == "success") {
                                success = true
                            } else {
                                failedIps.add(itemIp)
                            }

                        }

                        if (success) {
                            // Passes the IP that worked so that currentItem can be narrowed to it.
                            connectDeviceResult(connectItem, itemIp)
                            break
                        }
                    }

                    if (success) {
                        break
                    }


                } catch (e: Exception) {
                    // Any exception, including an interrupted poll, stops discovery and ends the
                    // consumer.
                    stopDiscovery()
                    Timber.tag("ControlFragment").e("connectDeviceDialogOrNoDialog exception >>> " + e.message)
                    break
                }
            }
        }
    }

    /**
     * The parameter shadows the field, hence the qualified this@DeviceUIManager. On the main
     * thread, it stops discovery and the timer before storing the narrowed copy and reporting
     * CONNECTED.
     */
    private fun connectDeviceResult(
        currentItem: DeviceInfo,
        ip: String,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                stopDiscovery()
                cancelTimeoutTimer()
                this@DeviceUIManager.currentItem = currentItem.copy(ipAddresses = listOf(ip))
                deviceSearch.setControlState(this@DeviceUIManager.currentItem)
                updateDeviceState(currentItem, DeviceState.DEVICE_CONNECTED)
            }
        }
    }


    // 直接连接给到dialog的设备
    private fun goToConnectDataBean(detailBean: ControlDeviceDetailsBean?) {
        // The bean passed in is changed in place, so the caller's object also shows CONNECTING. On
        // timeout it is set back to DEVICE_NOT_CONNECT, and then onFinish runs deviceConnectFail.
        detailBean?.let {
            it.devState = DeviceState.DEVICE_CONNECTING
            deviceSearch.handleSearchResult(it)
            startConnectTimer {
                it.devState = DeviceState.DEVICE_NOT_CONNECT
                deviceSearch.handleSearchResult(it)
                Timber.tag("ControlFragment").d("goToConnectDataBeanWithDialog timeOut")
            }
            manualConnectDeviceWithDialog(it.macAddress)
        }
    }

    /**
     * Only closes the socket; discovery keeps running unless stopDiscovery is also called.
     */
    fun stopDeviceSearch() {
        deviceCommander.closeSocket()
    }

    fun stopDiscovery() { deviceFinder.stopDiscovery() }

    /**
     * Nulling the field after cancel makes a later call a no-op.
     */
    private fun cancelTimeoutTimer() { timeoutTimer?.cancel(); timeoutTimer = null }

    /**
     * Sets connected to true and power to false, the same view model flags that restartSearch and
     * the failure handlers use.
     */
    fun showSearchLoading() {
        viewModel.setConnected(true)
        viewModel.setPowerOn(false)
    }


    /**
     * resultCallback runs before the repository receives the CONNECTED bean. Null fields become
     * empty strings, MAC and BSSID are lowercased, and name fills three bean fields. For example,
     * MAC "AA:BB" is stored as "aa:bb".
     */
    private fun updateDeviceState(deviceInfo: DeviceInfo, state: DeviceState) {
        if (state == DeviceState.DEVICE_CONNECTED) {
            resultCallback()
        }


        val bean = ControlDeviceDetailsBean(
            deviceName = deviceInfo.name ?: "",
            macAddress = deviceInfo.macAddress?.lowercase() ?: "",
            deviceNickname = deviceInfo.name ?: "",
            deviceModel = deviceInfo.model ?: "",
            modelBuiltin = deviceInfo.name ?: "",
            sn = deviceInfo.serialNumber ?: "",
            deviceOsVersion = deviceInfo.version ?: "",
            deviceOs = deviceInfo.os ?: "",
            deviceFeatures = deviceInfo.features ?: "",
            bssid = deviceInfo.bssid?.lowercase() ?: "",
            devState = state
        )
        deviceSearch.handleSearchResult(bean)
    }

    // 开始查找设备 超时定时器
    private fun startDiscoveryTimer() {
        // Any running timer is replaced, so starting a search cancels a pending connect timeout.
        // The timer runs 20,000 ms with a log tick every 10,000 ms, and mode 0 leads to
        // deviceFoundFail.
        timeoutTimer?.cancel()
        timeoutTimer = ConnectTimeoutTimer(20_000, 10_000)
        timeoutTimer?.timeoutMode = 0
        timeoutTimer?.start()
    }

    /**
     * The view model shows a busy, empty list first. The timer then starts before discovery, so a
     * search that never calls back still ends after 20 seconds.
     */
    fun restartSearch() {
        viewModel.setConnected(true)
        viewModel.setDevices(emptyList())
        viewModel.setBusy(true)
        viewModel.setLocationOn(true)

        startDiscoveryTimer()

        discoveryDevices()

    }

    /**
     * Builds the page address from the selected app language and the Android release, then opens
     * WebViewActivity with slide animations; nothing happens before init sets the context.
     */
    private fun openWebViewCheckMore() {
        context?.let {
            val language = MainApplication.AppState.selectedLanguage
            val systemVersion = Build.VERSION.RELEASE
            val url =
                "https://api.example/solution?action=discover&language=$language&" +
                        "system=android&system_version=$systemVersion"
            Timber.tag("ControlFragment").d("openWebViewCheckMore url : $url")
            val optionsAnimations =
                ActivityOptionsCompat.makeCustomAnimation(
                    it,
                    R.anim.zen_in_from_right, R.anim.zen_out_to_left
                )
            val intent = Intent()
            val bundle = Bundle()
            bundle.putBoolean("WEB_VIEW_NO_RIGHT_CLICK", true)
            bundle.putString("WEB_VIEW_KEY", url)
            intent.putExtras(bundle)
            intent.setClass(it, WebViewActivity::class.java)
            it.startActivity(intent, optionsAnimations.toBundle())
        }
    }

    // 开始连接设备 超时定时器
    private fun startConnectTimer(callback: () -> Unit) {
        // Replaces any running timer with one of 15,000 ms that logs every 5,000 ms. Mode 1 runs
        // the given callback and then deviceConnectFail.
        timeoutTimer?.cancel()
        timeoutTimer = ConnectTimeoutTimer(15_000, 5_000)
        timeoutTimer?.timeoutMode = 1
        timeoutTimer?.finishCallback = callback
        timeoutTimer?.start()
    }

    /**
     * An inner class, so onFinish can call the manager's stopDiscovery and failure handlers; with
     * the default mode of -1, finishing only stops discovery.
     */
    inner class ConnectTimeoutTimer(
        millis: Long,
        interval: Long
    ) : CountDownTimer(millis, interval) {
        var finishCallback: (() -> Unit)? = null
        // 0: 查找设备超时, 1: 连接设备超时
        var timeoutMode = -1
        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished / 1000
            Timber.tag("ControlFragment").d("timeoutNoFindDevices Seconds remaining: $seconds")
        }

        /**
         * Discovery is always stopped first, then the mode picks the follow-up; a cancelled timer
         * never reaches this point.
         */
        override fun onFinish() {
            stopDiscovery()
            Timber.tag("ControlFragment").d("timeoutNoFindDevices onFinish")
            when (timeoutMode) {
                0 -> deviceFoundFail()
                1 -> {
                    finishCallback?.invoke()
                    deviceConnectFail()
                }
            }
        }
    }


}
