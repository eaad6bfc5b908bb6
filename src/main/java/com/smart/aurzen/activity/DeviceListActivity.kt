/*
 * Compose screen listing devices, drawn by ControlDeviceListUI with this activity as its
 * DeviceActionListener. initViews asks the view model to fetch the list, and initData observes
 * click events for navigation and uploadDoneLiveData to close the screen on success. Item actions
 * open the add-device flow, open details with the device's id, MAC and name, or confirm and then
 * delete. Device data is read from the ControlDeviceViewModel instance, whose activities list this
 * screen resets to hold only itself while alive.
 */
package com.smart.aurzen.activity

import android.app.Activity
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.smart.aurzen.R
import com.smart.aurzen.common.base.BaseComposeActivity
import com.smart.aurzen.common.view.TipMessageDialog
import com.smart.aurzen.device.BleDeviceConnect
import com.smart.aurzen.device.ControlDeviceViewModel
import com.smart.aurzen.device.WifiAndBleSelectActivity
import com.smart.aurzen.profile.activity.UserInformationActivity
import app.control.ControlViewModel
import timber.log.Timber
import app.login.ui.ControlDeviceListUI
import app.login.ui.DeviceActionListener
import app.util.AppUtils

class DeviceListActivity : BaseComposeActivity<ControlViewModel>(), DeviceActionListener {

    override val viewModel: ControlViewModel by viewModels()
    /**
     * Not created through viewModels(); the device list, the saved devices, the selected device
     * and the activities list are all read from it.
     */
    private val deviceManager: ControlDeviceViewModel = ControlDeviceViewModel.getLazyInstance()
    private fun handleNavigationAction(action: String) {
        // Strings come from viewModel.clickEvent; any other value does nothing.
        when (action) {
            "return" -> finishWithTransition()
            "personal_information" -> startActivityAnimated(
                this, UserInformationActivity::class.java
            )
        }
    }

    fun addActivity(mainActivity: Activity) {
        deviceManager.activities.add(mainActivity)
    }

    /**
     * Deletes the device at position: if its MAC matches a saved device ignoring case ("AA:bb"
     * matches "aa:BB"), deletion goes to the server by id and MAC; otherwise removeDeviceByMac
     * gets the MAC and the current saved list. A null device list does nothing.
     */
    fun connectDevice(position: Int) {
        deviceManager.bleDeviceListLiveData.value?.let { devices ->
            val device = devices[position]
            val isDeviceSaved = deviceManager.getSavedDevicesLiveData().value?.find { deviceIter ->
                deviceIter.macAddress.equals(device.macAddress, ignoreCase = true)
            }
            if (isDeviceSaved != null) {
                viewModel.deleteDeviceOnServer(device.deviceId, device.macAddress)
            } else {
                viewModel.removeDeviceByMac(device.macAddress, deviceManager.getSavedDevicesLiveData().value)
            }

            // Names containing "ZIP" in any case, such as "Zip Pro", are also removed from
            // BleDeviceConnect by MAC, in addition to the step above.
            if (device.deviceName.contains("ZIP", ignoreCase = true)){
                BleDeviceConnect.getInstance().removeDeviceByMac(device.macAddress)
            }
        }
    }

    fun onProcessDataResult(success: Boolean) {
        Timber.tag("DeviceListActivity")
            .d("ListActivity processData success -- $success ")
        // false is only logged and the screen stays open.
        if (success) finishWithTransition()
    }

    fun showDeleteDialog(position: Int) {
        val tipMessageDialog = TipMessageDialog.newInstance()
        tipMessageDialog.title = resources.getString(R.string.zen_delete_device_msg)
        tipMessageDialog.confirmText = resources.getString(R.string.zen_confirm)
        tipMessageDialog.setConfirmListener {
            tipMessageDialog.dismiss()
            // If checkNetworkOrToast returns false the dialog still closes but nothing is deleted;
            // position is the one captured when the dialog was shown.
            if (AppUtils.checkNetworkOrToast()) connectDevice(position)
        }
        tipMessageDialog.show(supportFragmentManager, "tip_message")
    }

    @Composable
    override fun renderContent() {
        ControlDeviceListUI().ControlDeviceListMainUI(viewModel, this)
    }

    override fun initData() {
        // Both observers are bound to this activity's lifecycle, and null values are ignored.
        viewModel.clickEvent().observe(this) {
            it?.let {
                handleNavigationAction(it)
            }
        }
        viewModel.uploadDoneLiveData.observe(this) {
            it?.let {
                onProcessDataResult(it)
            }
        }
    }

    override fun initViews() {
        viewModel.fetchDeviceList()
    }

    override fun onItemAction(actionType: Int, position: Int, isSelected: Boolean?) {
        // 0 starts the add-device flow, 1 opens details and 2 asks to delete; any other value is
        // ignored.
        when (actionType) {
            0 -> {
                Timber.tag("DeviceListActivity")
                    .d("开始搜索设备和链接设备")
                startActivityAnimated(
                    this,
                    WifiAndBleSelectActivity::class.java
                )
            }

            1 -> {
                deviceManager.bleDeviceListLiveData.value?.let { devices ->
                    val bundle = Bundle().apply {
                        putString("DEVICE_ID", devices[position].deviceId)
                        putString("DEVICE_MAC", devices[position].macAddress)
                        putString("DEVICE_NAME", devices[position].deviceName)
                        // DEVICE_SELECT is put only when true, so for false or null the key is
                        // absent.
                        if (isSelected == true) {
                            putBoolean("DEVICE_SELECT", isSelected)
                        }
                    }
                    startActivityWithBundle(
                        this,
                        DeviceDetailsActivity::class.java,
                        bundle
                    )
                }
            }

            2 -> {
                showDeleteDialog(position)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Before the activities list is reset, a copy of the selected device, if there is one, is
        // stored through setDeletedDevice.
        deviceManager.selectedDeviceLiveData.value?.let { deviceManager.setDeletedDevice(it.copy()) }
        // Clearing and then adding leaves this activity as the only entry.
        deviceManager.activities.clear()
        addActivity(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes only this instance, so an entry added by another screen stays.
        deviceManager.activities.remove(this)
        Timber.tag("ControlFragment").d("addActivity --onDestroy")
    }
}
