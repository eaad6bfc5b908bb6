// Stand-in for the BLE library's callbacks (obfuscated names f5.a_2, b_2, c_2, e_2; the library
// is served nowhere). The manager (ble.BleManager) calls them on the main thread.
package f5

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import bledevice.BleDevice

/** Connect callback. */
abstract class a_2<T : BleDevice> {
    /** The link went up or down; device.f() tells which. */
    abstract fun c(device: T)

    /** Services were discovered on the link. */
    open fun e(device: T, gatt: BluetoothGatt?) {}

    /** A connect attempt was cancelled before the link came up. */
    open fun a(device: T) {}

    /** The connect attempt failed (after the configured retries), with a GATT status or error code. */
    open fun b(device: T, errorCode: Int) {}

    /** The link is up and its services are discovered: the device is ready for use. */
    open fun d(device: T) {}
}

/** Notification callback. */
abstract class b_2<T : BleDevice> {
    /** A notification arrived; the characteristic holds its value. */
    abstract fun a(device: T?, characteristic: BluetoothGattCharacteristic?)

    /** Notifications were switched on. */
    open fun d(device: T?) {}

    /** Notifications were switched off. */
    open fun b(device: T?) {}

    /** Notifications could not be switched. */
    open fun c(device: T?, errorCode: Int) {}
}

/** Scan callback. */
abstract class c_2<T : BleDevice> {
    /** A device was seen, with its signal strength and raw advertising data. */
    abstract fun r(device: T, rssi: Int, scanRecord: ByteArray)

    /** The scan could not start. */
    open fun t(errorCode: Int) {}

    /** The scan started. */
    open fun u() {}

    /** The scan stopped (timeout or stop request). */
    open fun v() {}
}

/** Write callback. */
abstract class e_2<T : BleDevice> {
    /** The bytes were written. */
    abstract fun b(device: T, characteristic: BluetoothGattCharacteristic)

    /** The write failed, with a GATT status or error code. */
    open fun a(device: T, errorCode: Int) {}
}
