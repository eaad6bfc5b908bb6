/*
 * Shows a projector's details screen and runs a Bluetooth exchange that reads the device's AM
 * version and, when the server offers a newer one, moves the device into AM OTA mode. Every
 * request goes through goToAmOtaUpdate, which installs a fresh notification listener on the ae02
 * characteristic and then sends one numbered command. Replies are reassembled in that listener:
 * 11-byte packets go to handleCommandPacket and longer device-info frames go to handleDeviceInfo.
 * Those handlers pick the next command, so the protocol is a chain of calls back into
 * goToAmOtaUpdate. The flags useFirstVersionFlow, isLegacyVersion and amRequestPending are shared
 * along that chain and decide which branch each reply takes.
 */
package com.smart.aurzen.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Toast
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import app.ble.BleUuidUtil
import app.ble.HexUtil
import app.control.ControlViewModel
import app.logging.AppLogger
import app.login.ui.CommonDialogUI
import app.login.ui.ControlDeviceListUI
import app.network.ApiConfig
import app.util.ObserverAdapter
import com.smart.aurzen.R
import com.smart.aurzen.common.base.BaseComposeActivity
import com.smart.aurzen.device.BleDeviceConnect
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.UUID

/**
 * Device details screen whose text and links come from the view model's deviceDetailsLiveData,
 * while AM version and OTA progress come from BLE replies handled in this class.
 */
class DeviceDetailsActivity : BaseComposeActivity<ControlViewModel>() {
    // 是否是升级包
    private var isZipUpdate: Boolean = false

    // 是否已选择设备
    private var isDeviceSelected: Boolean = false

    // 是否设备是 老版本
    private var isLegacyVersion = false

    // An AM request is waiting for the projector's reply (the 10 s timeout checks it).
    private var amRequestPending = false
    /**
     * Holds only the most recently created toast so that onDestroy can cancel it; the retry toast
     * in handleUpdateUI is never stored here.
     */
    private var toast: Toast? = null

    // 倒计时时间
    private var timeoutTimer: CountDownTimer? = null

    /**
     * Both identifiers fall back to an empty string when the extra is missing; initData uses an
     * empty deviceId to choose the MAC-based lookup.
     */
    private var deviceId = ""
    private var deviceMac = ""

    /**
     * Compose UI holder for the screen; renderContent feeds it connection state and the version
     * string through its setters.
     */
    private val amOtaView = ControlDeviceListUI()

    override val viewModel: ControlViewModel by viewModels()
    /**
     * Shared BLE connection used for every command sent and for the single characteristic callback
     * slot, which goToAmOtaUpdate overwrites on each call.
     */
    private val bleManager = BleDeviceConnect.getInstance()

    // 第一次获取版本
    private var useFirstVersionFlow = true

    // am版本
    private var amVersion = ""

    // 进入am ota标识符
    private var amUpdateStarted = false

    /**
     * Dialog whose bottom area shows the low-battery tip; handleCommandBatteryLevel makes it
     * visible.
     */
    private val batteryWarningView = CommonDialogUI()

    // 定义一个特定的版本边界值
    private val legacyVersionThreshold = 25389077

    companion object {
        /**
         * Ten seconds in milliseconds, used as the length of the wait for an AM reply in
         * startAmOtaTimeout.
         */
        private const val SCAN_TIMEOUT = 10 * 1000L
    }

    @Composable
    override fun renderContent() {
        // 升级包才进行弹窗提示 提醒电量
        if (isZipUpdate) {
            // The connection state is passed to the UI only when the caller marked a device as
            // selected; otherwise the UI keeps whatever it already had.
            if (isDeviceSelected) {
                amOtaView.setAmSupported(bleManager.isConnectSuccess())
            }
            // The tip text is set on every composition in ZIP mode, so it is ready before
            // handleCommandBatteryLevel shows the dialog.
            val batteryTip = resources.getString(R.string.zen_device_am_ota_no_battery)
            batteryWarningView.setDialogBottomShowView(batteryTip)
        }
        amOtaView.DeviceDetailsMainUI(viewModel)
    }

    override fun initViews() {
        // Reads the launch extras; an empty deviceId later means the details are looked up by MAC
        // instead.
        deviceId = intent?.extras?.getString("DEVICE_ID") ?: ""
        deviceMac = intent?.extras?.getString("DEVICE_MAC") ?: ""
        AppLogger.logger("DeviceDetail").info("setDeviceDetail initRequestData = $deviceId = $deviceMac")
        // 是否是zip类型
        val deviceName = intent?.extras?.getString("DEVICE_NAME") ?: ""
        // In ZIP mode the screen starts the BLE exchange at once with command 3, whose device-info
        // reply is handled by the first-version flow because useFirstVersionFlow is still true.
        isZipUpdate = isZipFile(deviceName)
        if (isZipUpdate) {
            isDeviceSelected = intent?.extras?.getBoolean("DEVICE_SELECT") ?: false
            goToAmOtaUpdate(3)
        }
    }

    override fun initData() {
        // Click events from the Compose UI arrive as strings and are routed to handleClickAction;
        // null events are dropped.
        viewModel.clickEvent().observe(this, ObserverAdapter {
            if (it != null) {
                handleClickAction(it)
            }
        })
        // With a device id the details are fetched directly; without one the view model is asked
        // to resolve them from the MAC in two steps.
        if(deviceId.isNotEmpty()) {
            AppLogger.logger("DeviceDetail").info("setDeviceDetail devId.isNotEmpty")
            viewModel.getDeviceDetails(deviceId)
        }else {
            AppLogger.logger("DeviceDetail").info("setDeviceDetail devId.isEmpty()")
            viewModel.getDeviceDetailsTwoSteps(deviceMac)
        }
    }

    private fun handleClickAction(action: String) {
        when (action) {
            // 返回
            "return" -> {
                // "about" and "common_problem" below open the matching link in a WebView only when
                // details have loaded and the link is non-empty; otherwise the click does nothing.
                finishWithTransition()
            }
            // 使用说明
            "about" -> {
                val deviceData = viewModel.deviceDetailsLiveData.value
                if (deviceData != null && deviceData.electronicManualLink.isNotEmpty()) {
                    val bundle = Bundle()
                    bundle.putString(
                        "WEB_VIEW_KEY",
                        deviceData.electronicManualLink
                    )
                    bundle.putString(
                        "WEB_VIEW_TITLE",
                        getString(R.string.zen_device_details_title8)
                    )
                    startActivityWithBundle(this, WebViewActivity::class.java, bundle)
                }
            }
            // 常见问题
            "common_problem" -> {
                val deviceData = viewModel.deviceDetailsLiveData.value
                if (deviceData != null && deviceData.frequentlyAskedQuestionLink.isNotEmpty()) {
                    val bundle = Bundle()
                    bundle.putString(
                        "WEB_VIEW_KEY",
                        deviceData.frequentlyAskedQuestionLink
                    )
                    bundle.putString(
                        "WEB_VIEW_TITLE",
                        getString(R.string.zen_device_details_title7)
                    )
                    startActivityWithBundle(this, WebViewActivity::class.java, bundle)
                }
            }
            // am版本
            "am_version" -> {
                // From here on, parsed device-info frames go to goToHandleAmUpdate instead of
                // goToHandleFirstAmVersion; nothing sets this flag back to true. The request is
                // marked pending before the timer starts, so a reply that never comes ends in the
                // retry toast.
                useFirstVersionFlow = false
                amRequestPending = true
                goToAmOtaUpdate(3)
                startAmOtaTimeout()
            }

        }

    }

    private fun sendDeviceCodeList() {
        // The list starts with the character codes of the two letters, so a non-legacy device
        // always receives those two values.
        val regions = mutableListOf<Int>()
        for (c in "FF") {
            regions.add(c.code)
        }
        // For legacy devices the two values are the character codes of the phone's country code
        // instead, for example "DE" gives 68 and 69.
        if (isLegacyVersion) {
            regions.clear()
            // 根据区域进行对应的操作
            val codeList = getCountryCodeList()
            regions.addAll(codeList)
        }
        AppLogger.logger("DeviceDetail").info("setDeviceDetail code list = ${regions.joinToString(",")}")
        // Exactly two values are sent as the two arguments of the "0c" range command.
        if (regions.size == 2) {
            bleManager.sendRangeCommand("0c", regions[0], regions[1])
        } else {
            bleManager.sendRangeCommand("0c", 0x55, 0x53)
        }
    }


    /**
     * 发送指令
     */
    private fun sendCommandToDevice(command: Int) {
        AppLogger.logger("DeviceDetail").info("sendCommandToDevice === $command")
        // Command numbers used by the reply chain: 1 sends "0f" after a newer version is found, 2
        // sends the region pair, 3 requests device info, 4 and 5 send "12" and "11" to the AM
        // update channel. Any other number sends nothing.
        when (command) {
            1 -> {
                bleManager.sendCommandToAmUpdate("0f")
            }

            2 -> {
                sendDeviceCodeList()
            }

            3 -> {
                bleManager.sendCommandUuid1("01")
            }

            4 -> {
                bleManager.sendCommandToAmUpdate("12")
            }

            5 -> {
                bleManager.sendCommandToAmUpdate("11")
            }
        }
    }

    /**
     * 获取国家代码列表
     */
    private fun getCountryCodeList(): List<Int> {
        // The country comes from the default locale, so it follows the phone's region setting
        // rather than the device.
        val currentCountry = Locale.getDefault().country
        AppLogger.logger("DeviceDetail").info("setDeviceDetail country code = $currentCountry")
        val supportedCountries = listOf("CN", "BR", "TW", "KR", "HK", "US", "FR", "DE", "IT", "ES", "PT", "JP")
        // An empty, unknown or non-listed country falls back to "US"; for example "MX" becomes
        // "US" and "fr" becomes "FR", so the result always has two letters.
        val validCountry = currentCountry
            .takeIf { it.isNotEmpty() }
            ?.uppercase(Locale.ROOT)
            ?.let { if (it in supportedCountries) it else "US" }
            ?: "US"
        return validCountry.map { it.code }
    }

    /**
     * 判断是否是zip文件
     */
    private fun isZipFile(deviceName: String): Boolean {
        // Case-insensitive, like the ZIP test everywhere else, so "ZIP01" counts too.
        return deviceName.contains("ZIP", true)

    }

    private fun startAmOtaTimeout() {
        // Any earlier countdown is cancelled first, so repeated clicks restart the ten seconds
        // instead of stacking timers.
        timeoutTimer?.cancel()
        timeoutTimer = object : CountDownTimer(SCAN_TIMEOUT, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // 可选：更新倒计时显示
            }

            // The reply handlers clear amRequestPending once an answer arrives, so the toast shows
            // only when no handler has answered within the timeout.
            override fun onFinish() {
                // 检查是否已连接成功
                if (amRequestPending) {
                    // 未连接成功，提示重试
                    amRequestPending = false
                    toast = Toast.makeText(
                        this@DeviceDetailsActivity,
                        resources.getString(R.string.zen_device_am_ota_try),
                        Toast.LENGTH_LONG
                    )
                    toast?.show()
                }
            }
        }
        timeoutTimer?.start()
    }

    /**
     * 进入am ota模式
     */
    private fun goToAmOtaUpdate(command: Int) {
        AppLogger.logger("DeviceDetail").info("setDeviceDetail goToAmOtaUpdate --- $command")
        // The short id "ae02" is expanded to a full UUID so that it can be compared with the UUID
        // of each notifying characteristic.
        val ae02uuid = UUID.fromString(BleUuidUtil.toFullUuid("ae02"))
        var finished = false
        var isAmStarted = false
        var totalSize = 0
        val buffer = mutableListOf<Byte>()
        // Each call installs a new listener with its own finished, isAmStarted, totalSize and
        // buffer, so sending a new command always restarts reassembly. After finished becomes true,
        // this listener ignores all further notifications until the next call replaces it.
        bleManager.setCharacteristicCallback {
            val uuid = it?.uuid
            AppLogger.logger("DeviceDetail").debug("setDeviceDetail uuid--- $uuid")
            if (finished) {
                return@setCharacteristicCallback
            }
            if (uuid != null && uuid == ae02uuid) {
                val value = it.value
                val originHex = HexUtil.toHex(value)
                AppLogger.logger("DeviceDetail").info("setDeviceDetail hex size=${value.size} = $originHex")
                // A frame starts reassembly only if its byte at index 5 is 0xAD; the size check
                // keeps that index inside the array. Frames that arrive before one that passes are
                // ignored.
                if (!isAmStarted && value.size > 5) {
                    isAmStarted = isStartFrame(value)
                }
                if (!isAmStarted) {
                    AppLogger.logger("DeviceDetail").info("setDeviceDetail isTrue -- $isAmStarted")
                    return@setCharacteristicCallback
                }
                // The total length is read once, from the start frame, in the little-endian bytes
                // at indices 2 and 3; later frames reuse it.
                if (totalSize == 0) {
                    totalSize = parseTotalSize(value)
                }

                // A total of 11 marks a short command reply. Any value of 20 or more is treated as
                // a device-info frame that may span several notifications.
                finished = when (totalSize) {
                    // 长度为11的数据包
                    11 -> {
                        handleCommandPacket(buffer, totalSize, value)
                    }

                    else -> {
                        // A length from 12 to 19, or 0, returns without setting finished, so the
                        // listener keeps waiting and never parses.
                        if (totalSize < 20) return@setCharacteristicCallback
                        // The whole notification is appended, so parsing waits until the buffer's
                        // length equals totalSize exactly; each later notification triggers
                        // another parsing attempt.
                        if (buffer.size < totalSize) {
                            buffer.addAll(value.toList())
                        }
                        AppLogger.logger("DeviceDetail").info("setDeviceDetail totalSize -- $totalSize")
                        // A malformed frame whose length fields point past the buffer throws while
                        // parsing; the exception is logged and finished stays false, so the
                        // listener keeps receiving frames.
                        try {
                            // 前7字节固定头，从第8字节开始解析
                            handleDeviceInfo(buffer, totalSize)
                        }catch (e: Exception) {
                            AppLogger.logger("DeviceDetail").error("setDeviceDetail exception--- ${e.message}")
                            false
                        }
                    }
                }
            }
        }

        // The listener is installed before the command is sent, so a fast reply still reaches it.
        sendCommandToDevice(command)
    }

    private fun handleCommandPacket(
        buffer: MutableList<Byte>,
        totalSize: Int,
        value: ByteArray
    ): Boolean {
        // Appends the packet once; a second 11-byte notification is not added because the buffer
        // already holds totalSize bytes.
        if (buffer.size < totalSize) {
            buffer.addAll(value.toList())
        }

        // The byte at index 7 names the reply and the byte at index 8 carries its result. Legacy
        // devices are handled only for the 0x07 and 0x01 replies; newer ones also report charging
        // (0x0a) and battery level (0x09).
        if (isLegacyVersion) {
            if (buffer.size != 11)
                return false

            if (buffer[7].toInt() == 0x07) {
                // 判断包内容 是否可切换 7 的 8索引
                AppLogger.logger("DeviceDetail").info("setDeviceDetail old 是否可切换 -- ${buffer[8]}")
                handleCommandEnterAm(buffer[8])
            } else if (buffer[7].toInt() == 0x01) {
                // 进入am ota模式 7 的 8索引
                AppLogger.logger("DeviceDetail").info("setDeviceDetail old 进入am ota模式 -- ${buffer[8]}")
                handleUpdateUI(buffer[8])
            } else {
                return false
            }
        } else {
            if (buffer.size != 11)
                return false

            if (buffer[7].toInt() == 0x07) {
                // 判断包内容 是否可切换 7 的 8索引
                AppLogger.logger("DeviceDetail").info("setDeviceDetail 是否可切换 -- ${buffer[8]}")
                handleCommandEnterAm(buffer[8])
            } else if (buffer[7].toInt() == 0x0a) {
                // 获取充电状态 7 的 8索引
                AppLogger.logger("DeviceDetail").info("setDeviceDetail 获取充电状态-- ${buffer[8]}")
                handleCommandCharging(buffer[8])
            } else if (buffer[7].toInt() == 0x09) {
                // 获取电池电量 7 的 8索引
                AppLogger.logger("DeviceDetail").info("setDeviceDetail 获取电池电量 -- ${buffer[8]}")
                handleCommandBatteryLevel(buffer[8])
            } else if (buffer[7].toInt() == 0x01) {
                // 进入am ota模式 7 的 8索引
                AppLogger.logger("DeviceDetail").info("setDeviceDetail 进入am ota模式 -- ${buffer[8]}")
                handleUpdateUI(buffer[8])
            } else {
                return false
            }
        }
        // True marks this listener finished. Any handler above that sent a new command has already
        // installed the listener that receives the next reply.
        return true
    }


    private fun handleCommandBatteryLevel(level: Byte) {
        AppLogger.logger("DeviceDetail").info("setDeviceDetail handleCommandBatteryLevel $level")
        // The level is compared as a signed byte, so 81 or more continues with command 2 and 80 or
        // less shows the low-battery dialog and ends the pending request.
        if (level.toInt() > 80) {
            goToAmOtaUpdate(2)
        } else {
            // The dialog update and flag change are moved to the main thread, since the BLE
            // callback may run on another thread.
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    amRequestPending = false
                    // 显示低次电量不支持am ota
                    batteryWarningView.updateBottomVisible(true)
                    AppLogger.logger("DeviceDetail").info("setDeviceDetail device batteryLevel low Or noCharge")
                }
            }
        }
    }

    private fun handleCommandCharging(result: Byte) {
        // A result of 1 continues with the region command and 2 sends "11" instead; any other
        // value ends the chain without clearing amRequestPending, so the timeout toast may follow.
        if (result.toInt() == 0x01) {
            // 可以充电
            goToAmOtaUpdate(2)
        } else if (result.toInt() == 0x02) {
            // 不可以充电
            goToAmOtaUpdate(5)
        }
    }

    private fun handleCommandEnterAm(result: Byte) {
        // A result of 1 means the device can switch: legacy devices go straight to the region
        // command, newer ones send "12" and then report charging or battery. A result of 2 stops
        // the exchange and asks the user to close screen mirroring.
        if (result.toInt() == 0x01) {
            if (isLegacyVersion) {
                // 老版本
                goToAmOtaUpdate(2)
            } else {
                // 双层开启进入am
                goToAmOtaUpdate(4)
            }
        } else if (result.toInt() == 0x02) {
            // 关闭投屏
            amRequestPending = false
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    toast = Toast.makeText(
                        this@DeviceDetailsActivity,
                        resources.getString(R.string.zen_device_am_close_mirror),
                        Toast.LENGTH_LONG
                    )
                    toast?.show()
                }
            }
        }
    }

    /**
     * 进入am成功
     */
    private fun handleUpdateUI(result: Byte) {
        // Runs on the main thread because it starts an activity and shows a toast.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                amRequestPending = false
                // On success the flag is set so that onResume sends the exit command when the user
                // returns from the guide page. The WebView type is 2 for legacy devices and 1
                // otherwise.
                if (result == 0x01.toByte()) {
                    amUpdateStarted = true
                    val bundle = Bundle()
                    bundle.putString("WEB_VIEW_KEY", ApiConfig.amUpgradeUrl)
                    bundle.putString("WEB_VIEW_TITLE",
                        getString(R.string.zen_device_am_update_guide)
                    )
                    if (isLegacyVersion) {
                        bundle.putInt("WEB_VIEW_TYPE", 2)
                        startActivityWithBundle(this@DeviceDetailsActivity, WebViewActivity::class.java, bundle)
                    } else {
                        bundle.putInt("WEB_VIEW_TYPE", 1)
                        startActivityWithBundle(this@DeviceDetailsActivity, WebViewActivity::class.java, bundle)
                    }
                } else if (result == 0x02.toByte()) {
                    AppLogger.logger("DeviceDetail").info("setDeviceDetail exit am ota")
                    // On failure the device is told to leave AM OTA mode with "0d" and the user is
                    // asked to retry.
                    bleManager.sendExitCommand("0d")

                    Toast.makeText(
                        this@DeviceDetailsActivity,
                        resources.getString(R.string.zen_device_am_ota_try),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }



    private fun parseTotalSize(data: ByteArray): Int {
        // Combines bytes 2 and 3 little-endian, for example 0x30 and 0x00 give 48. A packet of
        // three bytes or fewer yields 0, which keeps the listener waiting.
        return if (data.size > 3) {
            val low = data[2].toInt() and 0xFF   // 低字节
            val high = data[3].toInt() and 0xFF   // 高字节
            (high shl 8) or low                    // 小端序组合
        } else {
            0
        }
    }

    private fun isStartFrame(original: ByteArray): Boolean {
        // The byte is masked so that 0xAD, which is negative as a signed Kotlin Byte, compares
        // equal to the Int constant.
        val operationCode = original[5].toInt() and 0xFF
        return operationCode == 0xAD
    }


    /**
     * 第一次
     */
    private fun goToHandleFirstAmVersion(amVersion: String) {
        // The reported version is stored and shown before any comparison, so the UI shows it even
        // when the server details have no version.
        this.amVersion = amVersion
        amOtaView.setCurrentAmVersion(amVersion)
        val deviceDetailData = viewModel.deviceDetailsLiveData.value
        val deviceAmVersion = deviceDetailData?.deviceAmVersion
        if (deviceDetailData == null || deviceAmVersion.isNullOrEmpty()) {
            AppLogger.logger("DeviceDetail").info("setDeviceDetail goToHandleFirstAmVersion isNullOrEmpty")
            return
        }
        // Both versions must parse as whole numbers; a value with dots or letters makes
        // toLongOrNull return null and no comparison is made.
        val devVersion = deviceAmVersion.toLongOrNull()
        val curVersion = this.amVersion.toLongOrNull()
        AppLogger.logger("DeviceDetail").info("setDeviceDetail goToHandleFirstAmVersion $devVersion-$curVersion-${deviceDetailData.newAmVersion}")
        if (devVersion != null && curVersion != null) {
            updateUIAmVersion(deviceDetailData, devVersion, curVersion)
        }
    }

    private fun updateUIAmVersion(deviceDetailData: ControlDeviceDetailsBean, devVersion: Long, curVersion: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                // When the device reports the version the server already stores, the details are
                // left unchanged.
                if (devVersion == curVersion)
                    return@withContext

                val newVersion = deviceDetailData.newAmVersion?.toLongOrNull()
                AppLogger.logger("DeviceDetail").info("setDeviceDetail updateUIAmVersion -- $newVersion")
                if (newVersion != null) {
                    // hasNewAmVersion is set only when the server's newAmVersion is strictly
                    // greater than the reported one; for example reported 200 and new 150 gives
                    // false. The LiveData is written on the main thread, as setting its value
                    // there requires.
                    val newDeviceDetailData = if (curVersion >= newVersion) {
                        deviceDetailData.copy(deviceAmVersion = amVersion, hasNewAmVersion = false)
                    } else {
                        deviceDetailData.copy(deviceAmVersion = amVersion, hasNewAmVersion = true)
                    }
                    viewModel.deviceDetailsLiveData.value = newDeviceDetailData
                    viewModel.updateDeviceDetailsContent(newDeviceDetailData)
                }
            }
        }
    }

    /**
     * 第二次
     */
    private fun goToHandleAmUpdate(amVersion: String) {
        // Unlike the first flow, this path does not need the stored device version; it compares
        // the reported one only with newAmVersion.
        this.amVersion = amVersion
        amOtaView.setCurrentAmVersion(amVersion)
        val curVersion = this.amVersion.toLongOrNull()
        AppLogger.logger("DeviceDetail").info("setDeviceDetail goToHandleAmUpdate $curVersion")
        if (curVersion == null) {
            AppLogger.logger("DeviceDetail").info("setDeviceDetail goToHandleAmUpdate null --- ")
            return
        }
        val deviceDetailData = viewModel.deviceDetailsLiveData.value
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                val newVersion = deviceDetailData?.newAmVersion?.toLongOrNull()
                AppLogger.logger("DeviceDetail").info("setDeviceDetail goToHandleAmUpdate new version--$newVersion")
                // The legacy flag is set here, before any command is sent, so the handlers for the
                // replies that follow already see it. It is only ever set, never cleared.
                if (curVersion < legacyVersionThreshold) {
                    isLegacyVersion = true
                }
                if (deviceDetailData != null && newVersion != null) {
                    // A newer server version records the reported version and sends command 1,
                    // whose 11-byte reply continues the chain in handleCommandPacket.
                    if (newVersion > curVersion) {
                        val newDeviceData = deviceDetailData.copy(deviceAmVersion = amVersion)
                        this@DeviceDetailsActivity.viewModel.deviceDetailsLiveData.value = newDeviceData

                        this@DeviceDetailsActivity.viewModel.updateDeviceDetailsContent(
                            newDeviceData
                        )
                        // 进入am ota
                        this@DeviceDetailsActivity.goToAmOtaUpdate(1)
                    } else {
                        // Nothing to update: the request is answered, so the timeout stays quiet.
                        amRequestPending = false
                        val newDeviceData = deviceDetailData.copy(deviceAmVersion = amVersion, hasNewAmVersion = false)
                        this@DeviceDetailsActivity.viewModel.deviceDetailsLiveData.value = newDeviceData
                        this@DeviceDetailsActivity.viewModel.updateDeviceDetailsContent(
                            newDeviceData
                        )
                    }
                }
            }
        }
    }

    /**
     * Parsing happens only when the buffer holds exactly totalSize bytes. After the 7-byte header
     * come six fields, each a length byte followed by that many bytes: MAC, SN, name, model,
     * system version, then the AM version (the layout BleDeviceConnect reads).
     */
    private fun handleDeviceInfo(buffer: MutableList<Byte>,totalSize: Int): Boolean {
        // A buffer that is shorter or longer than totalSize returns false, which lets the listener
        // keep collecting.
        if (buffer.isNotEmpty() && buffer.size == totalSize) {
            val readableHex = buffer.joinToString(":") { "%02x".format(it.toInt() and 0xFF) }
            AppLogger.logger("DeviceDetail").info("setDeviceDetail handleDeviceInfo -- $readableHex")
            // 前七个字节固定，从第 8 字节开始
            var idx = 7

            // Each call advances idx past one field; for example a length byte of 6 at index 7
            // covers bytes 8 to 13 and moves idx to 14. The values themselves are not used here.
            val (mac, macEnd) = readLengthPrefixed(idx, buffer)
            idx = macEnd

            val (sn, snEnd) = readLengthPrefixed(idx, buffer)
            idx = snEnd

            val (name, nameEnd) = readLengthPrefixed(idx, buffer)
            idx = nameEnd

            val (model, modelEnd) = readLengthPrefixed(idx, buffer)
            idx = modelEnd

            val (_, versionEnd) = readLengthPrefixed(idx, buffer)
            idx = versionEnd

            // am版本
            val (amLength, amEndIndex) = readLengthPrefixed(idx, buffer)   // 这是 am 版本的结束位置

            // This start index counts back from the end of the field. With amLength 8 and amEndIndex
            // 40 it copies bytes 32..39, because the upper bound is exclusive.
            val amStartIndex = amEndIndex - amLength
            val amVersionByte = buffer.toByteArray().copyOfRange(amStartIndex, amEndIndex)
            val amVersionHex = amVersionByte.joinToString(":") { "%02x".format(it.toInt() and 0xFF) }
            // The version bytes are decoded as UTF-8 text, which the version handlers then parse
            // as a number.
            val amVersion = String(amVersionByte, Charsets.UTF_8)
            AppLogger.logger("DeviceDetail").info("setDeviceDetail amVersion $amVersionHex -- $amVersion")
            // The first device-info reply only refreshes the shown version; after an "am_version"
            // click the reply decides whether to start the OTA chain.
            if (useFirstVersionFlow) {
                // 第一次
                goToHandleFirstAmVersion(amVersion)
            } else {
                // 第二次
                goToHandleAmUpdate(amVersion)
            }
            return true
        }
        return false
    }

    private fun readLengthPrefixed(
        idx: Int, buffer: List<Byte>
    ): Pair<Int, Int> {
        // The length byte is masked so that lengths from 128 to 255 stay positive. An index past
        // the end of the buffer throws, which the listener catches.
        val len = buffer[idx].toInt() and 0xFF
        return len to (idx + len + 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.logger("DeviceDetail").info("setDeviceDetail setCharacteristicBack null ")
        // Clearing the shared callback stops BLE notifications from reaching a destroyed activity.
        // The toast and timer are cancelled so that neither fires after the screen is gone.
        bleManager.setCharacteristicCallback(null)
        toast?.cancel()
        timeoutTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Returning from the guide page after a successful switch sends the exit command once, and
        // resetting the flag keeps later resumes from sending it again.
        if (isZipUpdate && amUpdateStarted) {
            amUpdateStarted = false
            AppLogger.logger("DeviceDetail").info("setDeviceDetail onResume--- exit am ota")
            bleManager.sendExitCommand("0d")
        }
    }
}
