// Stand-in for the BLE library's callbacks (the library is served nowhere). The manager
// (ble.BleManager) calls them on the main thread.
package ble.callback

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import bledevice.BleDevice

/** Connect callback. */
abstract class BleConnectCallback<T : BleDevice> {
    /** The link went up or down; device.isConnected tells which. */
    abstract fun onConnectionChanged(device: T)

    /** Services were discovered on the link. */
    open fun onServicesDiscovered(device: T, gatt: BluetoothGatt?) {}

    /** A connect attempt was cancelled before the link came up. */
    open fun onConnectCancel(device: T) {}

    /** The connect attempt failed (after the configured retries), with a GATT status or error code. */
    open fun onConnectFailed(device: T, errorCode: Int) {}

    /** The link is up and its services are discovered: the device is ready for use. */
    open fun onReady(device: T) {}
}

/** Notification callback. */
abstract class BleNotifyCallback<T : BleDevice> {
    /** A notification arrived; the characteristic holds its value. */
    abstract fun onChanged(device: T?, characteristic: BluetoothGattCharacteristic?)

    /** Notifications were switched on. */
    open fun onNotifySuccess(device: T?) {}

    /** Notifications were switched off. */
    open fun onNotifyCanceled(device: T?) {}

    /** Notifications could not be switched. */
    open fun onNotifyFailed(device: T?, errorCode: Int) {}
}

/** Scan callback. */
abstract class BleScanCallback<T : BleDevice> {
    /** A device was seen, with its signal strength and raw advertising data. */
    abstract fun onLeScan(device: T, rssi: Int, scanRecord: ByteArray)

    /** The scan could not start. */
    open fun onScanFailed(errorCode: Int) {}

    /** The scan started. */
    open fun onStart() {}

    /** The scan stopped (timeout or stop request). */
    open fun onStop() {}
}

/** Write callback. */
abstract class BleWriteCallback<T : BleDevice> {
    /** The bytes were written. */
    abstract fun onWriteSuccess(device: T, characteristic: BluetoothGattCharacteristic)

    /** The write failed, with a GATT status or error code. */
    open fun onWriteFailed(device: T, errorCode: Int) {}
}
