/*
 * One eagerly created helper that forwards Bluetooth state, scan status and scan stop to the BLE
 * library's BleManager. The manager is fetched on each use rather than held in a field.
 */
package bluetooth

import ble.BleManager
import com.smart.aurzen.device.BleExtendDevice

/** The phone's Bluetooth state and the BLE scan, through the BLE library's manager. */
class BluetoothHelper private constructor() {
    companion object {
        private val instance = BluetoothHelper()

        @JvmStatic
        fun getInstance(): BluetoothHelper = instance
    }

    private val bleManager: BleManager<BleExtendDevice> get() = BleManager.getInstance()

    fun isBluetoothEnabled(): Boolean = bleManager.isBluetoothEnabled()

    fun isScanning(): Boolean = bleManager.isScanning()

    fun stopScan() = bleManager.stopScan()
}
