/*
 * Runs the power-on-and-connect flow for one device, plus the Compose dialog shown when that flow
 * fails. openDevice sends a wake packet, starts a ten-second timer and starts network service
 * discovery. Discovery callbacks put devices whose MAC matches into a blocking queue, and a
 * coroutine on the IO dispatcher takes them off and tries their IPs over TCP. A successful
 * connection cancels the timer, stops discovery and hands a connected ControlDeviceDetailsBean to
 * the device store. A timer that runs out first stops discovery and sets isShowingState so that
 * SetShowView shows the dialog.
 */
package com.smart.aurzen.device

import android.content.Context
import android.os.CountDownTimer
import app.control.ControlViewModel
import app.device.DeviceInfo
import app.device.DeviceNsdManager
import app.state.DeviceState
import app.login.ui.showNoPaddingText
import app.util.ScaleUtil
import com.smart.aurzen.R
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.padding
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import androidx.compose.foundation.layout.Box

class DeviceOpenManager {
    companion object

    /**
     * Holds the running timeout. startTimeout cancels the old timer before replacing it and
     * cancelTimer nulls it, so at most one countdown can fire.
     */
    private var countDownTimer: NoDeviceTimer? = null
    private val deviceStore = ControlDeviceViewModel.getLazyInstance()
    private val deviceController = DeviceSocketConnect.getInstance()
    private val discoveryManager = DeviceNsdManager()
    /**
     * Only openDevice sets this, so it must run before the timeout or connectDeviceResult reads
     * it.
     */
    private lateinit var viewModel: ControlViewModel
    /**
     * Compose snapshot state, so a write from setShowing recomposes SetShowView and opens or
     * removes the dialog.
     */
    private val isShowingState =mutableStateOf(false)
    val isShowing: Boolean
        get() = isShowingState.value
    @Composable
    fun SetShowView(vm: ControlViewModel) {
        if (isShowing){
            // Back press and outside taps go through onDismissRequest, which clears the state. The
            // platform default width is off, so the column's own scaled 260 dp width applies.
            Dialog(onDismissRequest = { setShowing(false) }, properties = DialogProperties(true, true, usePlatformDefaultWidth = false), content = { SetShowViewColumn(vm) })
        }
    }
    @Composable
    fun SetShowViewColumn(vm: ControlViewModel) {
        Column(Modifier.width(ScaleUtil.scaleDp(260))
                .height(ScaleUtil.scaleDp(240))
                .clip(RoundedCornerShape(ScaleUtil.scaleDp(10)))
                .background(colorResource(id = R.color.zen_191919)))
        {
            // The title row passes isTitle = true, which gives it no click handler; the other
            // three rows are clickable.
            SetShowViewColumnItem(true, text = stringResource(id = R.string.zen_device_open_is_ok), itemHeight = 75, textSize = ScaleUtil.scaleSp(18), textColor = R.color.zen_white)
            Spacer(Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleDp(1))
                .background(colorResource(id = R.color.zen_222222)))
            // No view model is passed, so a tap on this row only closes the dialog.
            SetShowViewColumnItem(text = stringResource(id = R.string.zen_device_open_ok), itemHeight = 55, textSize = ScaleUtil.scaleSp(16), textColor = R.color.zen_theme)
            Spacer(Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleDp(1))
                .background(colorResource(id = R.color.zen_222222)))
            // Passing vm makes this row send CLICK_DEVICE_OPEN_CHECK instead, and it does not
            // close the dialog itself.
            SetShowViewColumnItem(controlViewModel = vm, text = stringResource(id = R.string.zen_device_open_no_check), itemHeight = 55, textSize = ScaleUtil.scaleSp(16), textColor = R.color.zen_theme)
            Spacer(Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleDp(1))
                .background(colorResource(id = R.color.zen_222222)))
            // Closes the dialog the same way as the confirm row.
            SetShowViewColumnItem(text = stringResource(id = R.string.zen_cancel), itemHeight = 55, textSize = ScaleUtil.scaleSp(16), textColor = R.color.zen_theme)
        }
    }

    @Composable
    fun SetShowViewColumnItem(isTitle:Boolean?=null,controlViewModel:ControlViewModel?=null,text: String, itemHeight: Int, textSize: TextUnit, textColor: Int) {
        Box(
                modifier = (if (isTitle==true){
                    Modifier
                        .fillMaxWidth()
                        .height(ScaleUtil.scaleDp(itemHeight))

                }else{
                        Modifier
                            .fillMaxWidth()
                            .height(ScaleUtil.scaleDp(itemHeight))
                            .clickable(onClick = {
                                // Items without a view model just close the dialog
                                if (controlViewModel == null) {
                                    setShowing(false)
                                } else {
                                    controlViewModel.sendAction("CLICK_DEVICE_OPEN_CHECK")
                                }

                            })

                }).padding(
                    start = ScaleUtil.scaleDp(3),
                    end = ScaleUtil.scaleDp(3),
                ),
                contentAlignment = Alignment.Center,
        ) {
            showNoPaddingText(text = text, fontColor = colorResource(id = textColor), fontSize = textSize, 3)

        }
    }

    private fun setShowing(isShow: Boolean) {
        isShowingState.value=isShow
    }

    /**
     * Hides the dialog and stops any pending timeout so that it cannot reopen the dialog later.
     * Discovery and the connect coroutine are left as they are.
     */
    fun resetState() {
        setShowing(false)
        cancelTimer()
    }
    /** The dialog under the name the home screen uses. */
    @Composable
    fun DeviceOpenView(vm: ControlViewModel) = SetShowView(vm)

    /** A device got connected meanwhile: the dialog and its timeout are dropped. */
    fun refresh() = resetState()

    fun openDevice(context: Context, model: ControlViewModel, dataBean: ControlDeviceDetailsBean) {
        discoveryManager.attach(context)
        viewModel = model
        // Busy is cleared again by the timeout or by connectDeviceResult, whichever of them runs.
        viewModel.setBusy(true)
        // Wake-on-LAN to the bssid the home screen stored for this device, then it is looked for.
        deviceController.sendMagicPacket(DeviceSession.getInstance().getBssid())
        // Fires 10 s after start unless cancelTimer runs first. It shows the dialog and stops
        // discovery, but the connect coroutine keeps waiting on its queue until its own poll times
        // out.
        startTimeout {
            setShowing(true)
            viewModel.setBusy(false)
            stopDiscovery()
            Timber.tag("ControlFragment").d("open openDeviceToConnect timeOut")
        }
        // A null or empty MAC returns early, which leaves only the timeout to end the flow.
        openDeviceDiscoveryToConnect(dataBean.macAddress)
    }

    private fun stopDiscovery() {
        discoveryManager.stopDiscovery()
    }

    private fun cancelTimer() {
        countDownTimer?.let {
            it.cancel()
            countDownTimer= null
        }
    }

    private fun startTimeout(onTimeout: () -> Unit) {
        countDownTimer?.cancel()
        // 10 000 ms in total, ticking every 5 000 ms. The action is set before start, so onFinish
        // has it when it fires.
        countDownTimer = NoDeviceTimer(10 * 1000, 5 * 1000).apply {
            this.setTimeoutAction(onTimeout)
        }
        countDownTimer?.start()
    }

    fun openDeviceDiscoveryToConnect(macString: String?) {
        if (macString.isNullOrEmpty()) {
            Timber.tag("ControlFragment").i("open openDeviceDiscoveryToConnect macString null")
            return
        }
        // An unbounded queue links the discovery callback (producer) with the connect coroutine
        // (consumer). The consumer is launched first, so it is already waiting when a device is
        // put.
        val queue = LinkedBlockingQueue<DeviceInfo?>()
        connectDeviceQueue(queue)
        goToConnectDevice(macString,queue)
    }

    private fun goToConnectDevice(macString: String?,queue: BlockingQueue<DeviceInfo?>) {
        // The last queued IP list, captured by the callback and kept across its calls for this
        // discovery run.
        var tempListIp: List<String>? = null
        discoveryManager.setCallBack { list ->
            Timber.tag("ControlFragment").d("open goToConnectDevice found device %s ${list.size}")
            // The MAC is compared ignoring case, and the first match in the list wins.
            val deviceItem = list.firstOrNull { it.mac.equals(macString, ignoreCase = true) }
            if (deviceItem?.connectIp == null || deviceItem.port == null) {
                return@setCallBack
            }
            Timber.tag("ControlFragment").d("open goToConnectDevice connectIp %s ${deviceItem.connectIp}")
            // Skip a repeated report with the same number of IPs
            if (tempListIp != null && tempListIp!!.size == deviceItem.connectIp?.size) {
                Timber.tag("ControlFragment").w("open goToConnectDevice tempListIp!!.siz %s ${tempListIp!!.size}")
                return@setCallBack
            }
            tempListIp = deviceItem.connectIp!!.toList()
            queue.put(deviceItem)
        }
        // Restarted after the callback is set, so the first results of the new run reach it.
        discoveryManager.restartDiscovery()
    }

    // Tries the IPs of each discovered device until one connects; IPs that failed are skipped later
    private fun connectDeviceQueue(queue: BlockingQueue<DeviceInfo?>) {
        // Both are local to this call and are shared only between the coroutine and the
        // establishTcpConnection callbacks it starts.
        val failedIps = mutableListOf<String>()
        var connected = false
        CoroutineScope(Dispatchers.IO).launch {
            do {
                try {
                    // Waits up to 10 s for the next device. A null means nothing new arrived in
                    // that time, and the loop ends without connecting.
                    val deviceItem = queue.poll(10 * 1000, TimeUnit.MILLISECONDS)
                    if (deviceItem == null) {
                        Timber.tag("ControlFragment").i("open connectDeviceQueue deviceItem == null")
                        break
                    }
                    if (deviceItem.connectIp == null || deviceItem.port == null) {
                        break
                    }
                    Timber.tag("ControlFragment").d("open connectDeviceQueue mac %s ", deviceItem.mac)
                    // Example: IPs [a, b, c] with b failed on an earlier device leave [a, c] to
                    // try.
                    val deviceIp = deviceItem.connectIp?.toMutableList()
                    if (failedIps.isNotEmpty()) {
                        deviceIp?.removeAll(failedIps.toList())
                    }
                    // The copy carries the filtered list as ipAddresses, and its connectIp is what
                    // the loop below walks.
                    val connectItem = deviceItem.copy(ipAddresses = deviceIp?.toList())
                    for (itemIp in connectItem.connectIp!!) {
                        Timber.tag("ControlFragment").d("open connectDeviceQueue itemIp -- %s", itemIp)
                        deviceController.establishTcpConnection(itemIp, connectItem.port!!) { result ->
                            Timber.tag("ControlFragment").d("open connectDeviceQueue Ok？%s %s %s %s", result,connectItem.mac,itemIp,connectItem.port)
                            if (result == "success") {
                                connected = true
                            } else {
                                // A failed IP is remembered for this whole run, so later reports
                                // of the same device skip it.
                                failedIps.add(itemIp)
                            }
                        }
                        // connected is read right after establishTcpConnection returns, so the
                        // loop stops at this IP only if the callback has already reported success
                        // by then.
                        if (connected) {
                            connectDeviceResult(connectItem)
                            break
                        }
                    }
                } catch (e: Exception) {
                    // Any exception, including an interrupted poll, stops discovery and ends the
                    // loop without cancelling the timer, so the timeout can still show the dialog.
                    Timber.tag("ControlFragment").e("open connectDeviceQueue exception %s ${e.message}")
                    stopDiscovery()
                    break
                }
            } while (!connected)
        }
    }

private fun connectDeviceResult(connectItem: DeviceInfo) {
        Timber.tag("ControlFragment").i("open connectDeviceResult is ok")
        CoroutineScope(Dispatchers.IO).launch {
        // The view model, timer and device store are touched on the main thread.
        withContext(Dispatchers.Main) {
        viewModel.setBusy(false)
        stopDiscovery()
        cancelTimer()
        // MAC and bssid are lowercased, and the name fills model, name and nickname. Missing
        // fields become empty strings, and the state is set to connected.
        val deviceItem = ControlDeviceDetailsBean(
        macAddress = connectItem.mac?.lowercase() ?: "",
        deviceModel = connectItem.name ?: "",
        deviceName = connectItem.name ?: "",
        connectIp = connectItem.address ?: "",
        deviceNickname = connectItem.name ?: "",
        modelBuiltin = connectItem.manufacturer ?: "",
        deviceOsVersion = connectItem.version ?: "",
        devState = DeviceState.DEVICE_CONNECTED,
        bssid = connectItem.bssid?.lowercase() ?: "",
        )
        deviceStore.handleSearchResult(deviceItem)
        }
        }
        }

    /**
     * A countdown whose only effect is running the stored action in onFinish; onTick only logs.
     */
    inner class NoDeviceTimer(millisInFuture: Long, interval: Long) : CountDownTimer(millisInFuture, interval) {
        private var timeoutAction: (() -> Unit)? = null
        fun setTimeoutAction(action: () -> Unit) {
            timeoutAction = action
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division, so 9 999 ms left logs 9.
            val remainingSeconds = millisUntilFinished / 1000
            Timber.tag("ControlFragment").d("open timeoutNoFindDevices remaining: $remainingSeconds")
        }

        override fun onFinish() {
            Timber.tag("ControlFragment").d("open timeoutNoFindDevices onFinish")
            // Null-safe, so a timer without an action finishes silently.
            timeoutAction?.invoke()
        }
    }
}
