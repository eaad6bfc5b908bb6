/*
 * Keeps one shared BLE session with a peripheral. It scans for devices that advertise the full
 * UUID built from "af30", connects to one, and looks up the "ae30" GATT service. It then
 * subscribes to notifications on "ae02" and writes checksummed command frames to "ae01". When
 * services are found, onReady either enables notifications or tears the link down. The reply
 * frame, which may span several packets, is put together and parsed into the device's MAC, SN,
 * name, model and versions. Every outcome becomes a status string that is posted on the main
 * thread to ControlDeviceViewModel, or to a caller's callback in the targeted-scan flow.
 * connectService and connectSuccess gate the command writes, and a single countdown timer turns
 * silence into a failure or success status.
 */
package com.smart.aurzen.device

import timber.log.Timber
import app.ble.BleUuidUtil
import app.ble.HexUtil
import ble.BleManager
import ble.BleScanRecord
import ble.callback.BleConnectCallback
import ble.callback.BleNotifyCallback
import ble.callback.BleScanCallback
import ble.callback.BleWriteCallback
import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.CountDownTimer
import android.os.ParcelUuid
import app.device.DeviceViewStatus
import java.util.ArrayList
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Used through getInstance, so every screen shares the same flags, device, scan callback and
 * timer.
 */
class BleDeviceConnect {

    /**
     * Set to true only by the "ConnectSuccess" branch of notifyDeviceStatus. It makes
     * onConnectionChanged report "ConnectNOT" on a drop, and isConnectSuccess returns it.
     */
    private var connectSuccess = false // 已经连接成功
    /**
     * True from onServicesDiscovered until a disconnect, cancel, failure or reset. Every send
     * method writes only while this is true and bleDevice is non-null.
     */
    private var connectService = false // 连接返回
    /**
     * The device being worked with. It is stored on connect or discovery and cleared only by
     * removeDeviceByMac (on a MAC match) or by disconnectDevice.
     */
    private var bleDevice: BleExtendDevice? = null
    private val bleManager: BleManager<BleExtendDevice> = BleManager.getInstance()
    /**
     * At most one countdown exists at a time, because starting a long or short timeout cancels the
     * one before.
     */
    private var timeoutTimer: TimeoutCountDownTimer? = null
    /**
     * Holds whichever scan callback ran last, from either scanBleDevice or scanInnerDevice, so
     * that cancelScan and the status branches can stop it.
     */
    private var scanCallback: BleScanCallback<BleExtendDevice>? = null
    /**
     * The "ae30" service from the latest discovery. It is null when gatt was null or the
     * peripheral lacks that service. onReady uses it to choose between setOnReady and
     * gattServiceNull.
     */
    private var gattService: BluetoothGattService? = null

    /**
     * Receives the characteristic of every notification on the subscribed channel, before the UUID
     * filter and the end-of-message check.
     */
    private var characteristicCallback: ((BluetoothGattCharacteristic?) -> Unit)? = null

    /**
     * Devices found by the current scan. Both scan flows clear it when they start, and
     * notifyDeviceInvoke appends to it. The same list object is handed to DeviceViewStatus.
     */
    private val foundDevices = mutableListOf<BleExtendDevice>()
    private val controlViewModel = ControlDeviceViewModel.getLazyInstance()
    /**
     * Set by connectWithCallback. It defaults to a no-op, so "success" or "find stop" from
     * notifyDeviceInvoke is dropped until a caller registers.
     */
    private var statusCallback: ((String, BleExtendDevice?) -> Unit) = { _, _ -> }
    /**
     * MAC wanted by the targeted scan, compared ignoring case against bleAddress in
     * InnerScanCallback.
     */
    private var targetMac = ""

    companion object {
        /**
         * Returns the single instance held by SingletonHolder.
         */
        fun getInstance(): BleDeviceConnect = SingletonHolder.getInstance()

    }

    /**
     * A Kotlin object is initialised on first access, so the instance and its state listener are
     * made once, when getInstance is first called.
     */
    private object SingletonHolder {
        private var instance = BleDeviceConnect()

        fun getInstance(): BleDeviceConnect = instance
    }

    init {
        // Registers the adapter on/off listener once, for the life of the singleton.
        listenerBleStatus()
    }

    /**
     *   手机蓝牙连接变化通知
     */
    private fun listenerBleStatus() {
        // Each adapter state change is passed on as a Boolean.
        bleManager.addBleStateListener { listenBleStatus(it) }

    }

    private fun listenBleStatus(isOn: Boolean) {
        // Launches on IO but does its work on Main, because the view model expects updates on the
        // UI thread; every notify method here uses the same pattern.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                val deviceStatus = DeviceViewStatus("BleStatus", isON = isOn)
                controlViewModel.setViewStatus(deviceStatus)

            }
        }
    }


    /**
     * 设备连接
     */
    private val connectCallback: BleConnectCallback<BleExtendDevice> = object : BleConnectCallback<BleExtendDevice>() {

        // 连接中断，服务断开
        override fun onConnectionChanged(device: BleExtendDevice) {
            // Any drop clears connectService, which blocks further writes. A UI-visible
            // "ConnectNOT" follows only if a full connection had been reported and the search list
            // holds at least one entry.
            Timber.tag("ControlFragment")
                .i("onConnectionChanged -isConnectSuccess -- ${device.isConnected} $connectSuccess")
            if (!device.isConnected) {
                connectService = false
            }


            if (connectSuccess) {
                val sizeCount = controlViewModel.searchListLiveData.value?.size ?: 0
                Timber.tag("ControlFragment").i("onConnectionChanged connect -size -- $sizeCount")
                if (!device.isConnected && sizeCount > 0) {
                    // 连接断开时更新状态
                    notifyDeviceStatus("ConnectNOT", bleDevice = bleDevice)
                    // setLoading(true) runs right away, while the "ConnectNOT" status is posted
                    // later on Main. notifyDeviceStatus then disconnects the stored device.
                    controlViewModel.setLoading(true)
                }
            }
        }

        // 连接上服务变化
        override fun onServicesDiscovered(
            device: BleExtendDevice,
            gatt: BluetoothGatt?,
        ) {
            super.onServicesDiscovered(device, gatt)
            Timber.tag("ControlFragment").i("onServicesDiscovered --- ${device.isConnected}")
            // Writes are allowed from here on, before notifications are enabled. The found
            // service, possibly null, is checked later in onReady.
            connectService = true
            this@BleDeviceConnect.bleDevice = device
            val serviceUUID = UUID.fromString(BleUuidUtil.toFullUuid("ae30"))
            gattService = gatt?.getService(serviceUUID)


        }

        //取消连接
        override fun onConnectCancel(device: BleExtendDevice) {
            super.onConnectCancel(device)
            connectService = false
            Timber.tag("ControlFragment").e("onConnectCancel --- " + device.isConnected)
        }

        // 连接失败
        override fun onConnectFailed(device: BleExtendDevice, errorCode: Int) {
            super.onConnectFailed(device, errorCode)
            Timber.tag("ControlFragment")
                .e("onConnectFailed --- " + device.isConnected + " --- " + errorCode)
            connectService = false
        }
        //以上是连接-------------------------------------------------------------------------------------------

        // onReady：有服务时开启通知，否则按连接失败处理
        override fun onReady(device: BleExtendDevice) {
            // The device is stored here only if onServicesDiscovered has not already stored one.
            // When the "ae30" service was found, onReady proceeds to notifications; otherwise it
            // fails the connection.
            super.onReady(device)
            Timber.tag("ControlFragment").d("ble onReady--- " + device.isConnected)
            if (null == this@BleDeviceConnect.bleDevice) {
                this@BleDeviceConnect.bleDevice = device
            }
            if (null != gattService) {
                Timber.tag("ControlFragment")
                    .i("gattService != null --- " + gattService?.uuid)
                setOnReady()
            } else {
                Timber.tag("ControlFragment").i("gattService == null")
                gattServiceNull()
            }
        }
    }


    /**
     * 连接设备-----------------------------------------------------------------------
     */
    fun connectExistingDevice(device: BleExtendDevice?) {
        // A null device is ignored. Otherwise this is the same as connectDevice, including the 15
        // s failure timeout.
        Timber.tag("ControlFragment").d("connect connectHaveDevice  " + device?.bleAddress)
        device ?: return
        connectDevice(device)
    }

    // 连接后返回后转回 UI 页面判断
    fun resumeConnectByMac(macAddress: String) {
        // Unlike connectDevice, this reconnects the stored device without starting a timeout and
        // without disconnecting anything first.
        Timber.tag("ControlFragment").d("connect connectDeviceHomeResume: $macAddress -- $connectService")
        bleDevice ?: return
        val deviceMac = bleDevice?.deviceMac ?: bleDevice?.bleAddress
        // The MAC is compared case-insensitively against deviceMac, else bleAddress; reconnecting is
        // skipped while services are still up.
        if (macAddress.equals(deviceMac, true) && !connectService) {
            connectSuccess = false
            bleManager.connect(bleDevice, connectCallback)
        }
    }

    /**
     * Starts the targeted scan. The result comes back through callBack as "success" with the
     * device, or "find stop" with null, never through controlViewModel.
     */
    fun connectWithCallback(mac: String, callBack: (String, BleExtendDevice?) -> Unit) {
        targetMac = mac
        statusCallback = callBack
        foundDevices.clear()
        Timber.tag("ControlFragment").d("connect scanBleInnerDeviceCall --- $mac")
        scanInnerDevice()
    }

    // 与目标蓝牙解绑
    fun removeDeviceByMac(mac: String) {
        // The flags are cleared whatever the MAC. The link is dropped and bleDevice is forgotten
        // only when mac matches bleAddress ignoring case; deviceMac is not checked.
        connectSuccess = false
        connectService = false
        if (mac.equals(bleDevice?.bleAddress, true)) {
            bleDevice?.let { bleManager.disconnect(it) }
            Timber.tag("ControlFragment").i("mac.equals(bleDevice?.deviceBleMac")
            bleDevice = null
        }
    }

    /**
     * Connection starts by clearing both flags and dropping any earlier device, whose object stays
     * in bleDevice until discovery replaces it. A 15 s timer then reports "ConnectFail" for the
     * new device unless setOnReady, gattServiceNull or "ConnectSuccess" stops it first.
     */
    fun connectDevice(device: BleExtendDevice) {
        Timber.tag("ControlFragment").d("connectDevice -new-- " + device.bleAddress + " -old- " + bleDevice?.bleAddress)
        connectService = false
        connectSuccess = false
        if (bleDevice != null) {
            Timber.tag("ControlFragment").i("connectDevice ble.disconnect(bleDevice) ")
            bleManager.disconnect(bleDevice)
        }
        bleManager.connect(device, connectCallback)
        startLongTimeout {
            notifyDeviceStatus("ConnectFail", device)
        }
    }

    /**
     * Called from onReady once the service exists. It stops the connect timeout and any scan, then
     * subscribes. A 4 s timer reports "ConnectSuccess" with bleDevice even if no reply is parsed;
     * a parsed reply reports it first and its stopDownTimer cancels this timer.
     */
    fun setOnReady() {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                stopDownTimer()
                cancelScan()
                try {
                    enableDeviceNotify()
                } catch (exception: Exception) {
                    Timber.tag("ControlFragment")
                        .e("setOnReady setDeviceNotify " + exception.message)
                }
                startShortTimeout {
                    Timber.tag("ControlFragment")
                        .d("setOnReady timeoutNotifyDevice callback")
                    notifyDeviceStatus("ConnectSuccess", bleDevice)
                }
            }
        }
    }


    /**
     * Ends a connection whose "ae30" service is missing: the timeout is stopped, the device is
     * disconnected and "ConnectFail" is reported. It does nothing if bleDevice is null.
     */
    fun gattServiceNull() {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                Timber.tag("ControlFragment").w("onReady gattService == null CONNECT_FAIL")
                stopDownTimer()
                bleDevice?.let {
                    connectSuccess = false
                    bleManager.disconnect(it)
                    notifyDeviceStatus("ConnectFail", it)
                }
            }
        }
    }

    // 更新
    fun sendCommandToAmUpdate(command: String) {
        // Writes nothing and only logs when services are not up or no device is stored.
        if (connectService && null != bleDevice) {
            val writerUUID = UUID.fromString(BleUuidUtil.toFullUuid("ae01"))
            // Seven fixed leading bytes are followed by one command byte. Checksum bytes are added
            // by buildWriteBytes.
            val common = byteArrayOf(0xAC.toByte(), 0x69, 0x0A, 0x00, 0x00, 0xB1.toByte(), 0x01)
            // command must parse in base 16 as a signed Byte, e.g. "01" or "7F"; "80" and above
            // throw NumberFormatException to the caller.
            val withStatus = common + command.toByte(16)
            val sendBytes = buildWriteBytes(command, withStatus, 0..7)
            writeBytesToDevice(command, writerUUID, sendBytes)
        } else {
            Timber.tag("ControlFragment")
                .i("sendCommandToAmUpdate isConnectService = $connectService || bleDevice == $bleDevice")
        }
    }

    // am退出；
    fun sendExitCommand(command: String) {
        // Builds exactly the same frame as sendCommandToAmUpdate; only the log text differs.
        if (connectService && null != bleDevice) {
            val writerUUID = UUID.fromString(BleUuidUtil.toFullUuid("ae01"))
            val common = byteArrayOf(0xAC.toByte(), 0x69, 0x0A, 0x00, 0x00, 0xB1.toByte(), 0x01)
            val withStatus = common + command.toByte(16)
            val sendBytes = buildWriteBytes(command, withStatus, 0..7)
            writeBytesToDevice(command, writerUUID, sendBytes)
        } else {
            Timber.tag("ControlFragment")
                .i("exitCommandToAmUpdate isConnectService = $connectService || bleDevice == $bleDevice")
        }
    }

    /**
     * Unlike the other senders, a write attempted while not connected is treated as a lost link:
     * it reports "ConnectNOT", which disconnects bleDevice, and turns loading on.
     */
    fun sendCommandUuid2(command: String) {
        if (connectService && null != bleDevice) {
            val writerUUID = UUID.fromString(BleUuidUtil.toFullUuid("ae01"))
            val common = byteArrayOf(0xAC.toByte(), 0x69, 0x0B, 0x00, 0x00, 0xB0.toByte(), 0x02)
            // This frame has nine bytes before the checksum: seven fixed, the command byte and a
            // trailing 0x01. The checksum range 0..8 therefore covers all of them.
            val withStatus = common + command.toByte(16) + 0x01
            val sendBytes = buildWriteBytes(command, withStatus, 0..8)
            writeBytesToDevice(command, writerUUID, sendBytes)
        } else {
            notifyDeviceStatus("ConnectNOT", bleDevice)
            controlViewModel.setLoading(true)
            Timber.tag("ControlFragment")
                .i("ble UUID2 isConnectService=$connectService || bleDevice == $bleDevice")
        }
    }

    /**
     * Written with "01" by onNotifySuccess right after the subscription succeeds. For "01" the
     * frame is AC 69 0A 00 00 B2 01 01, whose unsigned sum is 467 = 0x01D3, so D3 01 is appended.
     */
    fun sendCommandUuid1(command: String) {
        if (connectService && null != bleDevice) {
            val writerUUID = UUID.fromString(BleUuidUtil.toFullUuid("ae01"))
            val common = byteArrayOf(0xAC.toByte(), 0x69, 0x0A, 0x00, 0x00, 0xB2.toByte(), 0x01)
            val withStatus = common + command.toByte(16)
            val sendBytes = buildWriteBytes(command, withStatus, 0..7)
            writeBytesToDevice(command, writerUUID, sendBytes)
        } else {
            Timber.tag("ControlFragment")
                .i("ble UUID1 !isConnectService = $connectService || bleDevice == $bleDevice")
        }
    }

    /**
     * Writes a frame that carries a minimum and a maximum; when not connected, it only logs.
     */
    fun sendRangeCommand(command: String, min: Int, max: Int) {
        if (connectService && null != bleDevice) {
            val writerUUID = UUID.fromString(BleUuidUtil.toFullUuid("ae01"))
            // min and max are cut to their low 8 bits by toByte, so 300 is sent as 44.
            val sendBytes = buildRangeBytes(command, min, max)
            writeBytesToDevice(command, writerUUID, sendBytes)
        } else {
            Timber.tag("ControlFragment")
                .i("sendCommandToAmUpdate isConnectService = $connectService || bleDevice == $bleDevice")
        }
    }

    /**
     * Passing null stops forwarding. The value is read on every notification, so it can be swapped
     * while connected.
     */
    fun setCharacteristicCallback(callback: ((BluetoothGattCharacteristic?) -> Unit)?) {
        characteristicCallback = callback
    }

    /**
     * 写入不同的ble命令
     */
    fun buildWriteBytes(command: String, withStatus: ByteArray, sumIndex: IntRange): ByteArray {
        // The result is two bytes longer than withStatus. The two extra slots start as zero, so a
        // sum range that reaches into them adds nothing.
        val copySize = withStatus.size + 2
        val bytesWithoutCheck = ByteArray(copySize)// 增加两个校验位
        withStatus.copyInto(bytesWithoutCheck)
        var sums = 0
        // Each byte is added as unsigned 0..255. A range that runs past the array end makes
        // sliceArray throw.
        bytesWithoutCheck.sliceArray(sumIndex).forEach { item ->
            sums += item.toInt() and 0xFF
        }
        Timber.tag("ControlFragment").d("ble createWriteBytes command= $command checksum= $sums")
        // The sum is stored little-endian: low byte, then high byte. Only 16 bits are kept, which
        // is enough for the ten bytes summed at most here (10 × 255 = 2550).
        sums.let {
            bytesWithoutCheck[bytesWithoutCheck.size - 2] = (it and 0xFF).toByte()
            bytesWithoutCheck[bytesWithoutCheck.size - 1] = ((it shr 8) and 0xFF).toByte()
        }
        val result = bytesWithoutCheck.joinToString(", ") { item -> "0x%02x".format(item) }
        Timber.tag("ControlFragment").d("ble getWriteBytes: $result")
        return bytesWithoutCheck
    }

    /**
     * 构建带最小值和最大值的命令字节
     */
    private fun buildRangeBytes(command: String, min: Int, max: Int): ByteArray {
        // Eight fixed bytes, followed by min and max, give ten bytes. All ten are summed, and the
        // final frame has twelve bytes.
        val fieldBytes = byteArrayOf(
            0xAC.toByte(),
            0x69,
            0x0C,
            0x00,
            0x00,
            0xB1.toByte(),
            0x03,
            0x0C
        )
        val withRange = fieldBytes.plus(min.toByte()).plus(max.toByte())
        return buildWriteBytes(command, withRange, 0..9)
    }

    /**
     *  写入特定的命令，在写入前判断设备是否存在
     */
    private fun writeBytesToDevice(
        characteristicUUID: String,
        writerUUID: UUID,
        sendBytes: ByteArray,
    ) {
        // The characteristicUUID parameter actually receives the command string and is used only
        // in this log line; writerUUID picks the characteristic.
        Timber.tag("ControlFragment")
            .d("writeBytesToDevice characteristicUUID --- $characteristicUUID $writerUUID")
        val serviceUUID = UUID.fromString(BleUuidUtil.toFullUuid("ae30"))
        // A write result only logs, so a failed write is not retried or reported to the UI.
        bleDevice?.let {
            bleManager.writeByUuid(
                it,
                sendBytes,
                serviceUUID,
                writerUUID,
                object : BleWriteCallback<BleExtendDevice>() {
                    override fun onWriteSuccess(bleDevice: BleExtendDevice, characteristic: BluetoothGattCharacteristic) {
                        Timber.tag("ControlFragment")
                            .d("ble writeBytesToDevice --- onWriteSuccess -- " + Thread.currentThread().name)
                    }

                    override fun onWriteFailed(bleDevice: BleExtendDevice, exception: Int) {
                        Timber.tag("ControlFragment").e("ble writeBytesToDevice --- onWriteFailed")
                    }
                }
            )
        } ?: Timber.tag("ControlFragment").i("writeBytesToDeviceUUID bleDevice == null")
    }


    /**
     * %X on a Byte prints its unsigned value in two upper-case digits, so (byte)-1 gives "FF".
     * parseMacAddress joins these with colons.
     */
    @SuppressLint("DefaultLocale")
    fun formatHexByte(b: Byte): String {
        return String.format("%02X", b)
    }

    /**
     * 连接后开启设备通知，接收设备信息
     * 以下是蓝牙连接后状态----------------------------------------------------------------------
     */
    @SuppressLint("MissingPermission")
    private fun enableDeviceNotify() {
        // Subscribes to the "ae02" characteristic of the "ae30" service and puts together one
        // reply message from the notifications that follow.
        val serviceUUID = UUID.fromString(BleUuidUtil.toFullUuid("ae30"))
        val characteristicUUID = UUID.fromString(BleUuidUtil.toFullUuid("ae02"))
        // This buffer and the three variables below belong to one call, captured by the callback.
        // A new subscription therefore starts with an empty buffer, and a finished one stays
        // finished.
        val bytesData: ArrayList<Byte> = ArrayList()
        var flag = false
        var totalSize = 0
        var notifyEnd = false

        if (null == bleDevice) {
            Timber.tag("ControlFragment").w("setDeviceNotify ---bleDevice == null")
            return
        }
        bleDevice?.let {
            bleManager.enableNotifyByUuid(
                it,
                true,
                serviceUUID, characteristicUUID,
                object :
                    BleNotifyCallback<BleExtendDevice>() {
                    @SuppressLint("DefaultLocale")
                    override fun onChanged(
                        bleDevice: BleExtendDevice?,
                        characteristic: BluetoothGattCharacteristic?,
                    ) {
                        // Forwarded before any filtering, so the external callback sees every
                        // notification, including those after the message is complete.
                        characteristicCallback?.invoke(characteristic)
                        val receivedUuid = characteristic?.uuid
                        Timber.tag("ControlFragment").w("setDeviceNotify uuid--- $receivedUuid")
                        // After one message has been parsed without error, all further
                        // notifications on this subscription are ignored.
                        if (notifyEnd) {
                            return
                        }
                        if (receivedUuid == null || receivedUuid != characteristicUUID) {
                            return
                        }
                        val hexBytes: ByteArray? = characteristic?.value
                        val dataStr = hexBytes?.let { HexUtil.toHex(it) }
                        Timber.tag("ControlFragment")
                            .d("setDeviceNotify hex size=" + hexBytes!!.size + " = " + dataStr)
                        // Packets are skipped until one has 0xAD at index 5. That packet and every
                        // later one are then taken, whatever their own index 5 holds.
                        if (!flag) {
                            if (hexBytes.size > 5) {
                                flag = (hexBytes[5].toInt() and 0xFF) == 0xAD
                            }
                        }
                        if (!flag) {
                            Timber.tag("ControlFragment").w("setDeviceNotify has ad --- $flag")
                            return
                        }
                        // The message length comes from bytes 2 (low) and 3 (high) of the first
                        // accepted packet, and is read only once. For example, 30 00 gives 48.
                        if (totalSize == 0 && hexBytes.size > 3) {
                            val lowByte = hexBytes[2].toInt() and 0xFF
                            val highByte = hexBytes[3].toInt() and 0xFF

                            totalSize = lowByte or (highByte shl 8)
                            Timber.tag("ControlFragment")
                                .w("setDeviceNotify result--- $totalSize ")
                        }

                        // A declared length under 12 drops this packet and every later one,
                        // because totalSize is never read again.
                        if (totalSize < 12) {
                            Timber.tag("ControlFragment")
                                .w("setDeviceNotify totalSize < 12")
                            return
                        }
                        // Whole packets are appended while the buffer is shorter than totalSize.
                        // Parsing starts only when the count equals totalSize exactly.
                        if (bytesData.size < totalSize) {
                            Timber.tag("ControlFragment").w("setDeviceNotify add")
                            bytesData.addAll(hexBytes.toList())
                        }
                        if (bytesData.isNotEmpty() && bytesData.size == totalSize) {
                            try {
                                Timber.tag("ControlFragment").i("handleDeviceNotifyChange")
                                handleDeviceNotifyChange(bytesData, bleDevice)
                                // Set only when parsing returns. If it throws, the full buffer is
                                // parsed again on the next notification.
                                notifyEnd = true
                            } catch (exception: Exception) {
                                Timber.tag("ControlFragment")
                                    .e("setDeviceNotify exception--- " + exception.message)
                            }

                        }
                    }

                    override fun onNotifySuccess(bleDevice: BleExtendDevice?) {
                        Timber.tag("ControlFragment").d(
                            "onNotifySuccess " + Thread.currentThread().name + " --- " + bleDevice?.bleName
                                    + " -- " + bleDevice?.bleAddress
                        )
                        // Subscribing triggers the "01" write through sendCommandUuid1. The
                        // notifications that follow are assembled above.
                        sendCommandUuid1("01")
                    }

                    override fun onNotifyCanceled(bleDevice: BleExtendDevice?) {
                        Timber.tag("ControlFragment").e("onNotifyCanceled --- " + bleDevice?.bleName)
                    }

                    override fun onNotifyFailed(bleDevice: BleExtendDevice?, exception: Int) {
                        Timber.tag("ControlFragment")
                            .e("onNotifyFailed --- " + bleDevice?.bleName + " --- " + exception)
                    }
                })
        }
    }

    /**
     * 根据连接获取的`status`状态,对应不同的设备信息,再下发连接的成功
     */
    fun handleDeviceNotifyChange(hexBytes: ArrayList<Byte>, bleDevice: BleExtendDevice?) {
        // Bytes 0..7 are a fixed header. Byte 7 gives the MAC length, and the MAC starts at index
        // 8.
        val headerLen = 8// 固定头部长度
        val dataStr = hexBytes.joinToString(":") { b -> String.format("%02x", b.toInt() and 0xFF) }
        Timber.tag("ControlFragment")
            .d("handleDeviceNotifyChange size -- ${hexBytes.size} -- $dataStr")
        // offset starts as the MAC length and becomes the index of the SN length byte once 8 is
        // added. With a six-byte MAC, the SN length sits at index 14.
        var offset = hexBytes[7].toInt() and 0xFF
        // MAC
        val mac = parseMacAddress(hexBytes)
        Timber.tag("ControlFragment").d("setDeviceNotify mac-- $mac")

        // The field and the parameter share the name bleDevice; the field's address decides whether
        // the parsed MAC becomes the field's address or the field's address becomes the parameter's deviceMac.
        if (this@BleDeviceConnect.bleDevice?.bleAddress.isNullOrEmpty()) {
            this@BleDeviceConnect.bleDevice?.bleAddress = mac
        } else {
            bleDevice?.deviceMac = this@BleDeviceConnect.bleDevice?.bleAddress
        }
        // An index beyond the buffer in this or any later length read throws
        // IndexOutOfBoundsException. enableDeviceNotify catches that.
        offset += headerLen
        // SN
        val snLen = hexBytes[offset].toInt() and 0xFF
        bleDevice?.let {
            val value = parseSerialNumber(offset, hexBytes)
            val replaceSn = value.replace("[\\r\\n]".toRegex(), "")
            // Carriage returns and line feeds are removed from the SN before it is stored as
            // simName.
            it.simName = replaceSn
        }
        Timber.tag("ControlFragment").d("setDeviceNotify sn value -- " + bleDevice?.simName)
        // The name, model, system version and firmware fields follow in that order. Each
        // parseByteField call returns where the next length byte is.
        val nameOffset = offset + snLen + 1

        // NAME
        val nameEndIndex = parseByteField(nameOffset, hexBytes) { value ->
            Timber.tag("ControlFragment").d("setDeviceNotify name-- $value")

            // An empty or out-of-range name falls back to the BLE name with "BLE" (any case) and
            // parentheses removed, e.g. "BLE(X1)" becomes "X1".
            if (value.isNullOrEmpty()) {
                bleDevice?.deviceType = bleDevice?.bleName?.let {
                    it.replace("BLE".toRegex(RegexOption.IGNORE_CASE), "").replace("[()]".toRegex(RegexOption.IGNORE_CASE), "")


                }
            } else {
                bleDevice?.deviceType = value
            }
        }
        val modelEndIndex = parseByteField(nameEndIndex, hexBytes) { value ->
            bleDevice?.deviceModel = value
            Timber.tag("ControlFragment").d("setDeviceNotify model -- $value")
        }
        val versionEndIndex = parseByteField(modelEndIndex, hexBytes) { value ->
            bleDevice?.deviceVersion = value
            Timber.tag("ControlFragment").d("deviceSystemVersion -- $value")
        }
        val amVersionEndIndex = parseByteField(versionEndIndex, hexBytes) { value ->
            bleDevice?.let {
                it.firmwareVer = value
            }
            Timber.tag("ControlFragment").d("deviceAmVersion -- $value")
        }

        Timber.tag("ControlFragment").d("nextIndexAfterAm -- $amVersionEndIndex")
        // The parsed data is reported as "ConnectSuccess". That stops the 4 s fallback timer,
        // cancels scanning and sets connectSuccess.
        notifyDeviceStatus("ConnectSuccess", bleDevice)
    }

    /**
     * 读取蓝牙名称或者型号
     */
    private fun parseNameOrModel(start: Int, hexBytes: List<Byte>): String {
        // Returns "" when the field would reach into the last two bytes of the message; otherwise
        // it decodes the bytes as UTF-8.
        val dataSize = hexBytes.size
        val length = hexBytes[start].toInt() and 0xFF
        val from = start + 1
        val to = from + length
        if (to > dataSize - 2) return ""
        val list = hexBytes.toByteArray().copyOfRange(from, to)
        val value = list.joinToString(":") { b -> "%02x".format(b.toInt() and 0xFF) }
        Timber.tag("ControlFragment").d("handleNameOrModel size= ${list.size} value= $value")
        return String(list, Charsets.UTF_8)
    }

    /**
     * The returned index moves past the field even when parseNameOrModel gave "", so later fields
     * keep their positions.
     */
    private fun parseByteField(
        startIndex: Int,
        hexBytes: List<Byte>,
        onValue: (String?) -> Unit,
    ): Int {
        val length = hexBytes[startIndex].toInt() and 0xFF
        Timber.tag("ControlFragment").d("handleByteName startIndex -- $startIndex --- $length")
        onValue(parseNameOrModel(startIndex, hexBytes))
        return startIndex + length + 1
    }


    /**
     * Copies bytes 8 up to 8 + the length at index 7 and prints them last byte first. For example,
     * 11 22 33 44 55 66 becomes "66:55:44:33:22:11".
     */
    private fun parseMacAddress(hexBytes: List<Byte>): String {
        // MAC
        val offset = hexBytes[7].toInt() and 0xFF
        val macLen = 8 + offset
        val strMacBuilder = StringBuilder()
        val listMac = hexBytes.toByteArray().copyOfRange(8, macLen)
        for (i in listMac.indices.reversed()) {
            if (i == 0) {
                strMacBuilder.append(formatHexByte(listMac[i]))

            } else {
                strMacBuilder.append(formatHexByte(listMac[i])).append(":")
            }
        }
        return strMacBuilder.toString()
    }

    /**
     * Like parseNameOrModel, this returns "" if the field would reach the last two bytes. The
     * difference is that each byte is decoded on its own.
     */
    private fun parseSerialNumber(start: Int, hexBytes: List<Byte>): String {
        val dataSize = hexBytes.size
        val length = hexBytes[start].toInt() and 0xFF
        val from = start + 1
        val to = from + length
        if (to > dataSize - 2) return ""
        val sb = StringBuilder()
        val list = hexBytes.toByteArray().copyOfRange(from, to)
        val result = list.joinToString(":") { b -> "%02x".format(b.toInt() and 0xFF) }
        Timber.tag("ControlFragment").i("setDeviceNotify handleSn byte -- $result")
        for (b in list) {
            // Any 0xFF byte makes the whole SN "". Bytes from 0x80 to 0xFE decode alone, each as a
            // replacement character.
            val value =
                if (b.toInt() and 0xFF < 0x0FF) String(byteArrayOf(b), Charsets.UTF_8) else return ""
            sb.append(value)
        }
        return sb.toString()
    }

    /**
     * 扫描设备---------------------------------------------------------------------------------------------------
     */
    fun scanBleDevice() {
        // Starts the general device search. Results go to the UI as "FindToUIThread", one per new
        // address, and the UI gets "FoundFail" if the scan stops with nothing found.
        foundDevices.clear()
        // The previous callback is handed to bleManager.cancelScanCallback before the field is overwritten, since
        // its reference is lost afterwards.
        scanCallback?.let {
            bleManager.cancelScanCallback(it)
            Timber.tag("ControlFragment").d("scanBleDevice scanCallback != null cancel")
        }
        val serviceUuid = UUID.fromString(BleUuidUtil.toFullUuid("af30"))

        // 扫描监听
        scanCallback = object : BleScanCallback<BleExtendDevice>() {
            // 回调失败
            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                Timber.tag("ControlFragment").e("Ble onScanFailed error code--- $errorCode")
            }

            override fun onStart() {
                super.onStart()
                Timber.tag("ControlFragment").d("Ble 加载loading")
            }

            // When the scan ends and nothing was found, "FoundFail" is reported, and that status
            // cancels the scan callback.
            override fun onStop() {
                super.onStop()
                if (foundDevices.isEmpty()) {
                    Timber.tag("ControlFragment").e("Ble no device onStop")
                    notifyDeviceStatus("FoundFail", null)
                } else {
                    Timber.tag("ControlFragment")
                        .d("Ble 有设备，停止加载。设备数： ${foundDevices.size}")
                }
            }

            // 回调扫描结果
            override fun onLeScan(device: BleExtendDevice, rssi: Int, scanRecord: ByteArray) {
                // Results that advertise no service UUIDs are dropped.
                device.scanRecord = BleScanRecord.parseFromBytes(scanRecord)
                val serviceUUids = device.scanRecord.serviceUuids
                if (serviceUUids.isNullOrEmpty()) {
                    return
                }
                // Every advertised service UUID is checked; the same device is still added once,
                // matched on bleAddress ignoring case.
                device.scanRecord.serviceUuids
                    ?.forEach { uuid: ParcelUuid ->
                        handleBleScanCall(device, uuid.uuid, serviceUuid)
                    }



            }
        }
        bleManager.startScan(scanCallback)
    }

    /**
     * 设备搜索-----------------------------------------------------------------------
     */
    fun handleBleScanCall(
        device: BleExtendDevice,
        serviceUUID: UUID,
        targetUuid: UUID?,
    ) {
        // A result counts only if it has a name and the given UUID equals the target. Each new
        // address is added once and posted to the UI.
        Timber.tag("ControlFragment").d("handleBleScanCall device uuid  --- $serviceUUID")
        if (null != device.bleName && targetUuid == serviceUUID) {
            Timber.tag("ControlFragment")
                .d("handleBleScanCall device find --- " + device.bleAddress + "  --- " + device.bleName)
            // The empty and non-empty branches end the same way: an address already in the list is
            // never added a second time.
            if (foundDevices.isNotEmpty()) {
                val findSameDevice =
                    foundDevices.firstOrNull { item ->
                        item.bleAddress.equals(device.bleAddress, true)
                    }

                if (null == findSameDevice) {
                    foundDevices.add(device)
                    Timber.tag("ControlFragment")
                        .i("handleBleScanCall device  --- > " + foundDevices.size + " -- add")
                    notifyDeviceStatus("FindToUIThread", device)
                }

            } else {
                Timber.tag("ControlFragment").i("handleBleScanCall device >>>>> === 1")
                foundDevices.add(device)
                notifyDeviceStatus("FindToUIThread", device)
            }
        }
    }

    /**
     * 更新设备-----------------------------------------------------------------------
     */

    private fun notifyDeviceStatus(
        status: String?,
        bleDevice: BleExtendDevice?,
    ) {
        // The device passed in is the one reported in the status. Only "ConnectNOT" acts on the
        // stored bleDevice.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                Timber.tag("ControlFragment").i("connect notifyDeviceStatus --- $status")
                // Statuses not listed here, such as "FindToUIThread", cause no side effect and are
                // only forwarded.
                when (status) {
                    "FoundFail" -> bleManager.cancelScanCallback(scanCallback)
                    "ConnectFail" -> {
                        cancelScan()
                    }

                    "ConnectSuccess" -> {
                        stopDownTimer()
                        cancelScan()
                        connectSuccess = true
                    }

                    "ConnectNOT" -> {
                        this@BleDeviceConnect.bleDevice?.let {
                            connectSuccess = false
                            bleManager.disconnect(it)
                        }
                    }
                }
                // Every status, including unknown ones, reaches the view model with the found list
                // and the current adapter state.
                val receiverStatus = DeviceViewStatus(status, bleDevice, foundDevices, bleManager.isBluetoothEnabled())
                controlViewModel.setViewStatus(receiverStatus)
            }
        }
    }

    /**
     * 内部连接之后对设备的信息的操作
     */
    fun notifyDeviceInvoke(status: String, bleDevice: BleExtendDevice?) {
        // The targeted-scan result path. A found device is added to foundDevices and the scan
        // callback is cancelled before the caller's callback runs; with null, the scan is simply
        // cancelled.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                Timber.tag("ControlFragment").d("notifyDeviceInvoke find --- $status")
                bleDevice?.let {
                    bleManager.cancelScanCallback(scanCallback)
                    foundDevices.add(it)
                } ?: let {
                    cancelScan()
                }
                // Runs on the main thread with the status given, "success" or "find stop" from
                // InnerScanCallback.
                statusCallback(status, bleDevice)
            }
        }


    }

    /**
     * 内部.取消扫描
     */
    fun cancelScan() {
        // Cancels whichever callback was stored last. If none was ever set, scanCallback is null
        // and is passed as it is.
        bleManager.cancelScanCallback(scanCallback)
    }

    /**
     *内部设备.扫描监听
     */
    private fun scanInnerDevice() {
        // The previous callback is cancelled before it is replaced, the same as in scanBleDevice.
        scanCallback?.let {
            bleManager.cancelScanCallback(it)
            Timber.tag("ControlFragment").d("scanBleInnerDeviceCall scanCallback != null")
        }
        val serviceUuid = UUID.fromString(BleUuidUtil.toFullUuid("af30"))
        // This callback compares only the first advertised service UUID, while scanBleDevice
        // compares every one.
        scanCallback = InnerScanCallback(serviceUuid)
        bleManager.startScan(scanCallback)
    }

    /**
     * Accepts a result only if it has a name, its first advertised service UUID equals uuid, and
     * its address matches targetMac.
     */
    private inner class InnerScanCallback(
        private val uuid: UUID,
    ) : BleScanCallback<BleExtendDevice>() {

        override fun onLeScan(device: BleExtendDevice, rssi: Int, scanRecord: ByteArray) {
            device.scanRecord = BleScanRecord.parseFromBytes(scanRecord)
            val getUuid = device.scanRecord.serviceUuids
            if (getUuid.isNullOrEmpty()) {
                return
            }
            // Only index 0 is read; a device whose target UUID appears later in the list is
            // ignored.
            val deviceUuid = device.scanRecord.serviceUuids[0].uuid
            Timber.tag("ControlFragment").d("device uuid  --- $deviceUuid")
            if (null == device.bleName || uuid != deviceUuid) {
                return
            }
            Timber.tag("ControlFragment")
                .d("inner device  --- " + device.bleAddress + "  --- " + device.bleName)
            // With an empty targetMac every result is skipped, so the scan ends through onStop with
            // "find stop".
            if (targetMac.isEmpty() || !targetMac.equals(device.bleAddress, true)) {
                return
            }
            // Repeated reports of an address already in foundDevices are not passed on again.
            // notifyDeviceInvoke adds the device on Main, after this check.
            if (foundDevices.isNotEmpty()) {
                //给foundDevices数据添加之前查询当前设备是否存在，存在的话就不在添加了
                val findSame = foundDevices.find { bleDevice: BleExtendDevice ->
                    bleDevice.bleAddress.equals(device.bleAddress, true)
                }
                // 当前循环的设备不存在时添加;
                if (null == findSame) {
                    Timber.tag("ControlFragment").i("inner device  --- add device again")
                    notifyDeviceInvoke("success", device)
                }
            } else {
                Timber.tag("ControlFragment")
                    .i("inner device add device thread --- " + Thread.currentThread().name)
                notifyDeviceInvoke("success", device)
            }
        }

        /**
         * "find stop" is sent only if nothing was added. After a "success", stopping the scan
         * reports nothing more.
         */
        override fun onStop() {
            super.onStop()
            if (foundDevices.isEmpty()) {
                Timber.tag("ControlFragment").e("inner is empty onStop")
                notifyDeviceInvoke("find stop", null)
            }
        }
    }


    /**
     *  ---------------定时任务
     */
    private fun startLongTimeout(onTimeout: () -> Unit) {
        // 15 s in total with a tick every 5 s. Only onFinish acts; the ticks only log.
        timeoutTimer?.cancel()
        /*
        startLongTimeout -> 指此处开启倒数计时的时长 -> 总时长 ; 总时长的单位是毫秒，所以需要乘1000，才是几秒钟
        5000L -> 指倒数监听 onTick() 回调时的间隔 ；这里乘1000是几秒钟，则每隔多少秒监听 onTick()回调
        程序运行后，会在这里的总时长中不断倒数，每到倒数五秒时会调用一次 onTick(), 到完成之后调用 onFinish()
        */
        timeoutTimer = TimeoutCountDownTimer(15000L, 5000L).apply {
            setFinishCallback(onTimeout)
        }
        timeoutTimer?.start()
    }

    // 取消定时
    fun stopDownTimer() {
        // Clears the reference so a later stop does nothing. Both the long and the short timer are
        // stopped here.
        timeoutTimer?.let {
            Timber.tag("ControlFragment").d("stopDownTimer !null")
            timeoutTimer?.cancel()
            timeoutTimer = null
        }
    }

    // 短时倒数，超时后回调
    private fun startShortTimeout(onTimeout: () -> Unit) {
        // 4 s in total with a tick every second. It replaces any running timer, including the 15 s
        // connect timer.
        timeoutTimer?.cancel()
        timeoutTimer = TimeoutCountDownTimer(4_000L, 1_000L).apply {
            setFinishCallback(onTimeout)
        }
        timeoutTimer?.start()
    }

    // 倒数计时
    private inner class TimeoutCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Set right after construction in both start methods. It runs only if the countdown
         * finishes without being cancelled.
         */
        private var finishCallback: (() -> Unit)? = null
        fun setFinishCallback(callback: () -> Unit) {
            finishCallback = callback
        }

        /**
         * Logs the whole seconds left, e.g. 9 000 ms remaining shows as 9.
         */
        override fun onTick(millisUntilFinished: Long) {
            val secondsRemaining = millisUntilFinished / 1000
            Timber.tag("ControlFragment").d("ble timeoutNoFindDevices Seconds remaining: $secondsRemaining")
        }

        /**
         * Runs the stored timeout action. cancel() prevents this call.
         */
        override fun onFinish() {
            Timber.tag("ControlFragment").i("ble timeoutNoFindDevices onFinish")
            finishCallback?.invoke()
        }
    }

    /**
     * 断开当前设备连接-----------------------------------------------------------------------
     */
    fun goToDisconnect() {
        // Keeps bleDevice and connectService as they are. connectService is cleared when
        // onConnectionChanged sees the device disconnected.
        if (null != bleDevice) {
            connectSuccess = false
            Timber.tag("ControlFragment").i("goToDisconnect bleDevice != null ")
            bleManager.disconnect(bleDevice)
        } else {
            Timber.tag("ControlFragment").i("goToDisconnect bleDevice == null")
        }
    }

    /**
     * 销毁蓝牙，取消扫描和连接回调*/
    fun destroyBle() {
        // Drops every link and unregisters the scan and connect callbacks; the stored device and
        // the timer are kept.
        connectService = false
        connectSuccess = false
        bleManager.disconnectAll()
        Timber.tag("ControlFragment").d("ble onDestroyBle")
        // 反注册回调
        bleManager.cancelScanCallback(scanCallback)
        bleManager.cancelConnectCallback(connectCallback)
    }

    /** The names the home screen calls destroyBle and resumeConnectByMac by. */
    fun destroy() = destroyBle()

    fun connectBle(macAddress: String) = resumeConnectByMac(macAddress)

    /**
     * 退出所有，清除设备，连接
     */
    fun disconnectDevice() {
        // A full teardown that runs only while a device is stored. It cancels callbacks, any
        // pending connect and notifications, drops every link, and forgets the device.
        // connectSuccess is left unchanged.
        bleDevice?.let {
            it.let {
                connectService = false
                bleManager.cancelScanCallback(scanCallback)
                bleManager.cancelConnectCallback(connectCallback)
                bleManager.cancelConnecting(it)
                bleManager.enableNotify(it, false, null)
                bleManager.disconnectAll()
                bleDevice = null
                Timber.tag("ControlFragment").d("disConnectDevice")
            }
        } ?: Unit
    }

    /**
     * True only after a "ConnectSuccess" status and before something resets the flag.
     */
    fun isConnectSuccess(): Boolean {
        return connectSuccess
    }

}
