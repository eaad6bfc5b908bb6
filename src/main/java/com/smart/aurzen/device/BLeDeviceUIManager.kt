/*
 * Drives the BLE discovery and connection screen: scan results and connect callbacks from
 * `BleDeviceConnect` arrive through the public `on…` methods and become scanning, connecting, list
 * and retry flags on `ControlViewModel`, which the Compose discovery view reads. Each connection
 * attempt also writes a `ControlDeviceDetailsBean` with its `DeviceState` into the device store
 * through `handleSearchResult`. User actions come back from the discovery view as the strings
 * "confirm", "confirm_retry" and "permission_click". `initialize` must run before any other call,
 * because it sets the lateinit view model and registers that callback. The last scan list, the
 * selected device and the bean being connected are shared between these paths.
 */
package com.smart.aurzen.device

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.Composable
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import app.device.BleDeviceDiscoveryUI
import app.device.ControlViewModel
import app.device.DeviceInfo
import location.LocationUtils
import app.logging.AppLogger
import app.state.DeviceState

class BLeDeviceUIManager {

    /**
     * Lateinit, so any method that reads it before `initialize` throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var viewModel: ControlViewModel

    companion object

    private var context: Context? = null
    /**
     * Replaced by the caller's own list in `onDevicesFound` and emptied by `restartDiscovery`; the
     * "confirm" action indexes into it with the view's selected position.
     */
    private var devices: MutableList<BleExtendDevice> = mutableListOf()
    /**
     * Set true just before `connectWithCallback` and cleared by the first callback, so only the
     * first result of each manual connect is acted on.
     */
    private var scanning = false
    /**
     * When false, `showScanningState` leaves the view model untouched.
     */
    private var enabled = true

    /**
     * Holds the device picked from the list or the last one that connected, mirrored into the
     * device store; the retry path reconnects to it.
     */
    private var bleDevice: BleExtendDevice? = null
    /**
     * Bean passed to `switchConnectDeviceWithDialog` or `goToConnectDeviceClick`; a retry compares
     * its MAC address with `bleDevice`.
     */
    private var detailBean: ControlDeviceDetailsBean? = null

    private val discoveryViewState = BleDeviceDiscoveryUI()
    private val bleController = BleDeviceConnect.getInstance()
    private val deviceStore = ControlDeviceViewModel.getLazyInstance()

    private fun formatBleName(device: BleExtendDevice): String {
        // Removes "BLE" in any case, then any parentheses; for example "ZIP BLE (A1)" becomes "ZIP
        // A1".
        var nameString =
            device.bleName.replace("BLE".toRegex(RegexOption.IGNORE_CASE), "").replace("[()]".toRegex(RegexOption.IGNORE_CASE), "")
        // A name that no longer contains "ZIP" in any case is replaced entirely by "ZIP", so
        // "Speaker" is shown as "ZIP".
        if(!nameString.contains("ZIP",true)) nameString = "ZIP"
        return nameString
    }

    fun initialize(context: Context, viewModel: ControlViewModel) {
        this.context = context
        this.viewModel = viewModel
        registerConfirmListener()
    }

    //停止蓝牙扫描
    fun stopScan() {
        bleController.cancelScan()
    }

    //开始蓝牙扫描
    fun startScan() {
        restartDiscovery()
    }


    // Re-post the current ViewModel LiveData values
    private fun syncViewModelState() {
        // Each setter receives the current value of its own LiveData, so observers get a fresh
        // emission while the values stay the same; null values are skipped.
        viewModel.bleEnabledLiveData.value?.let { viewModel.setBleEnabled(it) }
        viewModel.connectingLiveData.value?.let { viewModel.setConnecting(it) }
        viewModel.scanningLiveData.value?.let { viewModel.setScanning(it) }
        viewModel.bleDeviceListLiveData.value?.let { viewModel.setBleDeviceList(it) }
    }

    //蓝牙状态改变
    fun onBleStatusChanged(open: Boolean) {
        if (open) {
            AppLogger.tag("ControlFragment").debug("ui ble listenerBleStatus ---open")
            viewModel.setListening(true)
            // The resync only happens while the discovery view is enabled.
            if (viewModel.bleEnabledLiveData.value == true) {
                syncViewModelState()
            }
        }
        else {
            AppLogger.tag("ControlFragment").debug("ui ble listenerBleStatus ---close")
            viewModel.setListening(false)
        }
    }

    //更新蓝牙设备的状态
    private fun setDeviceState(bean: ControlDeviceDetailsBean, state: DeviceState) {
        // Mutates the caller's bean in place before handing it to the store.
        bean.devState = state
        deviceStore.handleSearchResult(bean)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }


    //设备当前状态
    private fun updateDeviceState(device: BleExtendDevice?, devState:DeviceState) {
        device?.let {
            val deviceType = it.deviceType ?: "ZIP"
            // Falls back to the BLE address when no device MAC is known, and lowercases it so it
            // matches the MACs shown in the list.
            val deviceMac = (it.deviceMac ?: it.bleAddress).lowercase()
            val deviceModel = it.deviceModel ?: "DZ001"
            val deviceIMei = it.deviceModel ?: "zip_built1"

            val simName = it.simName ?: ""
            val deviceVersion = it.deviceVersion ?: "1.1.0"
            val firmwareVer = it.firmwareVer ?: "0"
            val deviceStatus = devState

            // A new bean is built from the scanned device, so the store receives this device's
            // state even when no `detailBean` exists.
            val detailBean = ControlDeviceDetailsBean("",deviceMac,"ZIP",deviceType,deviceIMei,deviceModel,simName,"",deviceVersion,"",
                "","","","","",
                firmwareVer,false,"",deviceStatus,"","","")

            deviceStore.handleSearchResult(detailBean)
        }


    }

    //重连蓝牙状态
    fun restartDiscovery() {
        // Flags and both lists are reset before scanning, so entries from an earlier scan are
        // never shown beside new results.
        viewModel.setBleEnabled(true)
        viewModel.setBleDeviceList(emptyList())
        viewModel.setConnecting(true)
        viewModel.setScanning(true)
        devices.clear()
        bleController.scanBleDevice()
    }

    fun switchConnectDeviceWithDialog(bean: ControlDeviceDetailsBean?) {
        AppLogger.tag("ControlFragment").debug("ui ble switchConnectDeviceWithDialog -- %s", bean?.macAddress)
        bean?.let {
            // Switching clears the previous device in the store before the new bean is connected.
            bleDevice = null
            deviceStore.setBleDevice(bleDevice)
            detailBean = it
            goToConnectDevice(bean)
        }
    }


    //显示低层UI
    @Composable
    fun SetDiscoveryShowView() {
        // Runs on every recomposition, so `registerConfirmListener` is called again each time.
        discoveryViewState.ShowDiscoveryView(viewModel)
        //注册点击
        registerConfirmListener()
    }

    //开启权限
    private fun checkPermissionClick() {
        val mContext = context
        if (mContext == null) {
            AppLogger.tag("ControlFragment").error("ui checkPermissionClick --- mContext == null")
            return
        }

        // When location services are off, the location settings screen opens; otherwise this app's
        // details page opens so permissions can be granted.
        if (!LocationUtils.isLocationEnabled(mContext)) {
            //未开启位置权限，跳转到位置开关界面
            val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            mContext.startActivity(locationIntent)
        } else {
            //跳转到应用详情,申请权限
            val permissionIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uriData = Uri.fromParts("package", mContext.packageName, null)
            permissionIntent.setData(uriData)
            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(permissionIntent)
        }
    }

    //点击搜索框的确认按钮
    private fun confirmConnectDevice(list: List<BleExtendDevice>) {
        val index = discoveryViewState.getSelectedIndex()
        AppLogger.tag("ControlFragment").debug("ui ble confirmConnectDevice index = $index list = $list")
        // An index at or beyond the list size, including any index into an empty list, returns
        // without connecting.
        if (index >= list.size) return
        val device = list[index]
        //点击列表的item的状态
        bleDevice = device
        deviceStore.setBleDevice(bleDevice)

        AppLogger.tag("ControlFragment").debug("ui ble confirmConnectDevice bleDevice = :  ${device.bleAddress}")

        // The store shows the device as connecting before the connect request is issued.
        updateDeviceState(device, DeviceState.DEVICE_CONNECTING)

        //连接设备
        bleController.connectDevice(device)
    }

    //底层UI点击按钮
    private fun registerConfirmListener() {

        discoveryViewState.setResultCallback { result ->
            AppLogger.tag("ControlFragment").debug("ble confirmConnectDevices: --- $result")
            when (result) {
                "confirm" -> {
                    // Clearing `bleEnabled` first stops `onDevicesFound` and `onDeviceFoundFail`
                    // from updating the view while the connection runs.
                    viewModel.setBleEnabled(false)
                    confirmConnectDevice(devices)
                }
                "confirm_retry" -> {
                    // `showScanningState` sets retry to true after a failed connect, and
                    // `onDeviceFoundFail` sets it to false after an empty scan, so this choice
                    // reconnects to the same device in the first case and rescans in the second.
                    if (viewModel.retryLiveData.value == true) {
                        AppLogger.tag("ControlFragment").info("ble confirm retry connect")
                        bleDevice =  deviceStore.bleDevice
                        viewModel.setBleEnabled(false)
                        goToRetryConnectDevice()
                    } else {
                        AppLogger.tag("ControlFragment").info("ble confirm retry find")
                        restartDiscovery()
                    }
                }
                "permission_click" -> checkPermissionClick()
            }
        }
    }

    //连接失败
    fun onDeviceNotConnected(device: BleExtendDevice) {
        updateDeviceState(device, DeviceState.DEVICE_NOT_CONNECT)

        // Unlike `onDeviceConnectFailed`, this also switches the view back to the retry state.
        showScanningState()
    }

    private fun showScanningState() {
        if (enabled) {
            viewModel.setBleEnabled(true)
            viewModel.setConnecting(false)
            viewModel.setScanning(false)
            viewModel.setBleDeviceList(emptyList())
            viewModel.setRetry(true)
        }
    }

    //连接失败
    fun onDeviceConnectFailed( device :BleExtendDevice) {
        AppLogger.tag("ControlFragment").warn("deviceConnectNot")
        updateDeviceState(device, DeviceState.DEVICE_NOT_CONNECT)
    }

    //连接成功显示
    fun onDeviceConnectSuccess(device:  BleExtendDevice) {
        AppLogger.tag("ControlFragment").debug("ui manager ble deviceConnectSuccess")

        bleDevice = device
        deviceStore.setBleDevice(bleDevice)

        updateDeviceState(device, DeviceState.DEVICE_CONNECTED)

        // After success the view is disabled and marked as scanning but not connecting.
        viewModel.setBleEnabled(false)
        viewModel.setConnecting(false)
        viewModel.setScanning(true)
    }

    fun onDeviceFoundFail() {
        AppLogger.tag("ControlFragment").info("ui manager ble deviceFoundFail")
        // `devices` is never null, so this only checks whether the last scan returned nothing.
        if (devices.isNullOrEmpty()) {
            //没有搜索到蓝牙
            if (viewModel.bleEnabledLiveData.value == true) {
                viewModel.setConnecting(false)
                viewModel.setScanning(false)
                viewModel.setBleDeviceList(emptyList())
                viewModel.setRetry(false)
            }
        }
    }

    //扫描到设备，显示列表
    fun onDevicesFound(list: MutableList<BleExtendDevice>) {
        // The list is stored even while the view is disabled; the mapped list keeps the same
        // order, so a selected index maps back to the right device.
        devices = list

        val deviceTextList = list.map { device -> DeviceInfo().apply {
            // For example, "AA:BB:CC:DD:EE:FF" is shown as "aa:bb:cc:dd:ee:ff".
            mac = (device.deviceMac ?: device.bleAddress).lowercase()
            name = formatBleName(device)
            model = device.deviceModel ?: "DZ001"
            version = device.deviceVersion ?: "1.1.0"
        }}

        // Update UI via ViewModel
        if (viewModel.bleEnabledLiveData.value == true) {
            AppLogger.tag("ControlFragment").debug("ble foundDevicesToUIThread size：${list.size} list：${list} ")
            viewModel.setConnecting(false)
            viewModel.setScanning(true)
            viewModel.setBleDeviceList(deviceTextList.toList())
        }

    }

    //点击连接其中的一个
    fun goToConnectDevice(bean: ControlDeviceDetailsBean) {
        AppLogger.tag("ControlFragment").debug("ui manager ble goToConnectDevice -- %s",bean.macAddress)

        // Order matters: the bean is marked connecting, the current link is dropped, and only then
        // is a scan-and-connect by MAC started.
        setDeviceState(bean, DeviceState.DEVICE_CONNECTING)

        bleController.goToDisconnect()

        goToDiscoveryAndConnectManual(bean)
    }

    //点击连接其中的一个
    fun goToConnectDeviceClick(bean: ControlDeviceDetailsBean?) {
        AppLogger.tag("ControlFragment").debug("ui ble goToConnectDeviceClick mac %s",bean?.macAddress)
        bean?.let {
            detailBean = it
            goToConnectDevice(bean)
        }
    }

    private fun goToDiscoveryAndConnectManual(bean: ControlDeviceDetailsBean) {
        AppLogger.tag("ControlFragment").debug("ui ble goToDiscoveryAndConnectManual")

        // With an empty MAC this returns early, leaving the bean in the CONNECTING state set by
        // `goToConnectDevice`.
        if (bean.macAddress.isEmpty()) {
            AppLogger.tag("ControlFragment").error("ui ble goToDiscoveryAndConnectManual null")
            return
        }

        scanning = true
        // The result value is only logged; a non-null device is what triggers the connect.
        bleController.connectWithCallback(bean.macAddress) { result, device ->
            if (scanning) {
                AppLogger.tag("ControlFragment").debug("ui ble find then stopScanInnerCallback $result")
                scanning = false
                // No device was found for this MAC, so the bean is marked not connected and the
                // view moves to its retry state.
                if (device == null) {

                    setDeviceState(bean, DeviceState.DEVICE_NOT_CONNECT)

                    showScanningState()
                }
                else {
                    bleController.connectDevice(device)
                }
            }
        }
    }

    private fun goToRetryConnectDevice() {
        bleDevice?.apply {
            val address = this.bleAddress
            // The MAC comparison ignores case; on a match the stored bean is updated, otherwise a
            // new bean is built from the device. Both branches reconnect through
            // `connectExistingDevice`.
            if (detailBean != null && !address.isNullOrEmpty() && address.equals(detailBean?.macAddress, true)) {
                AppLogger.tag("ControlFragment").debug("ui ble goToRetryConnectDevice bleDevice = detailBean")

                detailBean?.let {
                    setDeviceState(it, DeviceState.DEVICE_CONNECTING)

                }
                bleController.connectExistingDevice(this)
            } else {
                AppLogger.tag("ControlFragment").debug("ui ble  goToRetryConnectDevice detailBean = null")

                updateDeviceState(this, DeviceState.DEVICE_CONNECTING)

                bleController.connectExistingDevice(this)
            }


        } ?: run {
            // With no remembered device, the retry falls back to a full disconnect, scan and
            // connect for `detailBean`; if that is null too, nothing happens.
            AppLogger.tag("ControlFragment").debug("ui ble goToRetryConnectDevice bleDevice = null")

            detailBean?.apply {
                goToConnectDevice(this)
            }
        }
    }

}
