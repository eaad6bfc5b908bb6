// Stand-in for the BLE library's UUID and byte helpers (obfuscated names p5.d_2 and p5.a_2; the
// library is served nowhere). They forward to the app's one UUID helper and one hex helper.
package p5

import app.ble.BleUuidUtil
import app.ble.HexUtil

/** UUID helper: a("ae30") gives the full 128-bit UUID string of a 16-bit UUID. */
object d_2 {
    @JvmStatic
    fun a(shortUuid: String): String = BleUuidUtil.toFullUuid(shortUuid)
}

/** Byte helper: a(bytes) gives the bytes as a hex string. */
object a_2 {
    @JvmStatic
    fun a(bytes: ByteArray): String = HexUtil.toHex(bytes)
}
