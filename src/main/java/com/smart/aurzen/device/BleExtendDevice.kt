/*
 * Adds nullable info fields to the library's BleDevice. They all start null and stay that way
 * until the device-info reply has been parsed into them.
 */
package com.smart.aurzen.device

import bledevice.BleDevice

/**
 * A projector found over BLE, with what its device-info reply (command 01) told: MAC, serial
 * number, name, model, system version and AM (firmware) version, as BleDeviceConnect sets them.
 */
class BleExtendDevice(name: String, address: String) : BleDevice(name, address) {
    var deviceMac: String? = null
    var deviceType: String? = null
    var deviceModel: String? = null
    var simName: String? = null
    var deviceVersion: String? = null
    var firmwareVer: String? = null
}
