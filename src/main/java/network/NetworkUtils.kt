/*
 * Reads the Wi-Fi radio state from the application context's WifiManager; a missing service, or
 * one of another type, also reads as off.
 */
package network

import android.content.Context
import android.net.wifi.WifiManager

object NetworkUtils {

    /** Whether the phone's Wi-Fi radio is on (a null context counts as off). */
    fun isWifiEnabled(context: Context?): Boolean {
        val wifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        return wifiManager?.isWifiEnabled == true
    }
}
