/*
 * Tracks Wi-Fi connectivity and publishes it both as Compose state holding a ConnectedBean and as
 * a Boolean StateFlow. Constructing the monitor registers a Wi-Fi network callback at once, so
 * unregister must be called to release it. When a network appears, a retry loop on the main thread
 * polls the active network before publishing. A lost network is published as false at once.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper

import androidx.compose.runtime.mutableStateOf

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class NetworkMonitor(
    private val context: Context
) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val state = mutableStateOf(ConnectedBean(false, ""))
    private var connected = true

    private val mutableConnected = MutableStateFlow(false)
    private val isConnected = mutableConnected.asStateFlow()
    fun getConnectionFlow() = isConnected
    fun getStatus() = state

    /** The same as getConnectionFlow() / getStatus(), under the names other callers use. */
    @get:JvmName("connectionStateFlow")
    val connectionFlow get() = isConnected
    fun networkState() = state


    /**
     * Polls every 500 ms until Wi-Fi is the active transport or five retries are used up. The
     * sixth check, about 3000 ms after onAvailable, publishes whatever it finds. The timestamp in
     * each ConnectedBean makes repeated results distinct values.
     */
    private val retryRunnable: Runnable = object : Runnable {
        override fun run() {
            val isConnected = checkConnected()
            if (!isConnected && retryCount < maxRetries) {
                retryCount++
                handler.postDelayed(this, retryDelay)
            } else {
                state.value = ConnectedBean(isConnected, System.currentTimeMillis().toString())
                mutableConnected.value = isConnected
            }
        }
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    private var retryCount = 0
    private val retryDelay = 500L
    private val maxRetries = 5
    private val handler = Handler(Looper.getMainLooper())

    private fun startRetry() {
        // Stopping first resets the counter and drops any pending run, so a repeated onAvailable
        // restarts the loop instead of running two loops at once.
        stopRetry()
        handler.postDelayed(retryRunnable, retryDelay)
    }

    private fun stopRetry() {
        retryCount = 0
        handler.removeCallbacks(retryRunnable)
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            setConnected(true)
            startRetry()
        }

        override fun onLost(network: Network) {
            setConnected(false)
            state.value = ConnectedBean(false, System.currentTimeMillis().toString())
            mutableConnected.value = false
            stopRetry()
        }
    }

    init {
        register()
    }

    private fun register() {
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        connectivityManager.registerNetworkCallback(request, networkCallback)
        // Only the flow gets an initial value here; the Compose state keeps (false, "") until the
        // first callback result.
        mutableConnected.value = checkConnected()
    }

    fun unregister() {
        stopRetry()
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    private fun checkConnected(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        // Checks the system's active network, not the network passed to the callback, so Wi-Fi
        // counts only once it is the default network.
        return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    }
}
