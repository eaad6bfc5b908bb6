/*
 * Carries one event as immutable values. type, bleEnabled and enabled are getters over state and
 * isON, so readers of either naming see the same value. toString prints only the number of found
 * devices, and shows found=null when no list was given.
 */
package app.device

import com.smart.aurzen.device.BleExtendDevice

/**
 * A BLE event posted by BleDeviceConnect through the device repository: its state ("BleStatus",
 * "FindToUIThread", "FoundFail", "ConnectSuccess", "ConnectFail", "ConnectNOT"), the device it is
 * about, the devices found so far and whether Bluetooth is on. The home screen reads it as
 * state/bleEnabled, the add-device screen as type/enabled.
 */
class DeviceViewStatus(
    val state: String?,
    val device: BleExtendDevice? = null,
    val deviceList: MutableList<BleExtendDevice>? = null,
    val isON: Boolean? = null,
) {
    val type: String? get() = state
    val bleEnabled: Boolean? get() = isON
    val enabled: Boolean? get() = isON

    override fun toString(): String = "DeviceViewStatus(state=$state, device=$device, found=${deviceList?.size}, isON=$isON)"
}
