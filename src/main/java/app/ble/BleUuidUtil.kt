/*
 * Lower-cases the short UUID, pads it on the left with zeros to eight digits and appends the fixed
 * tail; longer input is not cut.
 */
package app.ble

/**
 * Bluetooth SIG short UUIDs: "ae30" (16-bit) or "0000ae30" (32-bit) become the full UUID string on
 * the Bluetooth base UUID, "0000ae30-0000-1000-8000-00805f9b34fb".
 */
object BleUuidUtil {
    private const val BASE_UUID_TAIL = "-0000-1000-8000-00805f9b34fb"

    @JvmStatic
    fun toFullUuid(shortUuid: String): String = shortUuid.lowercase().padStart(8, '0') + BASE_UUID_TAIL
}
