/*
 * Stores each value once in the constructor fields. The body's properties read and write those
 * fields under the names callers use, so setting mac also changes macAddress and macAddr. Because
 * this is a data class, equality, hashCode, copy and toString cover only the constructor fields,
 * and the aliases follow them.
 */
package app.device

/**
 * A projector found on the local network (NSD / mDNS TXT record) or, for the BLE list, a scanned
 * device. DeviceNsdManager fills the TXT keys (os, osVersion, deviceName, macAddr, modelName,
 * protocolVersion, features), the Wi-Fi MAC split off the advertised name and the resolved
 * addresses and port. The screens and the connect code read the same values under other names;
 * those are the properties in the body, each backed by one of the fields below.
 */
data class DeviceInfo(
    var deviceName: String? = null,
    var wifiMac: String? = null,
    var macAddr: String? = null,
    var os: String? = null,
    var osVersion: String? = null,
    var modelName: String? = null,
    var protocolVersion: String? = null,
    var features: String? = null,
    /** Resolved addresses, newest first. */
    var ipAddresses: List<String>? = null,
    var port: Int? = null,
    var serialNumber: String? = null,
    var manufacturer: String? = null,
) {
    /**
     * An alias of deviceName, so changing it changes the record's equality.
     */
    var name: String?
        get() = deviceName
        set(value) { deviceName = value }

    /** The device MAC (TXT "macAddr"), the identity the app stores and reconnects by. */
    var macAddress: String?
        get() = macAddr
        set(value) { macAddr = value }

    /**
     * Writes here also change macAddress, since both read macAddr.
     */
    var mac: String?
        get() = macAddr
        set(value) { macAddr = value }

    var addresses: List<String>?
        get() = ipAddresses
        set(value) { ipAddresses = value }

    /**
     * Shares ipAddresses with addresses, so assigning either one replaces the list that address
     * reads first. A null or empty list makes address null.
     */
    var connectIp: List<String>?
        get() = ipAddresses
        set(value) { ipAddresses = value }

    /** The first (newest) resolved address. */
    val address: String?
        get() = ipAddresses?.firstOrNull()

    /**
     * An alias of modelName.
     */
    var model: String?
        get() = modelName
        set(value) { modelName = value }

    /** The system version the device reports (TXT "osVersion"). */
    var version: String?
        get() = osVersion
        set(value) { osVersion = value }

    /** The Wi-Fi MAC, kept on the device record as its bssid (the Wake-on-LAN target). */
    val bssid: String?
        get() = wifiMac
}
