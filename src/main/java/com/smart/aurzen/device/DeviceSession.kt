/*
 * One shared holder whose bssid field is volatile, so a value set on one thread is read by
 * another; null means no bssid is known yet.
 */
package com.smart.aurzen.device

/**
 * What the power-on flow needs to remember of the selected device: its bssid (the Wi-Fi MAC the
 * Wake-on-LAN packet is addressed to).
 */
class DeviceSession private constructor() {

    @Volatile
    private var bssid: String? = null

    fun setBssid(bssid: String?) {
        this.bssid = bssid
    }

    fun getBssid(): String? = bssid

    companion object {
        private val INSTANCE = DeviceSession()

        fun getInstance(): DeviceSession = INSTANCE
    }
}
