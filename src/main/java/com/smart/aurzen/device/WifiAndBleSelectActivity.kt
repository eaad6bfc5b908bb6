/*
 * Lets the user pick a device type to add and starts the matching pairing path. A two-column grid
 * shows the built-in tiles first, then names from a supported-device list. That list is read from
 * a key-value cache and fetched from the network at the same time, and a successful network result
 * is saved back to the cache. Tapping the ZIP tile runs a chain of checks (permissions, Bluetooth
 * on, location on, login) before the connect controller scans. Tiles whose names start with "D1"
 * restart the helper's search after login, and every other tile opens an update dialog. Device and
 * Bluetooth events arrive through the shared repository's observers; once the current device is
 * connecting or connected, this screen and the device list screen are closed.
 */
package com.smart.aurzen.device

import ble.BleManager
import timber.log.Timber
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.smart.aurzen.R
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.activity.DeviceListActivity
import com.smart.aurzen.common.view.TipMessageDialog
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import com.smart.aurzen.modeldata.DeviceSupportItem
import com.smart.aurzen.modeldata.DeviceSupportListData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location.LocationUtils
import network.AurzenApi
import network.RetrofitFactory
import app.state.DeviceState
import app.login.ui.GpsPermissionDialog
import app.login.ui.PermissionDialog
import app.login.ui.setTitleView
import app.login.ui.showPaddingText
import app.util.ScaleUtil
import app.util.KvStore
import app.util.ValidationUtil
import app.device.ControlViewModel
import viewmodel.DeviceEvent
import app.device.DeviceListViewModel

class WifiAndBleSelectActivity : BaseActivity() {
    /**
     * Plain field set on the main thread by both loaders; the grid reads it only through
     * buildDeviceItems, so each loader assigns it before raising its loaded flag.
     */
    private var deviceList: List<DeviceSupportItem>? = null
    val deviceRepository = ControlDeviceViewModel.getInstance()
    /**
     * Handles the Wi-Fi search path used by the "D1" tiles, and draws its own dialogs inside
     * setContent.
     */
    private val bleHelper = DeviceUIManager()
    private val wifiViewModel: DeviceListViewModel by viewModels()
    val bleManager: BleManager<BleExtendDevice> = BleManager.getInstance()
    /**
     * Handles the Bluetooth scan and connect path used by the ZIP tile. It receives the events
     * that handleBleStatus routes to it.
     */
    private val connectController = BLeDeviceUIManager()
    private val deviceViewModel: ControlViewModel by viewModels()

    /**
     * Shared by requestBlePermissions, which fills it, showLocationPermissionTip, which requests
     * it, and areAllPermissionsGranted, which checks the answers against it. It must not change
     * between the request and its callback.
     */
    val permissionList = mutableListOf<String>()
    private var showPermissionDialog = mutableStateOf(false)
    private var showGpsDialog = mutableStateOf(false)
    private var showUpdateDialog by mutableStateOf(false)

    /**
     * Callback of the permission request. If any requested permission is denied, the settings
     * dialog is shown and the flow stops there; otherwise it goes on to the Bluetooth check.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        Timber.tag("WifiAndBleSelectActivity").d("select activity 蓝牙授权回调")
        if (this.areAllPermissionsGranted(result)) {
            this.checkBluetoothEnabled()
        } else {
            showPermissionDialog.value = true
            Timber.tag("WifiAndBleSelectActivity").d("select activity 去设置里授权蓝牙权限")
        }
    }
    /**
     * The result is only logged, so returning from the location settings does not start a scan by
     * itself.
     */
    private val gpsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) Timber.tag("WifiAndBleSelectActivity").d("select activity gps is open")
        else Timber.tag("WifiAndBleSelectActivity").d("select activity gps is close")
    }

    /**
     * Both loaders run on IO at the same time and each writes deviceList on the main thread.
     * The cached copy is taken only while no network result has arrived, so it never replaces one.
     */
    private fun loadData() {
        loadSpData()
        loadRequestData()
    }

    @Composable
    fun SetShowView(viewModel: DeviceListViewModel) {
        // The title's back action closes the screen; the grid fills the space below a 20 dp gap.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.zen_111111))
                .padding(top = ScaleUtil.dp(3)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            setTitleView(stringResource(R.string.zen_device_list_add_title)) {
                finishWithTransition()
            }
            Spacer(modifier = Modifier.height(ScaleUtil.dp(20)))
            SetShowDeviceGrid(viewModel)
        }
        // Android 12 (API 31) added separate Bluetooth permissions, so the explanation text
        // differs by version.
        val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stringResource(R.string.zen_location_get_ble_above12)
        } else {
            stringResource(R.string.zen_location_get_ble_below12)
        }

        // Both dialogs are part of this composition and show only while their state flag is true;
        // the confirm actions clear the flag before leaving the app for settings.
        PermissionDialog(
            showPermissionDialog.value,
            stringResource(R.string.zen_permission_to_get),
            text,
            {
                showPermissionDialog.value = false
            },
            {
                showPermissionDialog.value = false
                this.openAppSettings()
            }
        )

        GpsPermissionDialog(
            showGpsDialog.value,
            stringResource(R.string.zen_permission_to_gps),
            {
                showGpsDialog.value = false
            },
            {
                showGpsDialog.value = false
                this.openLocationSettings()
            }
        )
    }

    @Composable
    fun SetShowDeviceGrid(viewModel: DeviceListViewModel) {
        // Reading both flags here lets the grid rebuild its items once either loader reports a
        // list.
        val spDataLoaded = viewModel.spDataLoaded.value
        val netDataLoaded = viewModel.netDataLoaded.value
        // Two fixed columns, each tile 160 by 180 dp, spaced 15 dp apart in both directions.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxSize()
                .padding(start = ScaleUtil.dp(20), end = ScaleUtil.dp(20)),
            verticalArrangement = Arrangement.spacedBy(ScaleUtil.dp(15)),
            horizontalArrangement = Arrangement.spacedBy(ScaleUtil.dp(15))
        ) {
            // Until a device list has been loaded only the built-in items are shown
            val items = if (!spDataLoaded && !netDataLoaded) getDefaultItems() else buildDeviceItems()
            itemsIndexed(items) { index, item ->
                Column(
                    modifier = Modifier
                        .width(ScaleUtil.dp(160))
                        .height(ScaleUtil.dp(180))
                        .background(colorResource(R.color.zen_2c2c2c), RoundedCornerShape(ScaleUtil.dp(6)))
                        .clickable { handleImageClick(item.name) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Runs on every composition of a tile, so it may log the same name more than
                    // once.
                    Timber.tag("WifiAndBleSelectActivity").d("device item --- ${item.name}")
                    Spacer(modifier = Modifier.height(ScaleUtil.dp(10)))
                    showPaddingText(item.name ?: "", Color.White, ScaleUtil.sp(18), TextAlign.Left)
                    // Built-in items carry a local drawable; items from the loaded list have only
                    // a URL, so they are fetched with Coil and decoded at 580 by 500 pixels.
                    if (item.icon == null) {
                        // The arguments are height then width, so the network image gets 145 dp of
                        // width and 125 dp of height, the same box as the local image below.
                        LoadNetImageView(
                            item.requestUrl,
                            580,
                            500,
                            R.mipmap.zen_small_back_item,
                            ScaleUtil.dp(125),
                            ScaleUtil.dp(145)
                        )
                    } else {
                        Image(
                            painter = painterResource(item.icon),
                            contentDescription = "device$index",
                            modifier = Modifier
                                .width(ScaleUtil.dp(145))
                                .height(ScaleUtil.dp(125)),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }
        }
    }

    @Composable
    fun LoadNetImageView(url: String?, imageWidth: Int, imageHeight: Int, placeholder: Int, height: Dp, width: Dp) {
        // The small placeholder is drawn first and the network image over it in the same centered
        // box. While the request loads, or if it yields nothing, only the placeholder is visible.
        Box(
            modifier = Modifier
                .width(width)
                .height(height),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(placeholder),
                contentDescription = null,
                modifier = Modifier
                    .width(ScaleUtil.dp(80))
                    .height(ScaleUtil.dp(20)),
                contentScale = ContentScale.Fit
            )
            Image(
                painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(LocalContext.current)
                        .data(url)
                        .size(imageWidth, imageHeight)
                        .build()
                ),
                contentDescription = null,
                modifier = Modifier
                    .width(width)
                    .height(height),
                contentScale = ContentScale.Fit
            )
        }
    }

    @Composable
    fun SetUpdateDialogView() {
        if (showUpdateDialog) {
            // Back press or a tap outside closes the dialog. Turning off the platform width lets
            // the column keep its own 280 dp width.
            Dialog(
                onDismissRequest = { showUpdateDialog = false },
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true,
                    usePlatformDefaultWidth = false
                )
            ) {
                SetShowViewColumn()
            }
        }
    }

    @Composable
    fun SetShowViewColumn() {
        Column(
            modifier = Modifier
                .width(ScaleUtil.dp(280))
                .height(ScaleUtil.dp(160))
                .clip(RoundedCornerShape(ScaleUtil.dp(10)))
                .background(colorResource(R.color.zen_191919)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title row uses clickType 3, which matches neither branch, so tapping it does
            // nothing.
            SetShowViewColumnItem(
                stringResource(R.string.zen_device_select_go_update),
                100,
                ScaleUtil.sp(18),
                R.color.zen_white,
                3
            )
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ScaleUtil.dp(1))
                    .background(colorResource(R.color.zen_222222))
            )
            Row(
                modifier = Modifier
                    .width(ScaleUtil.dp(280))
                    .height(ScaleUtil.dp(55))
            ) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    // Cancel uses type 2 and only closes the dialog.
                    SetShowViewColumnItem(
                        stringResource(R.string.zen_cancel),
                        55,
                        ScaleUtil.sp(16),
                        R.color.zen_theme,
                        2
                    )
                }
                Spacer(
                    modifier = Modifier
                        .height(ScaleUtil.dp(55))
                        .width(ScaleUtil.dp(1))
                        .background(colorResource(R.color.zen_111111))
                )
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    // Update uses type 1, which closes the dialog and opens the store page.
                    SetShowViewColumnItem(
                        stringResource(R.string.zen_device_click_update),
                        55,
                        ScaleUtil.sp(16),
                        R.color.zen_theme,
                        1
                    )
                }
            }
        }
    }

    // clickType 1 closes the dialog and opens the store page, 2 only closes the dialog
    @Composable
    fun SetShowViewColumnItem(text: String, itemHeight: Int, fontSize: TextUnit, fontColor: Int, clickType: Int) {
        // Passing a remembered source with a null indication makes the row clickable without a
        // ripple.
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(ScaleUtil.dp(itemHeight))
                .padding(start = ScaleUtil.dp(3), end = ScaleUtil.dp(3))
                .clickable(interactionSource = interactionSource, indication = null) {
                    if (clickType == 1) {
                        showUpdateDialog = false
                        openMarketPage()
                    } else if (clickType == 2) {
                        showUpdateDialog = false
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            showPaddingText(text, colorResource(fontColor), fontSize, TextAlign.Center)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the cached and network loads before the UI is set, so either result can be shown
        // on first draw.
        this.loadData()
        // A new LiveData observer receives the current value at once. The stale state is therefore
        // reset in place first, or processCurrentData could close this screen straight away for a
        // device left connecting or connected.
        val devData = deviceRepository.getCurrentDevice().value
        if (devData != null) {
            devData.devState = DeviceState.DEVICE_NOT_CONNECT
        }
        // Clearing the last Bluetooth event keeps the observer below from replaying an old event,
        // because null values are skipped.
        deviceRepository.getBleStatus().value = null

        this.bleHelper.init(this, wifiViewModel, deviceRepository)
        this.connectController.initialize(this, deviceViewModel)

        deviceRepository.getCurrentDevice().observe(this) { data ->
            data?.let {
                processCurrentData(it)
            }
        }
        deviceRepository.getBleStatus().observe(this) { status ->
            status?.let {
                handleBleStatus(it)
            }
        }
        // The helpers' dialog views are composed after this screen's content, so they draw above
        // the grid.
        setContent {
            SetShowView(wifiViewModel)
            SetUpdateDialogView()
            bleHelper.SetDiscoveryShowView()
            connectController.SetDiscoveryShowView()
        }
    }

    /**
     * Routes repository events to the connect controller by their type string. A null type, or any
     * type not listed, is ignored.
     */
    private fun handleBleStatus(status: DeviceEvent) {
        Timber.tag("WifiAndBleSelectActivity").d("select activity Ble status ::$status")
        status.type?.let {
            when (it) {
                "FindToUIThread" -> {
                    status.deviceList?.let { data -> this.connectController.onDevicesFound(data) }
                }
                "ConnectSuccess" -> {
                    status.device?.let { device -> this.connectController.onDeviceConnectSuccess(device) }
                }
                "ConnectFail" -> {
                    status.device?.let { device -> this.connectController.onDeviceNotConnected(device) }
                }
                "FoundFail" -> {
                    this.connectController.onDeviceFoundFail()
                }
                "BleStatus" -> {
                    // When Bluetooth is reported off and a scan is running, it is stopped before the
                    // controller is told of the change.
                    if (status.enabled == false) {
                        val scanning = bleManager.isScanning()
                        if (scanning) {
                            bleManager.stopScan()
                        }
                    }
                    status.enabled?.let { enabled -> this.connectController.onBleStatusChanged(enabled) }
                }
            }
        }
    }

    /**
     * Only the connecting and connected states close screens. Besides this screen, the device list
     * screen is closed, so the user leaves the add flow entirely.
     */
    private fun processCurrentData(currData: ControlDeviceDetailsBean?) {
        Timber.tag("WifiAndBleSelectActivity").d("select activity processCurrentData ::${currData?.devState}")
        if (currData?.devState == DeviceState.DEVICE_CONNECTING || currData?.devState == DeviceState.DEVICE_CONNECTED) {
            this.finishWithTransition()
            this.finishActivityOfClass(DeviceListActivity::class.java)
        }
    }

    private fun loadRequestData() {
        // Runs on IO in its own scope, not tied to this screen's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = RetrofitFactory.getRetrofit().create(AurzenApi::class.java)!!
                val data: DeviceSupportListData = api.postDeviceSupportList()
                withContext(Dispatchers.Main) {
                    // On a non-200 code, deviceList and the network flag stay unchanged, so a
                    // cached list can still be applied by loadSpData.
                    if (data.code != "200") {
                        Timber.tag("WifiAndBleSelectActivity").i("deviceList loadRequestData null")
                    } else {
                        deviceList = data.data
                        Timber.tag("WifiAndBleSelectActivity").d("deviceList loadRequestData - $deviceList")
                        wifiViewModel.setNetDataLoaded(true)
                    }
                }
                // Runs for every parsed response; saveSpDeviceList itself stores only code "200".
                saveSpDeviceList(data)
            } catch (e: Exception) {
                // Network or parse failures are only logged. The grid keeps the cached list or the
                // built-in items.
                Timber.tag("WifiAndBleSelectActivity").e("deviceList loadRequestData exception -  ${e.message}")
            }
        }
    }

    /**
     * Returns null when nothing has been stored (empty string) or when parsing throws. The key is
     * the same one saveSpDeviceList writes.
     */
    private fun readSpDeviceList(): DeviceSupportListData? {
        try {
            val jsonStr = KvStore.getString("SP_DEVICES_SELECT_LIST", "") ?: ""
            if (jsonStr.isNotEmpty()) {
                Timber.tag("WifiAndBleSelectActivity").d("getSpDeviceList :: jsonStr :$jsonStr")
                return Gson().fromJson(jsonStr, object : TypeToken<DeviceSupportListData>() {}.type)
            }
        } catch (e: Exception) {
            Timber.tag("WifiAndBleSelectActivity").e("getSpDeviceList exception - ${e.message}")
        }
        return null
    }

    /**
     * This list sets the tiles shown before any device list has loaded; these and the "D1" Wi-Fi
     * models are the tiles that can start pairing.
     */
    private fun getDefaultItems(): List<DeviceItem> {
        return listOf(
            DeviceItem("ZIP", R.mipmap.zen_product_zip_medium)
        )
    }

    /**
     * Applies the cached list only if it has code "200" and the network list has not already
     * arrived. This check runs on the main thread, where the network result is also applied, so
     * the two cannot interleave.
     */
    private fun loadSpData() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val data = readSpDeviceList()
                withContext(Dispatchers.Main) {
                    if (data?.code != "200") {
                        Timber.tag("WifiAndBleSelectActivity").i("deviceList loadNetSpData null - ")
                    } else if (!wifiViewModel.netDataLoaded.value) {
                        deviceList = data.data
                        wifiViewModel.setSpDataLoaded(true)
                    }
                }
            } catch (e: Exception) {
                Timber.tag("WifiAndBleSelectActivity").e("deviceList loadNetSpData exception -  ${e.message}")
            }
        }
    }

    /**
     * Drops list entries whose names equal a built-in name, ignoring case, then puts the built-ins
     * first. For example, with the list names "zip", "D1 Pro" and "X", the result is the built-in
     * ZIP tile with its icon, followed by "D1 Pro" and "X" with their URLs.
     */
    private fun buildDeviceItems(): List<DeviceItem> {
        val defaultItems = getDefaultItems()
        val dataList = mutableListOf<DeviceItem>()
        if (!deviceList.isNullOrEmpty()) {
            for (item in deviceList!!) {
                if (defaultItems.none { it.name.equals(item.deviceName, ignoreCase = true) }) {
                    dataList.add(DeviceItem(item.deviceName, requestUrl = item.requestUrl))
                }
            }
        }
        dataList.addAll(0, defaultItems)
        return dataList
    }

    /**
     * Only a code "200" response is written, so the cache never holds a failed response for
     * loadSpData to read.
     */
    private fun saveSpDeviceList(data: DeviceSupportListData) {
        try {
            val dataJson = Gson().toJson(data)
            Timber.tag("WifiAndBleSelectActivity").d("savaSpDeviceList dataJson - %s", dataJson)
            if (data.code == "200") {
                KvStore.put("SP_DEVICES_SELECT_LIST", dataJson)
            }
        } catch (e: Exception) {
            Timber.tag("WifiAndBleSelectActivity").e("savaSpDeviceList exception - ${e.message}")
        }
    }

    /**
     * Names that match a default item, ignoring case, and the Wi-Fi models (names starting with
     * "D1") continue to pairing. Every other tile opens the update dialog.
     */
    private fun handleImageClick(title: String?) {
        // A null title matches no built-in item and fails the "D1" check, so it opens the update
        // dialog. A title "d1 pro" passes the check and goes to the search branch after login.
        val dataItems = getDefaultItems()
        val dataItem = dataItems.find { it.name.equals(title, ignoreCase = true) }
        if (dataItem == null && title?.startsWith("D1", ignoreCase = true) != true) {
            showUpdateDialog = true
            return
        }

        Timber.tag("WifiAndBleSelectActivity").d("select activity clickIndexImage -- $title")
        if (title != null) {
            if (title.startsWith("ZIP", ignoreCase = true)) {
                this.requestBlePermissions()
            } else if (title.startsWith("D1 Pro", ignoreCase = true) || title.startsWith("D1", ignoreCase = true)) {
                if (ValidationUtil.requireLogin(this)) {
                    this.bleHelper.restartSearch()
                }
            }
        }
    }

    private fun openMarketPage() {
        val intent = Intent(Intent.ACTION_VIEW)
        // Uses this app's own package id, so the store opens this app's page.
        intent.data = Uri.parse("market://details?id=${packageName}")
        // With no app store to handle the link, the error is only logged.
        try {
            this.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.tag("WifiAndBleSelectActivity").e("openMarketPage exception - ${e.message}")
        }
    }

    /**
     * The list is rebuilt on each call and holds only permissions not yet granted. API 31 and up
     * asks for scan, advertise, connect, coarse and fine location; older versions ask for coarse and fine
     * location.
     */
    private fun requestBlePermissions() {
        // Clearing first keeps permissions from an earlier tap from being requested again once
        // granted.
        permissionList.clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            addPermissionIfNeeded("android.permission.BLUETOOTH_SCAN")
            addPermissionIfNeeded("android.permission.BLUETOOTH_ADVERTISE")
            addPermissionIfNeeded("android.permission.BLUETOOTH_CONNECT")
            addPermissionIfNeeded(Manifest.permission.ACCESS_COARSE_LOCATION)
            addPermissionIfNeeded(Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            addPermissionIfNeeded(Manifest.permission.ACCESS_COARSE_LOCATION)
            addPermissionIfNeeded(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        // With nothing missing, the permission dialog is skipped. The enable request is started
        // without a result callback, while a Bluetooth already on continues straight to the
        // location check.
        if (permissionList.size < 1) {
            if (!bleManager.isBluetoothEnabled()) {
                this.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            } else {
                this.requestLocationOrScan()
            }
        } else {
            // The explanation dialog comes first; the system request is launched only from its
            // confirm button.
            this.showLocationPermissionTip()
        }
    }

    private fun addPermissionIfNeeded(permission: String) {
        // Adds only permissions not yet granted, so the list may end up empty.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) this.permissionList.add(permission)
    }

    @SuppressLint("MissingPermission")
    private fun checkBluetoothEnabled() {
        if (!bleManager.isBluetoothEnabled()) {
            this.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        } else {
            this.requestLocationOrScan()
        }
    }

    private fun showLocationPermissionTip() {
        // The permissions requested are whatever permissionList holds when confirm is tapped.
        val dialog = TipMessageDialog.newInstance()
        dialog.setTitle(resources.getString(R.string.zen_location_permission_description_tip))
        dialog.setMessage(resources.getString(R.string.zen_location_permission_description))
        dialog.setConfirmText(resources.getString(R.string.zen_confirm))
        dialog.setConfirmListener {
            dialog.dismiss()
            permissionLauncher.launch(this.permissionList.toTypedArray())
        }
        dialog.show(supportFragmentManager, "tip_message")
    }

    private fun requestLocationOrScan() {
        // With location services off, the GPS dialog is shown, and its confirm opens the location
        // settings through gpsLauncher.
        if (!LocationUtils.isLocationEnabled(this)) this.showGpsDialog.value = true
        else this.scanIfLocationEnabled()
    }

    private fun scanIfLocationEnabled() {
        // The scan starts only if the login check passes.
        if (ValidationUtil.requireLogin(this)) connectController.startScan()
    }

    /**
     * Checks only the permissions that were requested; a missing or false entry means denied. With
     * an empty list it returns true.
     */
    private fun areAllPermissionsGranted(results: Map<String, Boolean>): Boolean {
        permissionList.forEach {
            Timber.tag("WifiAndBleSelectActivity").d("蓝牙授权 -- ${results[it]}")
            if (results[it] != true) return false
        }
        return true
    }

    private fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        this.gpsLauncher.launch(intent)
    }

    private fun openAppSettings() {
        // The package URI opens this app's own details page, where the user can grant the denied
        // permissions by hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", packageName, null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.startActivity(intent)
    }

    /**
     * Finds the first activity in the repository's list whose runtime class is exactly the given
     * one, not a subclass. It finishes it and then clears the whole list; nothing is cleared when
     * no match is found.
     */
    private fun finishActivityOfClass(activityClass: Class<out Activity>) {
        try {
            Timber.tag("WifiAndBleSelectActivity").d("select activity finishIndicateActivity")
            deviceRepository.getActivityList().firstOrNull { it::class.java == activityClass }?.let {
                Timber.tag("WifiAndBleSelectActivity").d("activity.finish()")
                it.finish()
                deviceRepository.getActivityList().clear()
            }
        } catch (e: Exception) {
            Timber.tag("WifiAndBleSelectActivity").e("select Exception ${e.message}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag("WifiAndBleSelectActivity").d("select activity onDestroy")
        // Stops any scan this screen's connect controller began.
        connectController.stopScan()
    }

    companion object

    /**
     * Built-in items set icon, and list items set requestUrl instead. The grid picks the local or
     * network image by whether icon is null.
     */
    class DeviceItem(val name: String? = null, val icon: Int? = null, val requestUrl: String? = null)
}
