// Stand-in for the BLE library's device class (the library is served nowhere). The app's
// BleExtendDevice extends it.
package bledevice

import ble.BleScanRecord

open class BleDevice(name: String, address: String) {
    /** The advertised name (the scan record's local name, else the system's device name). */
    var bleName: String = name

    /** The MAC address the connection is opened to. */
    var bleAddress: String = address

    /** Set by the library's manager when its GATT link goes up or down. */
    var isConnected: Boolean = false
        internal set

    /** The record the app last stored from a scan; an empty record before that. */
    var scanRecord: BleScanRecord = BleScanRecord.parseFromBytes(null)

    override fun toString(): String = "BleDevice(name=$bleName, address=$bleAddress, connected=$isConnected)"
}
