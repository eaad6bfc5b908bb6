// Stand-in for the BLE library's scan record (the library is served nowhere): parseFromBytes
// parses the raw advertising data, serviceUuids are the advertised service UUIDs.
package ble

import android.os.ParcelUuid
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

class BleScanRecord private constructor(
    val bytes: ByteArray,
    /** The service UUIDs of the 16-, 32- and 128-bit lists (AD types 0x02..0x07), in order. */
    val serviceUuids: List<ParcelUuid>,
    val localName: String?,
) {
    companion object {
        private const val BASE_UUID_TAIL = "-0000-1000-8000-00805f9b34fb"

        /** Parses the advertising data structures (length, type, data) of a scan record. */
        @JvmStatic
        fun parseFromBytes(bytes: ByteArray?): BleScanRecord {
            val data = bytes ?: ByteArray(0)
            val uuids = mutableListOf<ParcelUuid>()
            var name: String? = null
            var index = 0
            while (index < data.size) {
                val length = data[index].toInt() and 0xFF
                if (length == 0 || index + length >= data.size) break
                val type = data[index + 1].toInt() and 0xFF
                val field = data.copyOfRange(index + 2, index + 1 + length)
                when (type) {
                    0x02, 0x03 -> field.toList().chunked(2).filter { it.size == 2 }.forEach {
                        val value = (it[0].toInt() and 0xFF) or ((it[1].toInt() and 0xFF) shl 8)
                        uuids.add(ParcelUuid(UUID.fromString("%08x".format(value) + BASE_UUID_TAIL)))
                    }
                    0x04, 0x05 -> field.toList().chunked(4).filter { it.size == 4 }.forEach {
                        val value = ByteBuffer.wrap(it.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xFFFFFFFFL
                        uuids.add(ParcelUuid(UUID.fromString("%08x".format(value) + BASE_UUID_TAIL)))
                    }
                    0x06, 0x07 -> field.toList().chunked(16).filter { it.size == 16 }.forEach {
                        val buffer = ByteBuffer.wrap(it.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)
                        val least = buffer.long
                        val most = buffer.long
                        uuids.add(ParcelUuid(UUID(most, least)))
                    }
                    0x08, 0x09 -> name = String(field, Charsets.UTF_8)
                }
                index += length + 1
            }
            return BleScanRecord(data, uuids, name)
        }
    }
}
