/*
 * Finds devices on the local network with two discoveries running side by side: Android's
 * NsdManager (DNS-SD) and a JmDNS instance. Each resolved service has its text attributes turned
 * into a DeviceInfo and passed to addOrUpdateDevice, which merges it into one shared list under a
 * lock and hands a copy to the registered callback. attach must be called first, because the start
 * methods need the stored context and the NsdManager. NSD finds are resolved one at a time through
 * a queue. JmDNS is created and closed on a one-at-a-time dispatcher while a Wi-Fi multicast lock
 * is held.
 */
package app.device

import timber.log.Timber
import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.InetAddress
import javax.jmdns.JmDNS
import javax.jmdns.ServiceEvent
import javax.jmdns.ServiceInfo
import javax.jmdns.ServiceListener
import java.net.NetworkInterface
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class DeviceNsdManager {
    /**
     * Stays null until attach; before that, every NSD call made through it does nothing.
     */
    private var nsdManager: NsdManager? = null

    /**
     * Non-null while an NSD discovery is running; both stop paths use it to tell whether there is
     * anything to stop.
     */
    private var discoveryListener: NsdManager.DiscoveryListener? = null
    private var jmdns: JmDNS? = null
    private var context: Context? = null
    private var multicastLock: WifiManager.MulticastLock? = null

    /**
     * restartDiscovery replaces this list instead of clearing it, so devices found earlier are
     * reported again as new. It is only changed inside addOrUpdateDevice under the lock.
     */
    @Volatile
    private var devices: MutableList<DeviceInfo> = mutableListOf()
    /**
     * Queue of found services waiting to be resolved. The head is the one currently being
     * resolved, so only one resolve is in flight at a time.
     */
    private val pendingServices: MutableList<NsdServiceInfo> = mutableListOf()

    /**
     * Starts as a no-op, so finds made before setCallBack are kept in the list but not reported.
     */
    private var callBack: (List<DeviceInfo>) -> Unit = {}

    /**
     * Guards devices, because NSD and JmDNS callbacks arrive on different threads.
     */
    private val lock = ReentrantLock()

    /**
     * The mDNS instance is made and closed here, one step at a time in the order asked for, so a
     * stop closes the instance of the start before it and a start after a stop is not undone.
     */
    private val jmdnsDispatcher = Dispatchers.IO.limitedParallelism(1)


    fun getLocalAddress(): InetAddress? {
        // 列出所有网络接口
        val interfaces = NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
            val networkInterface = interfaces.nextElement()
            val addresses = networkInterface.inetAddresses
            while (addresses.hasMoreElements()) {
                val address = addresses.nextElement()
                // 检查是否不是 IPv6 地址或环回地址
                if (!address.isLoopbackAddress) {
                    val hostAddress = address.hostAddress
                    // IPv6 addresses contain colons in their text form, while dotted IPv4
                    // addresses do not.
                    if (hostAddress != null && hostAddress.indexOf(':') >= 0) {
                        continue
                    }
                    return address
                }
            }
        }
        return null
    }

    /**
     * Each start method stops or closes its own previous run before beginning again.
     */
    fun restartDiscovery(){
        devices = mutableListOf()

        startNsdDiscovery()
        startJmdns()
    }

    fun startNsdDiscovery() {
        Timber.tag("ControlFragment").d("goToDiscoveryServices")

        // Stops the earlier discovery so that only one listener is active on this manager.
        if (discoveryListener != null) {
            Timber.tag("ControlFragment").d("stopService previous Discovery")
            nsdManager?.stopServiceDiscovery(discoveryListener)
            discoveryListener = null
        }

        discoveryListener = object : NsdManager.DiscoveryListener {
            // Called as soon as service discovery begins.
            override fun onDiscoveryStarted(regType: String) {
                Timber.tag("ControlFragment").d("Service discovery started")
            }

            override fun onServiceFound(service: NsdServiceInfo) {
                Timber.tag("ControlFragment").d("connectDevice Service discovery success: $service")
                val serviceType = service.serviceType
                // Services of any other type are only logged.
                if (serviceType != "_sraf-rc._tcp.") {
                    Timber.tag("ControlFragment").e("Unknown Service Type: $serviceType")
                } else if (service.serviceType == "_sraf-rc._tcp.") {
                    // A resolve starts only when the queue was empty before this add. Otherwise
                    // the running resolve starts the next one when it finishes. If three services
                    // are found quickly, the first is resolved and the other two wait.
                    pendingServices.add(service)
                    if (pendingServices.size == 1) {
                        resolveNextService()
                    }
                }
            }

            override fun onServiceLost(service: NsdServiceInfo) {
                Timber.tag("ControlFragment").e("onServiceLost : $service")
            }

            override fun onDiscoveryStopped(serviceType: String) {
                Timber.tag("ControlFragment").e("onDiscoveryStopped : $serviceType")
            }

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                Timber.tag("ControlFragment").e("onStartDiscoveryFailed : $errorCode")
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
                Timber.tag("ControlFragment").e("onStopDiscoveryFailed : $errorCode $serviceType")
            }
        }

        // The !! cannot fail, because the listener was assigned just above.
        nsdManager?.discoverServices(
            "_sraf-rc._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener!!
        )
    }

    /**
     * Must be called before any start: startJmdns returns early without the context, and NSD calls
     * need the manager.
     */
    fun attach(context: Context) {
        this.context = context
        nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    }

    /**
     * Takes the multicast lock and reads the address on the caller's thread, then creates the
     * JmDNS instance on jmdnsDispatcher.
     */
    fun startJmdns() {
        val context = context ?: return

        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Releases the previous start's lock before replacing it, so repeated starts never leave
        // an old lock held.
        if (multicastLock?.isHeld == true) {
            Timber.tag("ControlFragment").d("jDNSDiscoveryServices : multicastLock?.release()")
            multicastLock?.release()
        }

        multicastLock = wifi.createMulticastLock("nsdMulticastLock")
        // Reference-counted, so each acquire needs its own release. This lock object is acquired
        // only once, so one release frees it.
        multicastLock?.setReferenceCounted(true)
        multicastLock?.acquire()

        // Read on the calling thread. It may be null when there is no IPv4 address. The setting
        // app.mdns.address (system property) picks the interface address instead.
        val localAddress = System.getProperty("app.mdns.address")?.let { InetAddress.getByName(it) }
            ?: getLocalAddress()
        Timber.tag("ControlFragment").d("jDNSDiscoveryServices _ip_  $localAddress")

        // Because this dispatcher runs one task at a time, the creation waits for any earlier
        // start or stop that is still queued.
        CoroutineScope(jmdnsDispatcher).launch {
            try {
                // An instance still running from an earlier start is closed before it is replaced.
                jmdns?.close()
                jmdns = JmDNS.create(localAddress)

                // JmDNS takes the fully qualified type ending in "local.", while NSD takes the
                // type without it.
                jmdns?.addServiceListener("_sraf-rc._tcp.local.", object : ServiceListener {
                    override fun serviceResolved(event: ServiceEvent) {
                        Timber.tag("ControlFragment").d("JService resolved: ${event.info}")

                        val addresses = event.info.inetAddresses
                        // Only the first resolved address is used.
                        val address = addresses.first().hostAddress

                        val port = event.info.port
                        // Results with an empty address, or without their data (hasData), are dropped.
                        if (address?.isEmpty() == true || !event.info.hasData()) {
                            Timber.tag("ControlFragment").i("serviceResolved null")
                            return
                        } else if (address != null) {
                            val data = parseServiceInfo(event.info)
                            addOrUpdateDevice(address, port, data)
                        }
                    }

                    override fun serviceAdded(event: ServiceEvent) {
                    }

                    override fun serviceRemoved(event: ServiceEvent) {
                        Timber.tag("ControlFragment").w("Service removed: ${event.info}")
                    }
                })
            } catch (e: Exception) {
                Timber.tag("ControlFragment").e("jDNSDiscoveryServices: ${e.message}")
            }
        }
    }

    /**
     * Copies the known text properties into a new DeviceInfo and ignores other keys. macAddr is
     * lowercased so that identity comparisons match however the device writes it.
     */
    private fun parseServiceInfo(info: ServiceInfo): DeviceInfo {
        val data = DeviceInfo()

        for (key in info.propertyNames) {
            val value = info.getPropertyString(key)
            if (key != null) {
                when (key) {
                    "os" -> data.os = value
                    "osVersion" -> data.osVersion = value
                    "deviceName" -> splitDeviceName(data, value!!)
                    "macAddr" -> data.macAddr = value!!.lowercase()
                    "modelName" -> data.modelName = value
                    "protocolVersion" -> data.protocolVersion = value
                    "features" -> data.features = value
                }
            }
        }
        return data
    }

    /**
     * Applies the same key mapping as parseServiceInfo, but to NSD's raw byte values, which are
     * decoded with the platform default charset.
     */
    private fun parseAttributes(attributes: Map<String, ByteArray?>): DeviceInfo {
        val data = DeviceInfo()

        // A key without a value (null in the map) reads as an empty value.
        attributes.forEach { (key, value) ->
            val valueString = String(value ?: ByteArray(0))

            when (key) {
                "os" -> data.os = valueString
                "osVersion" -> data.osVersion = valueString
                "deviceName" -> splitDeviceName(data, valueString)
                "macAddr" -> data.macAddr = valueString.lowercase()
                "modelName" -> data.modelName = valueString
                "protocolVersion" -> data.protocolVersion = valueString
                "features" -> data.features = valueString
            }
        }
        return data
    }

    /**
     * Resolves the head of the queue. Both outcomes remove that entry and call this method again,
     * so the queue drains in order until it is empty.
     */
    private fun resolveNextService() {
        if (pendingServices.isEmpty()) {
            return
        }
        val service = pendingServices.first()

        val resolveListener = object : NsdManager.ResolveListener {
            override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                Timber.tag("ControlFragment").e("onResolveFailed : $errorCode -- $serviceInfo")
                pendingServices.remove(service)
                resolveNextService()
            }

            override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                Timber.tag("ControlFragment").d("connectDevice onServiceResolved : $serviceInfo")

                val port: Int = serviceInfo.port
                // On API 34 and later the first of hostAddresses is used, with host as the
                // fallback. Older versions have only the deprecated host.
                val address = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if (serviceInfo.hostAddresses.isNotEmpty()) {
                        serviceInfo.hostAddresses[0].hostAddress
                    } else {
                        serviceInfo.host.hostAddress
                    }
                } else {
                    @Suppress("DEPRECATION")
                    serviceInfo.host.hostAddress
                }

                // A null address adds no device, but the service is still removed from the queue
                // below.
                if (address != null) {
                    val attributes = serviceInfo.attributes
                    val data = parseAttributes(attributes)
                    addOrUpdateDevice(address, port, data)
                }

                pendingServices.remove(service)
                resolveNextService()
            }
        }

        Timber.tag("ControlFragment").d("开始解析")
        nsdManager?.resolveService(service, resolveListener)
    }

    /**
     * Replaces any earlier callback; only the latest one receives updates.
     */
    fun setCallBack(callBack: (List<DeviceInfo>) -> Unit) {
        this.callBack = callBack
    }

    /**
     * Splits on "_": "Den_X1" gives deviceName "Den" and wifiMac "X1", and "A_B_C" keeps only "A"
     * and "B". A value without "_" becomes the name alone, and an empty value leaves both fields
     * unset.
     */
    private fun splitDeviceName(data: DeviceInfo, value: String) {
        if (value.isNotEmpty()) {
            val strings = value.split("_")
            if (strings.size > 1) {
                data.deviceName = strings[0]
                data.wifiMac = strings[1]
            } else {
                data.deviceName = value
            }
            Timber.tag("ControlFragment").d("splitWifiMac name : ${data.deviceName}")
            Timber.tag("ControlFragment").d("splitWifiMac bssid : ${data.wifiMac}")
        }
    }

    fun stopDiscovery() {
        stopNsdDiscovery()
        stopJmdns()
    }

    /**
     * Runs either when an instance exists or when the lock is still held, so a stop issued while a
     * start is still creating its instance still takes effect.
     */
    private fun stopJmdns() {
        // Nothing to stop only when there is no instance and no lock held: an instance a start is
        // still making is closed by the coroutine below, which runs after that start's.
        if (jmdns == null && multicastLock?.isHeld != true) {
            return
        }

        if (multicastLock?.isHeld == true) {
            Timber.tag("ControlFragment").d("stopJDNSDiscovery : .isHeld == true")
            multicastLock?.release()
        }
        // Queued on the same dispatcher, so it runs after any pending creation and closes that
        // instance.
        CoroutineScope(jmdnsDispatcher).launch {
            jmdns?.close()
            jmdns = null
            Timber.tag("ControlFragment").d("stopJDNSDiscovery : jmDNS?.close()")
        }
        Timber.tag("ControlFragment").i("stopJDNSDiscovery : ---------------")
    }

    /**
     * Does nothing when no NSD discovery is running.
     */
    fun stopNsdDiscovery() {
        if (discoveryListener != null) {
            nsdManager?.stopServiceDiscovery(discoveryListener)
            discoveryListener = null
            Timber.tag("ControlFragment").i("stopNSDiscovery : ---------------")
        }
    }

    // Called by callback thread.
    private fun addOrUpdateDevice(address: String, port: Int, item: DeviceInfo) {
        lock.withLock {
            // Finds without a device name are dropped and never reported.
            if (item.deviceName?.isNotEmpty() == true) {
                // wifiMac is the identity and is compared case-insensitively; a name without one
                // leaves the device MAC (macAddr) as the identity.
                val known = devices.find { (it.wifiMac ?: it.macAddr).equals(item.wifiMac ?: item.macAddr, ignoreCase = true) }
                if (known == null) {
                    // If device not already in the list, then:
                    //  append at end of list
                    item.addresses = listOf(address)
                    item.port = port
                    devices.add(item)

                    Timber.tag("ControlFragment").d("dataItem itemS : ${item.addresses}--${item.port}--${item.deviceName}--${item.wifiMac}")
                    // callBack runs on the discovery thread while holding the lock, and it
                    // receives a copy, which later finds leave unchanged.
                    callBack(devices.toList())
                } else if (known.addresses?.contains(address) == false) {
                    // If device in the list but not with same address as before, then:
                    //  prepend the new address to its addresses.
                    val updatedAddresses = listOf(address).toMutableList()
                    known.addresses?.let { updatedAddresses.addAll(it) }
                    known.addresses = updatedAddresses.toList()
                    Timber.tag("ControlFragment").d("dataItem itemM : ${known.addresses}--${known.port}--${item.deviceName}--${item.wifiMac}")
                    callBack(devices.toList())
                }

                Timber.tag("ControlFragment").d("dataItemList connectList : ${devices.size}")
            }
        }
    }

    companion object {
        const val MAX_DEVICES = 8
    }
}
