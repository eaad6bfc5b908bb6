/*
 * Masking with 0xFF keeps negative bytes to two digits; null gives an empty string.
 */
package app.ble

/** Bytes as upper-case hex pairs without separators, e.g. AC 69 0A gives "AC690A". */
object HexUtil {
    @JvmStatic
    fun toHex(bytes: ByteArray?): String = bytes?.joinToString("") { "%02X".format(it.toInt() and 0xFF) } ?: ""
}
