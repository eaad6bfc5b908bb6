/*
 * Gates device discovery on network availability alone, handing the whole check to
 * AppUtils.isNetworkAvailable.
 */
package network

import android.content.Context
import app.util.AppUtils

object ConnectivityChecker {

    /** Adding a device needs the network (the supported-device list and the login come from it). */
    fun canDiscover(context: Context): Boolean = AppUtils.isNetworkAvailable(context)
}
