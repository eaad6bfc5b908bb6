/*
 * Keeps one shared TCP connection to a device, sends it length-prefixed JSON key events, and sends
 * Wake-on-LAN magic packets over UDP. A caller connects first, which records the host and port in
 * connectItem. sendKeyEvent then queues each write on a single-threaded dispatcher. When a write
 * throws, sendJsonData counts the failure, may report "fail" through callBack, and reopens a
 * socket to the recorded address to retry that frame once. The socket, failNumber and connectItem
 * are mutable state shared by coroutines on several IO threads.
 */
package com.smart.aurzen.device

import timber.log.Timber
import java.io.BufferedOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Callers reach it through getInstance, so they all share one socket, one failure count and one
 * listener.
 */
class DeviceSocketConnect {

    companion object {

        /**
         * The holder object is initialised the first time getInstance touches it, which creates
         * the single instance.
         */
        private object InstanceHolder {
            private val INSTANCE = DeviceSocketConnect()
            fun getInstance(): DeviceSocketConnect {
                return INSTANCE
            }
        }

        fun getInstance(): DeviceSocketConnect {
            return InstanceHolder.getInstance()
        }
    }

    /**
     * Null until a connect attempt; the retry path replaces it and closeSocket clears it.
     */
    private var socket: Socket? = null

    // callback for connect status
    var callBack: ((String) -> Unit)? = null

    /**
     * Set only after a successful connect; sendJsonData reconnects to this address when a write
     * fails.
     */
    var connectItem: ConnectItem? = null

    // connect fail retry number
    private var failNumber = 0

    /**
     * After this, sendKeyEvent finds no socket and drops keys without reporting anything.
     */
    fun closeSocket() {
        Timber.tag("DeviceManager").i("closeSocket")
        socket?.let { currentSocket ->
             currentSocket.close()
            socket = null
        }
    }
    /*
    * connect by ip and port
    *
    * */
    fun establishTcpConnection(host: String, port: Int, timeout: Int? = null, callBack: (String) -> Unit) {
        try {
            // A failure closing the old socket is only logged, so the new connection is still
            // attempted.
            try {
                socket?.close()
            } catch (e: Exception) {
                Timber.tag("DeviceManager").e("socketNet.close() >>> ${e.message}")
            }
            socket = Socket()
            // The timeout is in milliseconds; with null, as connect passes, the attempt waits up
            // to 6000 ms.
            if (timeout != null) {
                socket!!.connect(InetSocketAddress(host, port), timeout)
            } else {
                socket!!.connect(InetSocketAddress(host, port), 6000)
            }

            Timber.tag("DeviceManager").d("Connected to ${timeout}")
            Timber.tag("DeviceManager").d("Connected to $host on port $port")
            // The callback runs before connectItem is updated, so during it getConnectInfo still
            // returns the earlier address.
            callBack("success")
            failNumber = 0
            connectItem = ConnectItem(host, port)

        }catch (e: Exception) {
            // On failure connectItem and failNumber keep their old values, and socket holds the
            // unconnected Socket.
            callBack("fail")
            Timber.tag("DeviceManager").e("Error establishing tcp == ${e.message}",)
        }
    }

    fun establishTcpConnectionAsync(host: String, port: Int, timeout: Int? = null, callBack: (String) -> Unit) {
        // Each call starts its own IO coroutine, so callBack runs on a background thread.
        CoroutineScope(Dispatchers.IO).launch {
            establishTcpConnection(host, port, timeout, callBack)
        }
    }
    /*
    * send key event
    *
    * */
    fun sendKeyEvent(data: String) {
        val jsonObject = JSONObject().apply {
            put("etype", "keyEvent")
            put("edata", data)
        }
        // With no socket the key is silently discarded.
        socket?.also { soc ->
            sendJsonData(soc, jsonObject.toString())
        }
    }

    /*
    * send json data
    *
    * */
    private fun sendJsonData(
        target: Socket,
        data: String
    ) {

        CoroutineScope(sendDispatcher).launch {
            try {
                writeJsonFrame(target, data)
                failNumber = 0

            } catch (e: Exception) {
                Timber.tag("DeviceManager").e("Error sendJsonData %s", e.message)
                // Trace with a listener set and failNumber 0: failures one to three raise it to 3
                // without reporting; the fourth failure in a row sees 3 and reports "fail".
                // Without a listener the count does not grow.
                callBack?.also { callBack ->

                    if (failNumber >= 3) {
                        callBack("fail")

                    }
                }
                callBack?.also { failNumber += 1 }

                try {


                    // The retry happens only when an earlier connect succeeded; its own failure is
                    // just logged, and a successful retry leaves failNumber unchanged.
                    connectItem?.also { item ->
                        Timber.tag("DeviceManager").d("sendJsonData connectIp %s", item.connectIp)
                        Timber.tag("DeviceManager").d("sendJsonData connectPort %s", item.connectPort)
                        // The socket the write failed on is closed before it is replaced.
                        target.close()
                        // 创建新 socket
                        socket = Socket(item.connectIp, item.connectPort)
                        writeJsonFrame(socket!!, data)
                        Timber.tag("DeviceManager").i("sendJsonData connect failNumber == $failNumber")
                    }
                } catch (e: Exception) {
                    Timber.tag("DeviceManager").e("Error reconnect tcp  >> ${e.message}")
                }
            }
        }
    }

    /**
     * The frame is a 4-byte big-endian byte count followed by the UTF-8 bytes, e.g. "{}" becomes
     * 00 00 00 02 7B 7D. The count is in bytes, not characters.
     */
    private fun writeJsonFrame(socket: Socket, data: String) {
        Timber.tag("DeviceManager").d("JSON message sent: $data")
        val writer = BufferedOutputStream(socket.getOutputStream())
        val bytes = data.toByteArray(Charsets.UTF_8)
        writer.write(ByteBuffer.allocate(4).putInt(bytes.size).array())
        writer.write(bytes)
        writer.flush()
    }


    /**
     * Accepts colon-separated or unseparated hex, e.g. "AA:BB:CC:DD:EE:FF" or "AABBCCDDEEFF". Bad
     * hex throws inside the coroutine and is only logged.
     */
    fun sendMagicPacket(macAddress: String?) {
        Timber.tag("DeviceManager")
            .d("sendMagicPacket macAddress --- %s", macAddress)
        if (macAddress.isNullOrEmpty()) return
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val macBytes = if (macAddress.contains(":")) {
                    macAddress.split(":").map { it.toInt(16).toByte() }.toByteArray()
                } else {
                    macAddress.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                }
                // Six bytes of 0xFF then sixteen copies of the address, so a 6-byte MAC gives 6 +
                // 96 = 102 bytes.
                val packet = ByteArray(6 + 16 * macBytes.size)
                // 填充6个0xFF
                for (i in 0..5) packet[i] = 0xFF.toByte()
                // 重复16次MAC地址
                for (i in 0..15) {
                    // Copy i starts at 6 + i * 6, e.g. the last one at 96.
                    System.arraycopy(macBytes, 0, packet, 6 + i * macBytes.size, macBytes.size)
                }

                val digStrMac = packet.joinToString(" ") { String.format("%02X", it) }
                Timber.tag("DeviceManager").d("sendMagicPacket strMac --- %s", "magic packet: $digStrMac")

                // Sent as a UDP broadcast to port 9; the settings app.wol.address / app.wol.port
                // (system properties) can point it elsewhere, e.g. a test's loopback listener.
                val broadcastAddress = InetAddress.getByName(System.getProperty("app.wol.address", "255.255.255.255"))
                val udpSend = DatagramSocket().apply { broadcast = true }
                // A non-numeric port property throws here and ends up in the catch below.
                val wolPort = System.getProperty("app.wol.port", "9").toInt()
                val datagramPacket = DatagramPacket(packet, packet.size, broadcastAddress, wolPort)
                // use closes the UDP socket after the single send.
                udpSend.use { it.send(datagramPacket) }
            } catch (e: Exception) {
                Timber.tag("DeviceManager").e("sendMagicPacket error %s", e.message)
            }
        }

    }

    fun resetFailNumber() {
        failNumber = 0
    }

    /**
     * Frames and the close run one at a time in the order they were asked for, so keys reach the
     * device in order and a disconnect right after the power keys comes after them.
     */
    private val sendDispatcher = Dispatchers.IO.limitedParallelism(1)

    // The remote screen's names for the calls above.
    fun start() = resetFailNumber()

    /** Called with "fail" once three writes in a row have failed. */
    fun setConnectFailListener(listener: ((String) -> Unit)?) {
        callBack = listener
    }

    /** Host and port of the last successful connection, or null. */
    fun getConnectInfo(): ConnectItem? = connectItem

    /**
     * No timeout is given, so the 6000 ms default applies.
     */
    fun connect(host: String, port: Int, onResult: (String) -> Unit) =
        establishTcpConnectionAsync(host, port, callBack = onResult)

    fun sendKey(key: String) = sendKeyEvent(key)

    /**
     * Queued on the same dispatcher as frames, so the socket closes only after writes already
     * queued.
     */
    fun disconnect() {
        CoroutineScope(sendDispatcher).launch { closeSocket() }
    }

    /**
     * macAddress is never filled in by establishTcpConnection; host and port just return connectIp
     * and connectPort.
     */
    data class ConnectItem (
        val connectIp: String,
        val connectPort: Int,
        val macAddress: String? = null
    ) {
        val host: String get() = connectIp
        val port: Int get() = connectPort
    }


}
