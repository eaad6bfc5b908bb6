// Stand-in for the BLE projector (the "ZIP" model), which can't be had here. It lives with the tests,
// not in stubs/: it is built on Robolectric's Bluetooth shadows, and Robolectric is a test dependency
// that stubs/ (compiled with the app) can't see.
//
// What it does, as the device would: it advertises the 16-bit service af30 and its name in a real scan
// record (ScanRecord.parseFromBytes); it takes GATT connections and serves the service ae30 with the
// write characteristic ae01 and the notify characteristic ae02 (notifications only once the app has
// switched them on through the CCCD); it checks each frame written to ae01 (header AC 69, length,
// 16-bit little-endian sum) and answers from its own state in 20-byte notifications: the device-info
// request with MAC (reversed), SN, name, model, system and AM version; the AM commands with its
// screen-mirroring, charging, battery, region and upgrade state; it records the remote keys it gets.
package com.smart.aurzen.ble.support

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * Each instance is one projector with its own MAC. The var fields are the state its replies
 * report, and a test may change them mid-run, as one does with amVersion.
 */
class BleProjector(
    val mac: String = "11:22:33:44:55:66",
    private val advertisedName: String = "ZIP(BLE)",
    var sn: String = "SN2024000001",
    var name: String = "ZIP",
    var model: String = "DZ001",
    var systemVersion: String = "1.2.3",
    var amVersion: String = "25400000",
    var battery: Int = 90,
    var charging: Boolean = false,
    var mirroring: Boolean = false,
) {
    /** Key codes received from the remote, in order. */
    val keys = mutableListOf<Int>()

    /** Every valid frame received, as hex, in order. */
    val frames = mutableListOf<String>()

    /** Frames refused for a bad header, length or sum. */
    val badFrames = mutableListOf<String>()

    /** The region the app set before entering AM OTA ("FF", or a country code for old firmware). */
    var region: String? = null
        /**
         * Set only when a 0x0c command is accepted, and kept after the projector leaves AM OTA.
         */
        private set

    /** True while the projector waits in AM OTA mode for the upgrade. */
    var inAmOta = false
        /**
         * Set by an accepted 0x0c, and cleared only by a 0x0d received while not upgrading.
         */
        private set

    /** Set by a test: the upgrade is running, so an exit request is answered "upgrading". */
    var upgrading = false

    /** False: the projector hears the app but does not answer (it has hung). */
    var answering = true

    /**
     * The application's shadowed adapter, so scan results added to its LE scanner reach the app's
     * scans.
     */
    private val adapter: BluetoothAdapter =
        RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter
    private val device: BluetoothDevice = adapter.getRemoteDevice(mac)
    /**
     * Connections and notifications are posted to the main looper, so they arrive only as tests
     * let time pass.
     */
    private val main = Handler(Looper.getMainLooper())
    private val write = BluetoothGattCharacteristic(uuid("ae01"), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val notify = BluetoothGattCharacteristic(uuid("ae02"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
    private val service = BluetoothGattService(uuid("ae30"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        // Adding the CCCD to ae02 lets the app switch notifications on by writing that descriptor.
        notify.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE or BluetoothGattDescriptor.PERMISSION_READ))
        addCharacteristic(write)
        addCharacteristic(notify)
    }
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    /**
     * Reset on every new connection and on a dropped link, so each link needs its own CCCD write
     * before replies flow.
     */
    private var notifying = false

    /** Whether the app holds an open GATT link to the projector. */
    val linked: Boolean get() = gatt?.let { shadowOf(it).isConnected && !shadowOf(it).isClosed } == true

    /** Switches the projector on: it advertises and takes connections. */
    fun powerOn() = apply {
        // Each entry is a length, a type and data, and the length counts the type byte: "ZIP(BLE)"
        // (8 chars) gets 9.
        val record = byteArrayOf(2, 0x01, 0x06, 3, 0x03, 0x30, 0xAF.toByte()) +
            byteArrayOf((advertisedName.length + 1).toByte(), 0x09) + advertisedName.toByteArray()
        // parseFromBytes is hidden from the public SDK, so it is called by reflection to build a
        // real ScanRecord.
        val scanRecord = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java).invoke(null, record) as ScanRecord
        // -52 is the RSSI the scan reports; the result stays in the scanner, so later scans find
        // this projector again.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, scanRecord, -52, System.nanoTime()))
        // Every connectGatt to this device now goes through accept.
        shadowOf(device).setGattConnectionInterceptor { newGatt -> accept(newGatt) }
    }

    /** The projector drops the link (e.g. it went out of range); it still advertises. */
    fun dropLink() {
        gatt?.let { shadowOf(it).notifyDisconnection(mac) }
        // After a drop, replies stay silent until a new connection writes the CCCD again.
        notifying = false
    }

    private fun accept(newGatt: BluetoothGatt) {
        val shadow = shadowOf(newGatt)
        // The app's own callback is kept before the shadow is rewired, since reply calls it
        // directly.
        app = shadow.gattCallback
        gatt = newGatt
        notifying = false
        // Link wraps that callback, so the projector sees descriptor and characteristic writes
        // before the app does.
        shadow.setGattCallback(Link(shadow.gattCallback))
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        // Posted, so the connection reaches the app only after connectGatt has returned.
        main.post { shadow.notifyConnection(mac) }
    }

    /** Sits between the phone's GATT client and the app's callback: sees what the app writes. */
    private inner class Link(private val to: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = to.onConnectionStateChange(g, status, newState)
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = to.onServicesDiscovered(g, status)
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            // Only a CCCD write on ae02 changes notifying, and any value other than the enable
            // value switches it off.
            if (d.uuid == CCCD && d.characteristic.uuid == notify.uuid) {
                @Suppress("DEPRECATION")
                notifying = d.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            }
            to.onDescriptorWrite(g, d, status)
        }
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            @Suppress("DEPRECATION")
            val frame = c.value.copyOf()
            to.onCharacteristicWrite(g, c, status)
            // Only writes to ae01 are frames, and they are handled after the app has heard its
            // write complete.
            if (c.uuid == write.uuid) receive(frame)
        }
    }

    private fun receive(frame: ByteArray) {
        val hex = frame.joinToString("") { "%02x".format(it) }
        val size = frame.size
        // For ac690a0000b20101d301: the size is 10, and the length bytes 0a 00 give 10. The
        // payload length 01 gives 7 + 1 = 8 = size - 2, and the first eight bytes sum to 0x1d3,
        // which matches d3 01.
        if (size < 9 || u(frame, 0) != 0xAC || u(frame, 1) != 0x69 || u(frame, 2) + (u(frame, 3) shl 8) != size ||
            sum(frame, size - 2) != u(frame, size - 2) + (u(frame, size - 1) shl 8) || 7 + u(frame, 6) != size - 2
        ) {
            badFrames += hex
            return
        }
        frames += hex
        // The payload runs from byte 7 up to the two sum bytes, with each byte made unsigned.
        val payload = frame.copyOfRange(7, size - 2).map { it.toInt() and 0xFF }
        when (u(frame, 5)) {
            // Only a payload of exactly [01] is answered; any other b2 frame is recorded and
            // ignored.
            0xB2 -> if (payload == listOf(0x01)) reply(0x01, info())
            // Only the first payload byte is kept: a frame with payload 05 01 records 05.
            0xB0 -> keys += payload[0]
            0xB1 -> am(payload)
        }
    }

    private fun am(payload: List<Int>) {
        when (payload[0]) {
            // Each status reply is a command byte and a result byte, here 02 when mirroring and 01
            // otherwise.
            0x0f -> status(0x07, if (mirroring) 0x02 else 0x01)
            0x12 -> status(0x0a, if (charging) 0x01 else 0x02)
            0x11 -> status(0x09, battery)
            0x0c -> {
                // It enters AM OTA only with enough power for the upgrade.
                val ok = charging || battery > 80
                if (ok) {
                    // Payload bytes 1 and 2 become two characters, for example 'F', 'F' give "FF".
                    region = String(charArrayOf(payload[1].toChar(), payload[2].toChar()))
                    inAmOta = true
                }
                status(0x01, if (ok) 0x01 else 0x02)
            }
            // The answer is 03 while upgrading, or 01 when it was in AM OTA (which it then
            // leaves), and 02 otherwise.
            0x0d -> status(0x02, if (upgrading) 0x03 else if (inAmOta) 0x01.also { inAmOta = false } else 0x02)
        }
    }

    private fun info(): ByteArray {
        fun field(s: String) = byteArrayOf(s.length.toByte()) + s.toByteArray()
        // 11:22:33:44:55:66 is sent as 66 55 44 33 22 11, preceded by the count 6.
        val macBytes = mac.split(":").map { it.toInt(16).toByte() }.reversed().toByteArray()
        return byteArrayOf(macBytes.size.toByte()) + macBytes + field(sn) + field(name) + field(model) + field(systemVersion) + field(amVersion)
    }

    private fun status(command: Int, result: Int) = reply(0x02, byteArrayOf(command.toByte(), result.toByte()))

    /** A reply frame: AC 69, total length LE, 00, AD, kind, body, 16-bit LE sum; sent in 20-byte notifications. */
    private fun reply(kind: Int, body: ByteArray) {
        if (!answering || !notifying) return
        // Header plus body plus sum: a two-byte status body gives 7 + 2 + 2 = 11.
        val total = 7 + body.size + 2
        val frame = byteArrayOf(0xAC.toByte(), 0x69, total.toByte(), (total shr 8).toByte(), 0, 0xAD.toByte(), kind.toByte()) + body
        // The sum covers header and body before the sum bytes are appended, and is sent low byte
        // first.
        val s = sum(frame, frame.size)
        val bytes = frame + byteArrayOf(s.toByte(), (s shr 8).toByte())
        // Before any connection there is nowhere to send, so the reply is dropped.
        val link = gatt ?: return
        val callback = app ?: return
        // A reply longer than 20 bytes, such as the info reply, reaches the app over several
        // callbacks. Each chunk checks the link again when it runs, so a drop stops the remaining
        // chunks.
        bytes.toList().chunked(20).forEach { chunk ->
            main.post { if (linked && notifying) callback.onCharacteristicChanged(link, notify, chunk.toByteArray()) }
        }
    }

    companion object {
        /**
         * The standard Client Characteristic Configuration descriptor, 0x2902.
         */
        private val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /**
         * Expands a 16-bit short UUID into the Bluetooth base UUID.
         */
        private fun uuid(short: String): UUID = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")

        /**
         * Reads a byte as unsigned, 0 to 255.
         */
        private fun u(b: ByteArray, i: Int) = b[i].toInt() and 0xFF

        /**
         * A plain integer sum of the first end bytes; reply keeps only its low 16 bits.
         */
        private fun sum(b: ByteArray, end: Int) = (0 until end).sumOf { u(b, it) }

        /** The phone's Bluetooth switch: the adapter's state and the ACTION_STATE_CHANGED broadcast apps hear. */
        fun phoneBluetooth(on: Boolean) {
            val app = RuntimeEnvironment.getApplication()
            // Sets the adapter state and then broadcasts it, so both the app's state checks and
            // its state receivers see the change.
            shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(on)
            app.sendBroadcast(
                Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF)
            )
        }
    }
}
