// Stand-in for a Wi-Fi projector, which can't be had here. On loopback it accepts the app's TCP
// connection and decodes its frames (a 4-byte big-endian length, then UTF-8 JSON such as
// {"etype":"keyEvent","edata":"SRAF_KEY_RC_POWER"}), recording each key event in the order received;
// it listens for Wake-on-LAN magic packets on UDP and records the MAC each one wakes (switched off
// with sleep(), the packet for its MAC switches it on); and it can announce itself by mDNS as an
// `_sraf-rc._tcp.` service with the TXT keys the app reads.
package standin

import com.google.gson.JsonParser
import java.io.DataInputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import javax.jmdns.JmDNS
import javax.jmdns.ServiceInfo
import kotlin.concurrent.thread

class Projector(
    val name: String = "Living",
    val mac: String = "a1:b2:c3:d4:e5:f6",
    val model: String = "D1 Pro",
    wolPort: Int = 0,
) {
    private val loopback = InetAddress.getLoopbackAddress()
    private val server = ServerSocket(0, 50, loopback)
    private val wol = DatagramSocket(InetSocketAddress(loopback, wolPort))
    @Volatile private var jmdns: JmDNS? = null
    private val clients = CopyOnWriteArrayList<Socket>()

    /** The frames received, decoded, in order. */
    val frames = CopyOnWriteArrayList<String>()

    /** The key events received (edata of each keyEvent frame), in order. */
    val keys = CopyOnWriteArrayList<String>()

    /** The MAC addresses of the magic packets received. */
    val wakes = CopyOnWriteArrayList<String>()

    /** How many TCP connections it has accepted so far. */
    @Volatile var accepted = 0
        private set

    val port get() = server.localPort
    val wolPort get() = wol.localPort
    val connections get() = clients.size

    /**
     * The TXT record the app parses: deviceName is "<name>_<wifi mac>". Keys added before announce
     * go out with it; a null value is a key without a value (a flag).
     */
    val txt: MutableMap<String, String?> = mutableMapOf(
        "os" to "Android", "osVersion" to "11", "deviceName" to "${name}_$mac", "macAddr" to mac.uppercase(),
        "modelName" to model, "protocolVersion" to "1", "features" to "rc"
    )

    fun start() = apply {
        thread(isDaemon = true, name = "projector-tcp") {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                clients += socket
                accepted++
                thread(isDaemon = true) { read(socket) }
            }
        }
        thread(isDaemon = true, name = "projector-wol") {
            val buffer = ByteArray(256)
            while (!wol.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                runCatching { wol.receive(packet) }.getOrNull() ?: break
                magicPacketMac(packet.data.copyOf(packet.length))?.let {
                    wakes += it
                    if (asleep && it.equals(mac, ignoreCase = true)) wake()
                }
            }
        }
    }

    /** Announces the service by mDNS on the given interface address (loopback by default). */
    fun announce(address: InetAddress = loopback) = apply {
        jmdns = JmDNS.create(address).also {
            it.registerService(ServiceInfo.create("_sraf-rc._tcp.local.", name, port, 0, 0, txt))
        }
    }

    @Volatile private var asleep = false

    /** Switched off: silent, until a Wake-on-LAN packet for its MAC switches it on (it announces again). */
    fun sleep() = apply {
        silence()
        asleep = true
    }

    private fun wake() {
        asleep = false
        announce()
    }

    /** Whether it is announcing itself (announce, until silence or stop). */
    val announcing get() = jmdns != null

    /** Stops announcing (it can still be reached at its address). */
    fun silence() = apply {
        jmdns?.close()
        jmdns = null
    }

    /** Drops the open connections, as a projector does when it restarts its service. */
    fun dropConnections() = clients.forEach { runCatching { it.close() } }

    private fun read(socket: Socket) {
        val input = DataInputStream(socket.getInputStream())
        try {
            while (true) {
                val length = input.readInt()
                val bytes = ByteArray(length).also { input.readFully(it) }
                val frame = String(bytes, Charsets.UTF_8)
                frames += frame
                val json = JsonParser.parseString(frame).asJsonObject
                if (json.get("etype")?.asString == "keyEvent") keys += json.get("edata").asString
            }
        } catch (e: Exception) {
            clients -= socket
        }
    }

    /** The MAC a Wake-on-LAN packet carries: six 0xFF bytes, then the MAC sixteen times. */
    private fun magicPacketMac(data: ByteArray): String? {
        if (data.size < 102 || (0..5).any { data[it] != 0xFF.toByte() }) return null
        val mac = data.copyOfRange(6, 12)
        if ((1..15).any { !data.copyOfRange(6 + it * 6, 12 + it * 6).contentEquals(mac) }) return null
        return mac.joinToString(":") { "%02x".format(it) }
    }

    fun stop() {
        silence()
        clients.forEach { runCatching { it.close() } }
        server.close()
        wol.close()
    }
}
