package com.smart.aurzen.device

import bledevice.BleDevice

/**
 * A projector found over BLE, with what its device-info reply (command 01) told: MAC, serial
 * number, name, model, system version and AM (firmware) version. BleDeviceConnect sets them through
 * the short accessor names of the decompiled code (J/A MAC, M/D serial, L name, K model,
 * N system version, I AM version).
 */
class BleExtendDevice(name: String, address: String) : BleDevice(name, address) {
    var deviceMac: String? = null
    var deviceType: String? = null
    var deviceModel: String? = null
    var simName: String? = null
    var deviceVersion: String? = null
    var firmwareVer: String? = null

    fun A(): String? = deviceMac
    fun J(mac: String?) {
        deviceMac = mac
    }

    fun D(): String? = simName
    fun M(sn: String?) {
        simName = sn
    }

    fun L(name: String?) {
        deviceType = name
    }

    fun K(model: String?) {
        deviceModel = model
    }

    fun N(systemVersion: String?) {
        deviceVersion = systemVersion
    }

    fun I(amVersion: String?) {
        firmwareVer = amVersion
    }
}
