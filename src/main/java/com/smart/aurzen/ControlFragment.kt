/*
 * Drives a screen for picking, connecting and remote-controlling a projector-style device over
 * either Wi-Fi or BLE. A device whose name contains "ZIP" goes through the BLE path, and any other
 * device goes through the Wi-Fi path. The isWifiControl flag records which transport is in use,
 * and the lifecycle callbacks, auto-connect and the remote button all branch on it. LiveData from
 * the view model and the shared device manager feeds the processX handlers, and UI clicks arrive
 * as string events in processDevice. The BLE connect path runs in a fixed order: permissions, then
 * the Bluetooth-enabled check, then the GPS check, then the connect call chosen by connectType.
 */
package com.smart.aurzen

import timber.log.Timber
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import bluetooth.BluetoothHelper
import com.smart.aurzen.activity.DeviceDetailsActivity
import com.smart.aurzen.activity.DeviceListActivity
import com.smart.aurzen.activity.WebViewActivity
import com.smart.aurzen.common.view.DeviceListDialog
import com.smart.aurzen.common.view.TipMessageDialog
import com.smart.aurzen.device.BleController
import com.smart.aurzen.device.BleControllerActivity
import com.smart.aurzen.device.BleDeviceConnect
import com.smart.aurzen.device.DeviceControllerActivity
import com.smart.aurzen.device.DeviceManager
import com.smart.aurzen.device.DeviceOpenManager
import com.smart.aurzen.device.DeviceSession
import com.smart.aurzen.device.WifiAndBleSelectActivity
import com.smart.aurzen.device.WifiController
import com.smart.aurzen.fragment.BaseFragment
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import app.config.AppConfig
import app.control.ControlViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location.LocationUtils
import network.ConnectivityChecker
import app.util.NetworkMonitor
import app.util.ConnectedBean
import network.NetworkUtils
import app.state.DeviceState
import app.login.ui.AlertDialogGeneral
import app.login.ui.AlertDialogSimple
import app.login.ui.ControlFragmentUi
import app.login.ui.ImageData
import viewmodel.BleViewModel
import viewmodel.BleViewStatus
import app.device.DeviceListViewModel

/**
 * Also serves as the DeviceListDialog listener, so a device picked in the dialog arrives in
 * onDeviceSelected and a dialog button arrives in onButtonClick.
 */
class ControlFragment : BaseFragment(), DeviceListDialog.Listener {
    /**
     * Created and registered in onCreate by registerGpsReceiver and unregistered in onDestroy, so
     * both ends of the receiver's life belong to the fragment rather than to its view.
     */
    private lateinit var gpsStatusReceiver: BroadcastReceiver
    /**
     * Created in onCreateView, and networkMonitorConnect checks that it exists before use. onStop
     * and onDestroy read it directly, so they rely on the view having been created.
     */
    private lateinit var networkMonitor: NetworkMonitor

    // true: the selected device is controlled over wifi, false: a ZIP device controlled over BLE
    private var isWifiControl = false
    private val viewModel: ControlViewModel by viewModels()
    /**
     * Shared singleton that holds the selected, current and connected devices. This fragment both
     * observes it and writes back to it through selectDevice and updateDevice.
     */
    private val deviceManager: DeviceManager = DeviceManager.getInstance()
    val deviceViewModel: DeviceListViewModel by viewModels()
    private val wifiController: WifiController = WifiController()
    private val deviceOpenController = DeviceOpenManager()
    private val bleController = BleController()
    private val bleViewModel: BleViewModel by viewModels()
    /**
     * Chooses the BLE call that getLocation makes once permissions, Bluetooth and GPS are all in
     * place. 0 is set by goToConnectHaveDevice and leads to connectDevice, 1 is set by
     * onDeviceSelected and leads to switchConnect, and the initial -1 makes getLocation connect
     * nothing.
     */
    private var connectType = -1
    /**
     * Maps a MAC address to whether auto-connect is allowed for it. An explicit connect or
     * selection writes true, and consuming the manager's skip flag writes false. A MAC with no
     * entry behaves like false in checkWifiConnect and checkBleConnect.
     */
    private val autoConnectMap: MutableMap<String, Boolean> = LinkedHashMap()
    /**
     * Models for which a recommendation request has already been sent. Entries are only ever
     * added, so each model is requested at most once per fragment instance.
     */
    private var recommendModels: MutableList<String> = ArrayList()
    /**
     * Snapshot of the network state, taken only in onStop. The network flow compares each new
     * emission against this snapshot to decide whether the network changed.
     */
    private var lastNetworkState: ConnectedBean = ConnectedBean(false, "")
    /**
     * Filled by checkPermissions and read later by requestDialog and the permission callback. A
     * new check has to clear and refill it before the launcher runs.
     */
    private val missingPermissions: MutableList<String> = ArrayList()
    private var showPermissionDialog: MutableState<Boolean> = mutableStateOf(false)// 蓝牙授权提示弹窗
    private var showGpsDialog: MutableState<Boolean> = mutableStateOf(false)// gps 开启提示窗口
    /**
     * Only logs the outcome. The GPS flag in the view model is updated separately by the
     * PROVIDERS_CHANGED receiver.
     */
    private val gpsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            Timber.tag("ControlFragment").i("ctr fragment gps is open")
        } else {
            Timber.tag("ControlFragment").i("ctr fragment gps is close")
        }
    }

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionMap ->
            Timber.tag("ControlFragment").d("select activity 蓝牙授权回调")
            // Only the permissions in missingPermissions are checked, so a permission granted
            // earlier and not asked for again does not count against the result.
            if (allPermissionsGranted(permissionMap)) {
                goToConnect()
            } else {
                showPermissionDialog.value = true
                Timber.tag("ControlFragment").d("select activity 去设置里授权蓝牙权限")
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each observer is bound to the view lifecycle, so it is attached again every time the
        // view is recreated and ignores null values.
        viewModel.clickEvent().observe(viewLifecycleOwner) {
            if (it != null) {
                processDevice(it)
            }
        }
        deviceManager.currentDevice().observe(viewLifecycleOwner) {
            if (it != null) {
                processCurrent(it)
            }
        }
        deviceManager.selectedDevice().observe(viewLifecycleOwner) {
            if (it != null) {
                selectCurrent(it)
            }
        }
        deviceManager.connectFail().observe(viewLifecycleOwner) {
            if (it != null) {
                processConnectFail(it)
            }
        }
        deviceManager.bleViewStatus().observe(viewLifecycleOwner) {
            if (it != null) {
                processBleState(it)
            }
        }
        networkMonitor = NetworkMonitor(requireContext())
        networkMonitorConnect()
        // Every composable here is placed in the same content block. The controllers' own views
        // and both dialogs therefore render on top of the main screen and appear whenever their
        // state is set.
        return ComposeView(requireContext()).apply {
            setContent {
                ControlFragmentUi().apply {
                    setOnImageClick {
                        openImageLink(it)
                    }
                    ScreenContent(networkMonitor, viewModel)
                }
                wifiController.WifiControllerView()
                bleController.BleControllerView()
                SetShowView()
                deviceOpenController.DeviceOpenView(viewModel)
            }
        }
    }

    override fun onDestroy() {
        Timber.tag("ControlFragment").d("ControlFragment onDestroy")
        // Teardown mirrors onCreate: the Wi-Fi controller is released, the network callback is
        // unregistered and the shared BLE connector is destroyed.
        wifiController.release()
        wifiController.stopTimer()
        networkMonitor.unregister()
        BleDeviceConnect.getInstance().destroy()
        deviceManager.currentDevice().removeObservers(this)
        deviceManager.selectedDevice().removeObservers(this)
        deviceManager.bleViewStatus().removeObservers(this)
        // unregisterReceiver throws IllegalArgumentException if the receiver isn't registered. It
        // is caught so the remaining teardown and super.onDestroy() still run.
        try {
            requireContext().unregisterReceiver(gpsStatusReceiver)
        } catch (e: IllegalArgumentException) {
            Timber.tag("ControlFragment").e("unregisterReceiver exception --- ${e.message}")
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        Timber.tag("ControlFragment").d("ControlFragment onResume")
        // When auto-connect is off, the device data is reloaded from the manager. When it is on,
        // the reload is skipped and the auto-connect attempt below relies on the state already
        // held.
        if (!AppConfig.getInstance().isAutoConnectEnabled()) {
            deviceManager.reload()
        }
        val selectDevice = deviceManager.selectedDevice().value
        // A selected device without a MAC address counts as no device, so auto-connect is only
        // tried for a real selection.
        if (selectDevice != null && selectDevice.macAddress.isNotEmpty()) {
            onClickAutoConnect(selectDevice)
        }
        // Only the mechanism of the current transport is re-enabled. onStop disables the same one.
        if (isWifiControl) {
            wifiController.setTimerEnabled(true)
        } else {
            bleController.setRefreshEnabled(true)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        viewModel.loadDevices()
        viewModel.getRecommendList("")
        viewModel.loadHistory()
    }

    override fun onStop() {
        // This pairs with onResume so the polling of the active transport pauses while the screen
        // is not visible. The Wi-Fi timer is stopped unconditionally as well.
        if (isWifiControl) {
            wifiController.setTimerEnabled(false)
        } else {
            bleController.setRefreshEnabled(false)
        }
        wifiController.stopTimer()

        // Taken before the STARTED-scoped collection stops, so on return the first re-emitted
        // state is compared with the state at the time the screen was left.
        lastNetworkState = networkMonitor.networkState().value
        super.onStop()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The controllers need a context and view models, so they are set up here before
        // onCreateView composes their views.
        wifiController.init(requireContext(), deviceViewModel, deviceManager)
        // Automatic refresh in the device manager is switched off. This screen drives refresh
        // itself through the Wi-Fi timer and BLE refresh toggles.
        deviceManager.setAutoRefresh(false)
        bleController.setup(requireContext(), bleViewModel)
        val bluetoothHelper = BluetoothHelper.getInstance()
        // The Bluetooth and GPS flags are seeded from the current system state. Afterwards they
        // are kept current by processBleState and the GPS receiver.
        viewModel.setBleEnabled(bluetoothHelper.isBluetoothEnabled())
        viewModel.setGpsEnabled(LocationUtils.isGpsEnabled(requireContext()))

        registerGpsReceiver()
        refreshData()
    }

    @Composable
    fun SetShowView() {
        val content: String
        // Android 12 (API 31) brought in the dedicated Bluetooth permissions, so the explanation
        // text differs above and below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            content = stringResource(id = R.string.zen_location_get_ble_above12)
        } else {
            content = stringResource(id = R.string.zen_location_get_ble_below12)
        }
        AlertDialogGeneral(
            showPermissionDialog.value,
            stringResource(id = R.string.zen_permission_to_get),
            content,
            { showPermissionDialog.value = false },
            {
                showPermissionDialog.value = false
                openAppSettings()
            }
        )
        AlertDialogSimple(
            showGpsDialog.value,
            stringResource(id = R.string.zen_permission_to_gps),
            { showGpsDialog.value = false },
            {
                showGpsDialog.value = false
                openLocationSettings(gpsLauncher)
            }
        )
    }

    fun networkMonitorConnect() {
        // Declared outside the launched coroutine, so its value survives when repeatOnLifecycle
        // cancels and restarts collection on stop and start. A freshly created view starts it at
        // false again.
        var hadNetwork = false
        if (::networkMonitor.isInitialized) {
            viewLifecycleOwner.lifecycleScope.launch {
                // Collection restarts on every start. snapshotFlow then emits the current value
                // first, and distinctUntilChanged only suppresses repeats within a single
                // collection run.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    snapshotFlow { networkMonitor.networkState().value }
                        .distinctUntilChanged()
                        .onEach { state ->
                            Timber.tag("ControlFragment")
                                .d("handleNetStateChange -%s-  -%s-", state, lastNetworkState)
                            // only react to changes after a network has been seen once
                            if (lastNetworkState.time != state.time && hadNetwork) {
                                // lastNetworkState is only refreshed in onStop, not per emission, so
                                // each new state is compared against that snapshot rather than the
                                // previous emission. With a snapshot time of "", a first emission
                                // "A" only arms hadNetwork, a later "" matches the snapshot and is
                                // ignored, and a later "B" triggers processWifiChange.
                                processWifiChange(state.isConnect)
                            }
                            // hadNetwork is set after the check, so the emission that first shows
                            // a network never triggers processWifiChange itself. A state with an
                            // empty time never arms it.
                            if (state.time.length > 0) {
                                hadNetwork = true
                            }
                        }
                        .launchIn(this)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun goToConnect() {
        val blueToothUtils = BluetoothHelper.getInstance()
        if (!blueToothUtils.isBluetoothEnabled()) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // The enable request is started without a result launcher, so this call ends the flow.
            // No connect follows once Bluetooth has been switched on.
            startActivity(enableBtIntent)
        } else {
            getLocation()
        }
    }

    fun openImageLink(imageData: ImageData) {
        val bundle = Bundle()
        imageData.url.let {
            // A null or empty URL opens nothing. Otherwise the URL and title are passed to the web
            // view screen under the keys it reads.
            if (it == null || it.isEmpty()) {
            } else {
                Timber.tag("ControlFragment").d("setOnImage -%s--", imageData.url)
                bundle.putString("WEB_VIEW_KEY", imageData.url)
                bundle.putString("WEB_VIEW_TITLE", imageData.title)
                startActivityWithBundle(requireContext(), WebViewActivity::class.java, bundle)
            }
        }
    }

    private fun getLocation() {
        // Final gate of the BLE flow. With GPS off, only the dialog is raised, and the connect has
        // to be triggered again after GPS is enabled.
        if (!LocationUtils.isGpsEnabled(requireContext())) {
            showGpsDialog.value = true
        } else {
            val selectDevice = deviceManager.selectedDevice().value
            if (connectType == 0) {
                // A copy is passed so the controller does not modify the bean held by the device
                // manager.
                bleController.connectDevice(selectDevice?.copy())
            } else if (connectType == 1) {
                bleController.switchConnect(selectDevice?.copy())
            }
        }
    }

    fun registerGpsReceiver() {
        gpsStatusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                    // The provider query runs on the IO dispatcher and the result is posted on
                    // Main, because the view model state is set from the main thread. A null
                    // LocationManager means the update is skipped.
                    CoroutineScope(Dispatchers.IO).launch {
                        val locationManager =
                            context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                        val isGpsEnable = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        Timber.tag("ControlFragment").d("home isGpsEnabled ::" + isGpsEnable)
                        if (isGpsEnable != null) {
                            withContext(Dispatchers.Main) {
                                viewModel.setGpsEnabled(isGpsEnable)
                            }
                        }
                    }
                }
            }
        }
        val locationIntentFilter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        // The flag argument to registerReceiver only exists from API 33 (TIRAMISU), so older
        // versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(
                gpsStatusReceiver,
                locationIntentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            requireContext().registerReceiver(gpsStatusReceiver, locationIntentFilter)
        }
    }

    private fun processBleState(status: BleViewStatus) {
        // Handles the four status strings and ignores any others. For each one it syncs the
        // Bluetooth flag into both the view model and the BLE controller, then reports the device
        // outcome to the controller.
        Timber.tag("ControlFragment").d("home processBleViewStatus ::" + status.state)
        when (status.state) {
            "BleStatus" -> {
                // When Bluetooth is reported off, any running scan is stopped first. A null
                // bleEnabled leaves the flags unchanged.
                if (status.bleEnabled == false) {
                    if (BluetoothHelper.getInstance().isScanning()) {
                        BluetoothHelper.getInstance().stopScan()
                    }
                }
                val isBleStatus = status.bleEnabled
                if (isBleStatus != null) {
                    viewModel.setBleEnabled(isBleStatus)
                    bleController.updateBleState(isBleStatus)
                }
            }

            "ConnectSuccess" -> {
                val isBleConnect = status.bleEnabled
                if (isBleConnect != null) {
                    viewModel.setBleEnabled(isBleConnect)
                    bleController.updateBleState(isBleConnect)
                }
                val selectDevice = status.device
                selectDevice?.let {
                    bleController.onConnectSuccess(selectDevice)
                }
            }

            "ConnectFail" -> {
                // Unlike the other branches, this one reads the live Bluetooth and GPS state
                // instead of trusting the status fields, so the UI reflects the actual adapter
                // after a failure.
                val blueToothUtils = BluetoothHelper.getInstance()
                bleController.updateBleState(blueToothUtils.isBluetoothEnabled())
                viewModel.setBleEnabled(blueToothUtils.isBluetoothEnabled())
                viewModel.setGpsEnabled(LocationUtils.isGpsEnabled(requireContext()))
                val selectDevice = status.device
                selectDevice?.let {
                    bleController.onConnectFail(selectDevice)
                }
            }

            "ConnectNOT" -> {
                val isBleStatus = status.bleEnabled
                if (isBleStatus != null) {
                    viewModel.setBleEnabled(isBleStatus)
                    bleController.updateBleState(isBleStatus)
                }
                val selectDevice = status.device
                selectDevice?.let {
                    bleController.onConnectNot(selectDevice)
                }
            }

            else -> {}
        }
    }

    private fun processDevice(deviceInfo: String) {
        // Dispatches click events from the view model by string. Strings that match no branch are
        // ignored.
        when (deviceInfo) {
            "CLICK_DEVICE_OPEN_CHECK" -> {
                showDeviceOpenGuide()
            }

            "CLICK_DEVICE_OPEN_H5" -> {
                showDeviceOpenGuide()
            }

            "CLICK_DEVICE_OPEN" -> {
                openDeviceToConnect()
            }

            "click_control_device_list" -> {
                startActivityWithAnimation(requireContext(), DeviceListActivity::class.java)
            }

            "click_show_control_device_list" -> {
                showDeviceListDialog()
            }

            "click_discovery_device" -> {
                // The selection screen only opens when ConnectivityChecker allows discovery in the
                // current context.
                if (ConnectivityChecker.canDiscover(requireContext())) checkWifiController()
            }

            "click_device_shut_down" -> {
                // The power key is sent without checking the connection state, unlike the remote
                // keys below.
                wifiController.sendKey("SRAF_KEY_RC_POWER")
            }

            "click_connect_device" -> {
                goToConnectHaveDevice()
            }

            "click_device_remote" -> {
                // The remote screen follows the current transport: the Wi-Fi controller screen for
                // Wi-Fi devices and the BLE controller screen for ZIP devices.
                if (isWifiControl) {
                    startActivityWithAnimation(requireContext(), DeviceControllerActivity::class.java)
                } else {
                    startActivityWithAnimation(requireContext(), BleControllerActivity::class.java)
                }
            }

            "click_device_details" -> {
                val selectDevice = deviceManager.selectedDevice().value
                // Without a selected device that has a MAC address, the tap does nothing.
                if (selectDevice != null && selectDevice.macAddress.isNotEmpty()) {
                    val bundle = Bundle()
                    bundle.putString("DEVICE_ID", selectDevice.deviceId)
                    bundle.putString("DEVICE_MAC", selectDevice.macAddress)
                    bundle.putString("DEVICE_NAME", selectDevice.deviceName)
                    bundle.putBoolean("DEVICE_SELECT", true)
                    startActivityWithBundle(requireContext(), DeviceDetailsActivity::class.java, bundle)
                }
            }

            "click_device_update" -> {
                val goToMarket = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("market://details?id=" + requireContext().packageName)
                }
                // With no app store to handle the link, the error is only logged.
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    Timber.tag("ControlFragment").e("click_device_update exception --- ${e.message}")
                }
            }
            // RC
            "SRAF_KEY_RC_RECORD", "SRAF_KEY_RC_UPDATE", "SRAF_KEY_RC_PAGE_UP", "SRAF_KEY_RC_PAGE_DOWN" -> {
                // Remote keys are only forwarded while the view model reports a connected device.
                // In any other state they are dropped.
                if (viewModel.devState().value == DeviceState.DEVICE_CONNECTED) {
                    wifiController.sendKey(deviceInfo)
                }
            }
        }
    }

    fun checkWifiController() {
        startActivityWithAnimation(
            requireContext(),
            WifiAndBleSelectActivity::class.java
        )
    }

    fun openDeviceToConnect() {
        // Wi-Fi has to be enabled even before the guard below, because opening the device goes
        // over Wi-Fi.
        if (!NetworkUtils.isWifiEnabled(context)) {
            wifiController.onWifiUnavailable()
            return
        }
        // A pending open is not restarted while isDeviceOpen is true.
        if (viewModel.isDeviceOpen().value == true) {
            Timber.tag("ControlFragment").i("openDeviceToConnect return IsDeviceOpen == true")
            return
        }
        // The BSSID goes to the session before openDevice runs, and it may be null when nothing is
        // selected.
        DeviceSession.getInstance().setBssid(deviceManager.selectedDevice().value?.bssid)
        deviceManager.selectedDevice().value?.let {
            deviceOpenController.openDevice(requireContext(), viewModel, it)
        }
    }

    fun goToConnectHaveDevice() {
        // The Wi-Fi check only applies to Wi-Fi devices. A ZIP device over BLE proceeds even with
        // Wi-Fi off.
        if (isWifiControl && !NetworkUtils.isWifiEnabled(context)) {
            wifiController.onWifiUnavailable()
            return
        }
        val selectDevice = deviceManager.selectedDevice().value
        if (selectDevice?.devState == DeviceState.DEVICE_CONNECTING) {
            Timber.tag("ControlFragment").i("goToConnectHaveDevice return devState connecting")
            return
        }

        // The selected device is selected again as a copy, which passes a new object into the
        // manager before connecting.
        selectDevice?.let { deviceManager.selectDevice(it.copy()) }
        // An explicit connect marks the MAC as allowed to auto-connect later, for example when the
        // network comes back. An empty MAC records nothing.
        if (selectDevice?.macAddress.isNullOrEmpty()) {
        } else {
            selectDevice?.let {
                autoConnectMap.set(
                    it.macAddress,
                    true
                )
            }
        }
        // jump according to device/wifi
        if (isWifiControl) {
            wifiController.connect(selectDevice?.copy())
        } else {
            connectType = 0
            checkPermissions()
        }
    }

    private fun checkPermissions() {
        // Every call rebuilds the list, so only permissions that are still missing right now are
        // requested and later verified.
        missingPermissions.clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            addMissingPermission(Manifest.permission.BLUETOOTH_SCAN)
            addMissingPermission(Manifest.permission.BLUETOOTH_ADVERTISE)
            addMissingPermission(Manifest.permission.BLUETOOTH_CONNECT)
            // Fine location is granted only when asked for together with coarse.
            addMissingPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            addMissingPermission(
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            addMissingPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            addMissingPermission(
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
        // With nothing missing, the explanation dialog and system prompt are skipped and the flow
        // goes straight to the Bluetooth check.
        if (missingPermissions.size < 1) {
            goToConnect()
        } else {
            requestDialog()
        }
    }

    // 地理位置 go to Location permission requirements description
    private fun requestDialog() {
        // The dialog explains why location is needed. The system request only starts from its
        // confirm button, so dismissing the dialog any other way requests nothing.
        val dialog = TipMessageDialog.newInstance()
        dialog.setTitle(requireContext().resources.getString(R.string.zen_location_permission_description_tip))
        dialog.setMessage(requireContext().resources.getString(R.string.zen_location_permission_description))
        dialog.setConfirmText(requireContext().resources.getString(R.string.zen_confirm))
        dialog.setConfirmListener {
            dialog.dismiss()
            permissionLauncher.launch(
                missingPermissions.toTypedArray()
            )
        }
        dialog.show(childFragmentManager, "tip_message")
    }

    private fun addMissingPermission(permission: String) {
        if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(permission)
        }
    }

    private fun allPermissionsGranted(permissionMap: Map<String, Boolean>): Boolean {
        // A permission with no entry in the result map counts as not granted. An empty missing
        // list returns true.
        for (permission in missingPermissions) {
            Timber.tag("ControlFragment").d("蓝牙授权 -- " + permissionMap[permission].toString())
            if (permissionMap[permission] != true) {
                return false
            }
        }
        return true
    }

    override fun onButtonClick(type: Int) {
        // 0 opens the device list screen and 1 opens the Wi-Fi/BLE selection. Any other value is
        // ignored.
        when (type) {
            0 -> startActivityWithAnimation(requireContext(), DeviceListActivity::class.java)
            1 -> checkWifiController()
        }
    }

    override fun onDeviceSelected(bean: ControlDeviceDetailsBean) {

        Timber.tag("ControlFragment").d(
            "onSwitchDevice bean mac %s %s",
            bean.macAddress,
            bean.deviceName
        )
        // The current device is set before the type check, so even an unsupported device is shown
        // as current while no connection is started for it.
        viewModel.setCurrentDevice(bean)
        if (!inDeviceType(bean.deviceName)) {
            return
        }
        Timber.tag("ControlFragment").d("onSwitchDevice goto onSwitchDevice")
        if (bean.macAddress.isNotEmpty()) {
            autoConnectMap[bean.macAddress] = true
        }
        // ZIP devices go through the BLE permission flow with connectType 1, so getLocation later
        // calls switchConnect. For Wi-Fi devices the BLE controller is stopped before the Wi-Fi
        // controller switches.
        if (bean.deviceName.contains("ZIP", ignoreCase = true)) {
            isWifiControl = false
            connectType = 1
            checkPermissions()
        } else {
            isWifiControl = true
            bleController.stop()
            deviceManager.selectDevice(bean.copy())
            wifiController.switchDevice(bean.copy())
        }
    }

    private fun processCurrent(data: ControlDeviceDetailsBean) {
        Timber.tag("ControlFragment").d("home processCurrentData data ::" + data.devState + " ::" + data)
        viewModel.setCurrentDevice(data)
        // The connected callback only fires when the device is connected and has both a name and a
        // MAC address.
        if (data.devState == DeviceState.DEVICE_CONNECTED) {
            if (data.deviceName.isNotEmpty() && data.macAddress.isNotEmpty()) {
                Timber.tag("ControlFragment").d("ctr fragment processCurrent ----")
                viewModel.onDeviceConnected(data)
            }
        }
    }

    fun showDeviceListDialog() {
        DeviceListDialog.newInstance().let {
            it.setListener(this)
            // The dialog is seeded with the current device list and then merged with the history
            // list, using an empty list when there is no history. Both calls receive the current
            // MAC address.
            val currentMac: String = viewModel.currentMac()
            val deviceList = deviceManager.deviceList().value
            deviceList?.let { list ->
                it.setDevices(
                    currentMac,
                    list.toMutableList()
                )
            }
            val historyList = deviceManager.historyList().value
            it.mergeDevices(
                currentMac,
                historyList ?: ArrayList()
            )
            // Shown on the activity's fragment manager rather than childFragmentManager.
            it.show(requireActivity().supportFragmentManager, "DeviceListDialog")
        }
    }

    fun refreshData() {
        // Each Wi-Fi refresh also refreshes the device-open controller, so the open state follows
        // the same timer.
        wifiController.setOnRefreshListener {
            deviceOpenController.refresh()
        }
    }

    fun processConnectFail(isFail: Boolean) {
        Timber.tag("ControlFragment").e("ctr fragment processConnectFail:: $isFail")
        // Acts only on a failure while the failure state is still false. It then switches the
        // device view model to a no-BLE, Wi-Fi data view and clears the last addresses.
        if (isFail && deviceViewModel.connectFailState().value == false) {
            deviceViewModel.setNotBleData(true)
            deviceViewModel.setBleStatus(false)
            deviceViewModel.setBleConnect(false)
            deviceViewModel.setDevLastAddress(emptyList())
            deviceViewModel.setWifiData(true)
        }
    }

    fun selectCurrent(it: ControlDeviceDetailsBean?) {
        it?.let { selectDevice ->
            Timber.tag("ControlFragment")
                .d("home selectCurrent data ::" + selectDevice.devState + " ::" + selectDevice)
            if (selectDevice.devState == DeviceState.DEVICE_CONNECTED) {
                // Recommendations are asked for once per model for this fragment instance, since
                // recommendModels is never cleared.
                requestRecommendList(selectDevice.deviceModel)
            }
            // The transport is derived from the name again on every selection change, so
            // isWifiControl stays consistent with devices chosen from other screens.
            isWifiControl = !selectDevice.deviceName.contains("ZIP", ignoreCase = true)
            val type =
                if (selectDevice.macAddress.isNotEmpty()) selectDevice.devState else DeviceState.NO_DEVICE
            viewModel.devState().value = type
        }
    }

    fun inDeviceType(deviceName: String?): Boolean {
        val deviceType = arrayOf(
            "D1",
            "D1 Pro",
            "ZIP"
        )
        // A null or empty name is accepted, so an unnamed device is not rejected by this check.
        if (deviceName.isNullOrEmpty()) {
            return true
        }
        // The match is a case-insensitive substring test. For example, "my d1 pro" matches through
        // "D1", while "X2" matches none of the entries and returns false.
        if (deviceType.any { deviceName.contains(it, ignoreCase = true) }) {
            return true
        }
        return false
    }

    fun requestRecommendList(deviceModel: String) {
        if (!recommendModels.contains(deviceModel)) {
            Timber.tag("ControlFragment").d("getRecommendList " + deviceModel)
            recommendModels.add(deviceModel)
            viewModel.getRecommendList(deviceModel)
        }
    }

    fun processWifiChange(it: Boolean) {
        // Network changes only matter for Wi-Fi devices. BLE control ignores them.
        if (!isWifiControl) {
            Timber.tag("ControlFragment").w("device, wifi default, not go to wifi")
            return
        }
        Timber.tag("ControlFragment").i("handleNetStateChange connect : " + it)
        wifiController.stopTimer()
        val device = deviceManager.selectedDevice().value
        // Losing the network marks the selected device as not connected and pushes that state back
        // to the manager.
        if (!it && device != null) {
            device.devState = DeviceState.DEVICE_NOT_CONNECT
            deviceManager.updateDevice(device)
        }
        if (it) {
            // A regained network only attempts a reconnect when a current MAC exists and a device
            // is selected.
            if (viewModel.currentMac().isNotEmpty()) {
                device?.let {
                    checkWifiConnect(device)
                }
            }
        }
    }

    fun checkWifiConnect(deviceInfo: ControlDeviceDetailsBean) {
        // The skip flag is consumed once. It also turns auto-connect off for this MAC until an
        // explicit connect sets the map entry to true again.
        if (DeviceManager.getInstance().isSkipAutoConnect()) {
            autoConnectMap[deviceInfo.macAddress] = false
            DeviceManager.getInstance().setSkipAutoConnect(false)
            return
        }
        val lastBle = autoConnectMap[deviceInfo.macAddress]
        if (AppConfig.getInstance().isAutoConnectEnabled() && lastBle == true) {
            val connectedDevice = deviceManager.connectedDevice()
            val selectDevice = deviceManager.selectedDevice().value
            Timber.tag("ControlFragment").i(
                "onResume connectToWifi connect  %s, %s",
                selectDevice?.macAddress,
                connectedDevice?.macAddress
            )
            val bssid = connectedDevice?.macAddress
            // Connects only when the manager reports no connected MAC or the same MAC as the
            // selection, compared case-insensitively. For example, selected "AA:BB" and connected
            // "aa:bb" connects, while connected "CC:DD" does not.
            if (selectDevice != null && (bssid == null || bssid.isEmpty() || selectDevice.macAddress.equals(
                    bssid,
                    ignoreCase = true
                ))
            ) {
                Timber.tag("ControlFragment")
                    .d("autoConnectToWifi goto %s", deviceManager.selectedDevice().value?.macAddress)
                wifiController.connectToWifi(selectDevice)
            }
            Timber.tag("ControlFragment").d("ControlFragment::autoConnectToWifi")
        }
    }

    fun checkBleConnect(device: ControlDeviceDetailsBean) {
        val lastBle = autoConnectMap[device.macAddress]
        // Auto-connect needs the global setting enabled and an earlier explicit connect for this
        // MAC. An empty MAC stops the attempt after the log line.
        if (AppConfig.getInstance().isAutoConnectEnabled() && lastBle == true) {
            Timber.tag("ControlFragment").i("ControlFragment::onResume - connectToBle")
            if (device.macAddress.isEmpty()) {
                return
            }
            BleDeviceConnect.getInstance().connectBle(device.macAddress)
        }
    }

    fun onClickAutoConnect(device: ControlDeviceDetailsBean) {
        val deviceName = device.deviceName
        Timber.tag("ControlFragment").d("onAutoConnect selectDeviceName " + deviceName)
        // "ZIP" is checked first, so a name containing both "ZIP" and "D1" uses BLE. A name that
        // matches none of the branches does not auto-connect.
        if (deviceName.contains("ZIP", ignoreCase = true)) {
            checkBleConnect(device)
        } else if (deviceName.contains("D1 Pro", ignoreCase = true)) {
            checkWifiConnect(device)
        } else if (deviceName.contains("D1", ignoreCase = true)) {
            checkWifiConnect(device)
        }
    }

    companion object
}
