// Stand-in for the BLE library's manager (ble.BleManager). The library is served nowhere, so this does the same
// work over Android's own Bluetooth API: android.bluetooth.le scanning, BluetoothGatt connect,
// service discovery, notifications and writes. Only the members the app calls are here; every
// callback reaches the app on the main thread.
package ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import ble.callback.BleConnectCallback
import ble.callback.BleNotifyCallback
import ble.callback.BleScanCallback
import ble.callback.BleWriteCallback
import bledevice.BleDevice
import bledevice.BleDeviceFactoryBase
import java.util.UUID

@SuppressLint("MissingPermission")
class BleManager<T : BleDevice> private constructor() {

    /** Told once whether the manager could start (a Bluetooth adapter exists). */
    interface InitCallback {
        fun onInitSucceeded()
        fun onInitFailed(errorCode: Int)
    }

    /** Settings made before create(); create() starts the shared manager with them. */
    class Options internal constructor() {
        var connectCallbackEnabled = true
            private set
        var logEnabled = false
            private set
        var tag = "BLE"
            private set
        var connectByMac = false
            private set
        var cacheEnabled = false
            private set
        /** Extra connect attempts after a failed or timed-out one. */
        var maxRetryCount = 0
            private set
        var connectTimeout = 10_000L
            private set
        /** A scan stops by itself after this long. */
        var scanTimeout = 10_000L
            private set
        var operationInterval = 0
            private set
        /** The defaults enableNotify(device, enable, callback) switches notifications on; the other calls name their UUIDs. */
        var serviceUuid: UUID? = null
            private set
        var writeUuid: UUID? = null
            private set
        var readUuid: UUID? = null
            private set
        var notifyUuid: UUID? = null
            private set
        var deviceFactory: BleDeviceFactoryBase<out BleDevice>? = null
            private set

        fun setConnectCallbackEnabled(enabled: Boolean) = apply { connectCallbackEnabled = enabled }
        fun setLogEnabled(enabled: Boolean) = apply { logEnabled = enabled }
        fun setTag(tag: String) = apply { this.tag = tag }
        fun setConnectByMac(enabled: Boolean) = apply { connectByMac = enabled }
        fun setCacheEnabled(enabled: Boolean) = apply { cacheEnabled = enabled }
        fun setMaxRetryCount(count: Int) = apply { maxRetryCount = count }
        fun setConnectTimeout(millis: Long) = apply { connectTimeout = millis }
        fun setScanTimeout(millis: Long) = apply { scanTimeout = millis }
        fun setOperationInterval(interval: Int) = apply { operationInterval = interval }
        fun setServiceUuid(uuid: UUID) = apply { serviceUuid = uuid }
        fun setWriteUuid(uuid: UUID) = apply { writeUuid = uuid }
        fun setReadUuid(uuid: UUID) = apply { readUuid = uuid }
        fun setNotifyUuid(uuid: UUID) = apply { notifyUuid = uuid }
        fun setDeviceFactory(factory: BleDeviceFactoryBase<out BleDevice>) = apply { deviceFactory = factory }

        fun create(context: Context, callback: InitCallback) {
            INSTANCE.init(context.applicationContext, this, callback)
        }
    }

    companion object {
        const val ERROR_NO_ADAPTER = 2001
        const val ERROR_BLUETOOTH_OFF = 2002
        const val ERROR_NOT_FOUND = 2003
        const val ERROR_TIMEOUT = 2004
        const val ERROR_REQUEST_FAILED = 2005

        /** The client characteristic configuration descriptor that switches notifications. */
        private val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        private val INSTANCE = BleManager<BleDevice>()

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T : BleDevice> getInstance(): BleManager<T> = INSTANCE as BleManager<T>

        @JvmStatic
        fun options(): Options = Options()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var context: Context? = null
    private var options = Options()
    private var adapter: BluetoothAdapter? = null
    private val stateListeners = mutableListOf<(Boolean) -> Unit>()
    /** The application context the Bluetooth state receiver is registered on (once per application). */
    private var stateReceiverContext: Context? = null

    private var scanCallback: BleScanCallback<T>? = null
    private var scanning = false
    private val scanTimeoutTask = Runnable { stopScan() }
    private val platformScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            onMain { deliverScanResult(result) }
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            onMain { results.forEach { deliverScanResult(it) } }
        }

        override fun onScanFailed(errorCode: Int) {
            onMain {
                val callback = scanCallback
                endScan()
                callback?.onScanFailed(errorCode)
            }
        }
    }

    /** Open or opening GATT links by MAC address. */
    private val connections = LinkedHashMap<String, Connection>()

    /** The system's device objects of scan results by MAC address; a link opens on them. */
    private val scannedDevices = HashMap<String, BluetoothDevice>()

    private fun init(context: Context, options: Options, callback: InitCallback) {
        this.context = context
        this.options = options
        val bluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        adapter = bluetoothAdapter
        if (bluetoothAdapter == null) {
            callback.onInitFailed(ERROR_NO_ADAPTER)
            return
        }
        if (stateReceiverContext !== context) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        BluetoothAdapter.STATE_ON -> stateListeners.toList().forEach { it(true) }
                        BluetoothAdapter.STATE_OFF -> stateListeners.toList().forEach { it(false) }
                    }
                }
            }
            ContextCompat.registerReceiver(
                context, receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            stateReceiverContext = context
        }
        log("init")
        callback.onInitSucceeded()
    }

    /** Stops the scan and closes every link. */
    fun release() {
        cancelScanCallback(scanCallback)
        disconnectAll()
    }

    /** Listens to the phone's Bluetooth being switched on (true) or off (false). */
    fun addBleStateListener(listener: (Boolean) -> Unit) {
        stateListeners.add(listener)
    }

    /** Whether Bluetooth is on. */
    fun isBluetoothEnabled(): Boolean = adapter?.isEnabled == true

    /** Whether a scan is running. */
    fun isScanning(): Boolean = scanning

    // ---------------------------------------------------------------- scan

    /** Starts a scan reporting to callback (a running scan is replaced). It stops by itself after the scan timeout. */
    fun startScan(callback: BleScanCallback<T>?) {
        callback ?: return
        if (scanning) cancelScanCallback(scanCallback)
        val scanner = adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner
        if (scanner == null) {
            callback.onScanFailed(ERROR_BLUETOOTH_OFF)
            return
        }
        scanCallback = callback
        scanning = true
        callback.onStart()
        handler.postDelayed(scanTimeoutTask, options.scanTimeout)
        log("startScan")
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        scanner.startScan(null, settings, platformScanCallback)
    }

    /** Stops the running scan; its callback is told through onStop(). */
    fun stopScan() {
        if (!scanning) return
        val callback = scanCallback
        endScan()
        callback?.onStop()
    }

    /** Drops a scan callback: its scan stops without telling it. */
    fun cancelScanCallback(callback: BleScanCallback<T>?) {
        if (callback == null || callback !== scanCallback) return
        endScan()
    }

    private fun endScan() {
        handler.removeCallbacks(scanTimeoutTask)
        if (scanning) {
            scanning = false
            log("stopScan")
            adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner?.stopScan(platformScanCallback)
        }
        scanCallback = null
    }

    private fun deliverScanResult(result: ScanResult) {
        val callback = scanCallback ?: return
        if (!scanning) return
        val record = result.scanRecord
        scannedDevices[result.device.address] = result.device
        val name = record?.deviceName ?: result.device.name ?: ""
        val device = createDevice(name, result.device.address)
        callback.onLeScan(device, result.rssi, record?.bytes ?: ByteArray(0))
    }

    @Suppress("UNCHECKED_CAST")
    private fun createDevice(name: String, address: String): T =
        (options.deviceFactory?.createDevice(name, address) ?: BleDevice(name, address)) as T

    // ---------------------------------------------------------------- connect

    /** Opens a GATT link to device; callback hears of it (connected, services, ready, failed). */
    fun connect(device: T?, callback: BleConnectCallback<T>) {
        device ?: return
        val bluetoothAdapter = adapter
        val appContext = context
        if (bluetoothAdapter == null || appContext == null || !bluetoothAdapter.isEnabled) {
            onMain { callback.onConnectFailed(device, ERROR_BLUETOOTH_OFF) }
            return
        }
        connections[device.bleAddress]?.let { close(it) }
        val remote = scannedDevices[device.bleAddress] ?: bluetoothAdapter.getRemoteDevice(device.bleAddress)
        val connection = Connection(device, callback, remote, appContext)
        connections[device.bleAddress] = connection
        connection.open()
    }

    /** Closes the link to device once its pending writes are out (a link still opening is cancelled). */
    fun disconnect(device: T?) {
        device ?: return
        val connection = connections[device.bleAddress] ?: return
        if (connection.state == State.CONNECTING) {
            cancel(connection)
            return
        }
        if (connection.current != null) {
            connection.disconnectWhenIdle = true
            return
        }
        disconnect(connection)
    }

    private fun disconnect(connection: Connection) {
        if (connection.state == State.CLOSED) return
        connection.state = State.DISCONNECTING
        connection.gatt?.disconnect()
        // The link is closed at once; a disconnect reported meanwhile has already done so.
        if (connections[connection.device.bleAddress] === connection) {
            close(connection)
            connection.callback?.onConnectionChanged(connection.device)
        }
    }

    /** Cancels a link to device that is still opening. */
    fun cancelConnecting(device: T) {
        connections[device.bleAddress]?.takeIf { it.state == State.CONNECTING }?.let { cancel(it) }
    }

    /** Closes every link. */
    fun disconnectAll() {
        connections.values.toList().forEach { disconnect(it.device) }
    }

    /** Drops a connect callback: the links it was given to no longer report to it. */
    fun cancelConnectCallback(callback: BleConnectCallback<T>) {
        connections.values.filter { it.callback === callback }.forEach { it.callback = null }
    }

    private fun cancel(connection: Connection) {
        close(connection)
        connection.callback?.onConnectCancel(connection.device)
    }

    private fun close(connection: Connection) {
        handler.removeCallbacks(connection.timeoutTask)
        if (connections[connection.device.bleAddress] === connection) {
            connections.remove(connection.device.bleAddress)
        }
        connection.state = State.CLOSED
        connection.device.isConnected = false
        connection.gatt?.close()
        connection.gatt = null
        connection.operations.clear()
        connection.current = null
    }

    // ---------------------------------------------------------------- notify / write

    /** Switches notifications of the configured default service and notify characteristic. */
    fun enableNotify(device: T, enable: Boolean, callback: BleNotifyCallback<T>?) {
        val service = options.serviceUuid
        val characteristic = options.notifyUuid
        if (service == null || characteristic == null) {
            callback?.onNotifyFailed(device, ERROR_NOT_FOUND)
            return
        }
        enableNotify(device, enable, service, characteristic, callback)
    }

    /** Switches notifications of a characteristic; callback gets them while they are on. */
    fun enableNotifyByUuid(device: T, enable: Boolean, serviceUuid: UUID, characteristicUuid: UUID, callback: BleNotifyCallback<T>) {
        enableNotify(device, enable, serviceUuid, characteristicUuid, callback)
    }

    /** Writes bytes to a characteristic (writes run one at a time, in order). */
    fun writeByUuid(device: T, data: ByteArray, serviceUuid: UUID, characteristicUuid: UUID, callback: BleWriteCallback<T>) {
        val connection = readyConnection(device)
        val characteristic = connection?.gatt?.getService(serviceUuid)?.getCharacteristic(characteristicUuid)
        if (connection == null || characteristic == null) {
            callback.onWriteFailed(device, ERROR_NOT_FOUND)
            return
        }
        connection.enqueue(Operation.Write(characteristic, data, callback))
    }

    private fun enableNotify(device: T, enable: Boolean, serviceUuid: UUID, characteristicUuid: UUID, callback: BleNotifyCallback<T>?) {
        val connection = readyConnection(device)
        val gatt = connection?.gatt
        val characteristic = gatt?.getService(serviceUuid)?.getCharacteristic(characteristicUuid)
        if (connection == null || gatt == null || characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            callback?.onNotifyFailed(device, ERROR_NOT_FOUND)
            return
        }
        if (enable && callback != null) connection.notifyCallbacks[characteristicUuid] = callback
        if (!enable) connection.notifyCallbacks.remove(characteristicUuid)
        val descriptor = characteristic.getDescriptor(CCCD_UUID)
        if (descriptor == null) {
            if (enable) callback?.onNotifySuccess(device) else callback?.onNotifyCanceled(device)
            return
        }
        val value = when {
            !enable -> BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY == 0 &&
                characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0 ->
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            else -> BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        }
        connection.enqueue(Operation.Descriptor(descriptor, value, enable, callback))
    }

    private fun readyConnection(device: T): Connection? =
        connections[device.bleAddress]?.takeIf { it.state == State.READY && it.gatt != null }

    // ---------------------------------------------------------------- internals

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }

    private fun log(message: String) {
        if (options.logEnabled) Log.d(options.tag, message)
    }

    private enum class State { CONNECTING, DISCOVERING, READY, DISCONNECTING, CLOSED }

    private sealed class Operation {
        class Write(val characteristic: BluetoothGattCharacteristic, val data: ByteArray, val callback: BleWriteCallback<*>) : Operation()
        class Descriptor(val descriptor: BluetoothGattDescriptor, val value: ByteArray, val enable: Boolean, val callback: BleNotifyCallback<*>?) : Operation()
    }

    /** One GATT link: its state, callbacks and queue of GATT operations (one runs at a time). */
    private inner class Connection(
        val device: T,
        var callback: BleConnectCallback<T>?,
        val remote: BluetoothDevice,
        val appContext: Context,
    ) {
        var state = State.CONNECTING
        var gatt: BluetoothGatt? = null
        var attempts = 0
        val notifyCallbacks = HashMap<UUID, BleNotifyCallback<T>>()
        val operations = ArrayDeque<Operation>()
        var current: Operation? = null
        var disconnectWhenIdle = false
        val timeoutTask = Runnable { onConnectTimeout() }

        private val gattCallback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                onMain { if (accept(gatt)) connectionStateChanged(status, newState) }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                onMain { if (accept(gatt)) servicesDiscovered(status) }
            }

            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
                @Suppress("DEPRECATION")
                characteristic.value = value
                onMain { if (accept(gatt)) notified(characteristic) }
            }

            @Deprecated("Deprecated in Java")
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                onMain { if (accept(gatt)) notified(characteristic) }
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                onMain { if (accept(gatt)) operationDone(status) }
            }

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                onMain { if (accept(gatt)) operationDone(status) }
            }
        }

        fun open() {
            state = State.CONNECTING
            device.isConnected = false
            log("connect ${device.bleAddress} attempt ${attempts + 1}")
            handler.postDelayed(timeoutTask, options.connectTimeout)
            val newGatt = remote.connectGatt(appContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            // A GATT stack may already have answered (and set gatt) within connectGatt.
            if (state == State.CLOSED) newGatt?.close() else if (gatt == null) gatt = newGatt
        }

        /** Events of a closed link are dropped; the first event may come before connectGatt returned. */
        private fun accept(eventGatt: BluetoothGatt): Boolean {
            if (state == State.CLOSED || connections[device.bleAddress] !== this) return false
            if (gatt == null) gatt = eventGatt
            return eventGatt === gatt
        }

        private fun retryOrFail(errorCode: Int) {
            handler.removeCallbacks(timeoutTask)
            gatt?.close()
            gatt = null
            if (attempts < options.maxRetryCount) {
                attempts++
                open()
            } else {
                close(this)
                callback?.onConnectFailed(device, errorCode)
            }
        }

        private fun onConnectTimeout() {
            if (state == State.CONNECTING && connections[device.bleAddress] === this) {
                log("connect timeout ${device.bleAddress}")
                retryOrFail(ERROR_TIMEOUT)
            }
        }

        private fun connectionStateChanged(status: Int, newState: Int) {
            log("connection ${device.bleAddress} status $status state $newState")
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (state != State.CONNECTING) return
                handler.removeCallbacks(timeoutTask)
                state = State.DISCOVERING
                device.isConnected = true
                callback?.onConnectionChanged(device)
                if (gatt?.discoverServices() != true) {
                    gatt?.disconnect()
                    close(this)
                    callback?.onConnectFailed(device, ERROR_REQUEST_FAILED)
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (state == State.CONNECTING) {
                    retryOrFail(status)
                } else {
                    close(this)
                    callback?.onConnectionChanged(device)
                }
            }
        }

        private fun servicesDiscovered(status: Int) {
            if (state != State.DISCOVERING) return
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt?.disconnect()
                close(this)
                callback?.onConnectFailed(device, status)
                return
            }
            state = State.READY
            callback?.onServicesDiscovered(device, gatt)
            if (state == State.READY) callback?.onReady(device)
        }

        private fun notified(characteristic: BluetoothGattCharacteristic) {
            notifyCallbacks[characteristic.uuid]?.onChanged(device, characteristic)
        }

        fun enqueue(operation: Operation) {
            operations.addLast(operation)
            if (current == null) next()
        }

        private fun next() {
            val operation = operations.removeFirstOrNull() ?: return
            current = operation
            val started = when (operation) {
                is Operation.Write -> write(operation)
                is Operation.Descriptor -> writeDescriptor(operation)
            }
            // A GATT stack may answer within the call; only a request still pending is failed here.
            if (!started && current === operation) operationDone(BluetoothGatt.GATT_FAILURE)
        }

        @Suppress("DEPRECATION")
        private fun write(operation: Operation.Write): Boolean {
            val link = gatt ?: return false
            val characteristic = operation.characteristic
            val writeType = if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE == 0 &&
                characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0
            ) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            log("write ${characteristic.uuid} ${operation.data.joinToString("") { "%02x".format(it) }}")
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                link.writeCharacteristic(characteristic, operation.data, writeType) == BluetoothGatt.GATT_SUCCESS
            } else {
                characteristic.writeType = writeType
                characteristic.value = operation.data
                link.writeCharacteristic(characteristic)
            }
        }

        @Suppress("DEPRECATION")
        private fun writeDescriptor(operation: Operation.Descriptor): Boolean {
            val link = gatt ?: return false
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                link.writeDescriptor(operation.descriptor, operation.value) == BluetoothGatt.GATT_SUCCESS
            } else {
                operation.descriptor.value = operation.value
                link.writeDescriptor(operation.descriptor)
            }
        }

        @Suppress("UNCHECKED_CAST")
        private fun operationDone(status: Int) {
            val operation = current ?: return
            current = null
            when (operation) {
                is Operation.Write -> {
                    val callback = operation.callback as BleWriteCallback<T>
                    if (status == BluetoothGatt.GATT_SUCCESS) callback.onWriteSuccess(device, operation.characteristic)
                    else callback.onWriteFailed(device, status)
                }
                is Operation.Descriptor -> {
                    val callback = operation.callback as BleNotifyCallback<T>?
                    when {
                        status != BluetoothGatt.GATT_SUCCESS -> callback?.onNotifyFailed(device, status)
                        operation.enable -> callback?.onNotifySuccess(device)
                        else -> callback?.onNotifyCanceled(device)
                    }
                }
            }
            // The callback may already have started the next request.
            if (state == State.READY && current == null) next()
            if (current == null && disconnectWhenIdle) disconnect(this)
        }
    }
}
