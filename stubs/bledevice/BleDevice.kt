// Stand-in for the BLE library's device class (the library is served nowhere). The app's
// BleExtendDevice extends it. The library's obfuscated build names its members a() address,
// b() name, f() connected, c()/y() scan record and r() the address setter; the app's code calls
// them by those names.
package bledevice

open class BleDevice(name: String, address: String) {
    /** The advertised name (the scan record's local name, else the system's device name). */
    var bleName: String = name

    /** The MAC address the connection is opened to. */
    var bleAddress: String = address

    /** Set by the library's manager when its GATT link goes up or down. */
    var isConnected: Boolean = false
        internal set

    private var scanRecord: i5.b_2? = null

    fun a(): String = bleAddress

    fun b(): String = bleName

    fun f(): Boolean = isConnected

    /** The record last stored with y(); an empty record before that. */
    fun c(): i5.b_2 = scanRecord ?: i5.b_2.c(null)

    fun y(record: i5.b_2) {
        scanRecord = record
    }

    fun r(address: String) {
        bleAddress = address
    }

    override fun toString(): String = "BleDevice(name=$bleName, address=$bleAddress, connected=$isConnected)"
}
