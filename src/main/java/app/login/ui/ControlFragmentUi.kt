/*
 * Draws a device control dashboard in Compose and forwards taps to ControlViewModel.
 * drawControlMain reads the selected device from ControlDeviceViewModel, device state, alert, GPS
 * and opening flags from ControlViewModel, and connectivity from NetworkMonitor. From these it
 * shows either an add-device image or a product image with a status row, and drawBanner always
 * sits at the bottom with the action buttons and a four-item menu. The composables hold only press
 * and animation state; every device action goes back through the view model. Plain helper
 * functions map states, menu indices and device-name substrings to resource ids and key strings.
 */
package app.login.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.smart.aurzen.R
import com.smart.aurzen.device.ControlDeviceViewModel
import com.smart.aurzen.modeldata.CommunityBannerItem
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import app.config.AppConfig
import app.control.ControlViewModel
import app.state.DeviceState
import app.util.NetworkMonitor
import app.util.ScaleUtil
import kotlinx.coroutines.launch

/**
 * Only onStatusAction lives on the instance; every other piece of UI state is either remembered
 * inside a composable or observed from a view model on each composition.
 */
class ControlFragmentUi {
    /**
     * Starts as a no-op lambda, so an action sent before any setter is called is dropped silently.
     */
    private var onStatusAction: (ControlAction) -> Unit = {}

    /**
     * Assigns rather than appends, so only one listener is active at a time. setOnImageClick also
     * routes through here, which means whichever of the two setters runs last replaces the other's
     * callback.
     */
    fun setOnStatusAction(callback: (ControlAction) -> Unit) {
        onStatusAction = callback
    }

    /** The dashboard as ControlFragment shows it. */
    @Composable
    fun ScreenContent(networkMonitor: NetworkMonitor, vm: ControlViewModel) = drawControlMain(networkMonitor, vm)

    /** Taps on a recommendation image (its link and title). */
    fun setOnImageClick(callback: (ImageData) -> Unit) = setOnStatusAction { action ->
        if (action is ControlAction.ImageClick) callback(action.image)
    }

    /**
     * Draws a single full-width button 55 scaled units tall. Its type value is passed straight to
     * vm.onDeviceButtonClick, so the view model tells the buttons apart by this number. The other
     * overload passes 0 for the update prompt and 1 for the remote.
     */
    @Composable
    fun drawDeviceButton(
        vm: ControlViewModel,
        strText: String,
        type: Int,
    ) {
        // padding comes before background and clickable in the chain. The dark rounded bar and its
        // touch area are therefore both inset 15 scaled units from each side. Moving padding after
        // background would paint the bar edge to edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(55))
                .padding(
                    start = ScaleUtil.scaleToFloat(15),
                    end = ScaleUtil.scaleToFloat(15)
                )
                .background(
                    colorResource(R.color.zen_191919),
                    RoundedCornerShape(ScaleUtil.scaleToFloat(8))
                )
                .clickable(onClick = {
                    vm.onDeviceButtonClick(type)
                })
                .indication(remember { MutableInteractionSource() }, null),
            contentAlignment = Alignment.Center
        ) {
            // wrapContent sizing lets this row shrink to its icon and text, and the Box's Center
            // alignment then centres it inside the bar.
            Row(
                modifier = Modifier
                    .wrapContentWidth()
                    .wrapContentHeight(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // type 1 is the remote button and carries an icon
                if (type == 1) {
                    Image(
                        painter = painterResource(R.mipmap.zen_control_remote),
                        contentDescription = "remote"
                    )
                    Spacer(Modifier.width(ScaleUtil.scaleToFloat(8)))
                }
                Text(
                    strText,
                    color = colorResource(R.color.zen_white),
                    fontSize = ScaleUtil.scaleToLong(14),
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }

    /**
     * Chooses which button row appears for the current state, in priority order. If updates are
     * enabled and the device name is non-empty but unsupported, an update button replaces
     * everything else. Otherwise a connected device gets the single remote button. Any other state
     * gets a row with an optional power button and a connect button. For example, with updates
     * enabled and the name "X100", the update prompt shows even while connected.
     */
    @Composable
    fun drawDeviceButton(
        vm: ControlViewModel,
        deviceState: DeviceState,
    ) {
        // getInstance is also called in drawControlMain and drawBanner, so all three composables
        // observe the same selectedDeviceLiveData.
        val deviceViewModel = ControlDeviceViewModel.getInstance()
        val selectedDevice by deviceViewModel.selectedDeviceLiveData.observeAsState()
        val isOpening by vm.openingLiveData.observeAsState(false)
        val deviceName = selectedDevice?.deviceName
        // An empty or null name skips this branch, because isNullOrEmpty is checked before
        // isSupportedDevice. The early return means the connect and power row is not emitted at
        // all.
        if (AppConfig.getInstance().isUpdateEnabled() && !deviceName.isNullOrEmpty() && !isSupportedDevice(deviceName)) {
            drawDeviceButton(vm, stringResource(R.string.zen_device_home_click_update), 0)
            return
        }
        // Only the connected state reaches the remote button. Every other state, NO_DEVICE
        // included, falls through to the connect row below.
        if (deviceState == DeviceState.DEVICE_CONNECTED) {
            drawDeviceButton(vm, stringResource(R.string.zen_device_remote), 1)
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ScaleUtil.scaleToFloat(55))
                    .padding(
                        start = ScaleUtil.scaleToFloat(13),
                        end = ScaleUtil.scaleToFloat(13)
                    ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // power button, only for "D1 Pro" devices with a known bssid
                if (deviceState != DeviceState.NO_DEVICE
                    && !selectedDevice?.bssid.isNullOrEmpty()
                    && selectedDevice?.deviceName?.contains("D1 Pro", ignoreCase = true) == true
                ) {
                    // The interaction source is remembered so pressed state survives
                    // recomposition. The same source feeds both the ripple and powerPressed, which
                    // swaps the background colour while a finger is held down.
                    val powerInteraction = remember { MutableInteractionSource() }
                    val powerPressed = powerInteraction.collectIsPressedAsState().value
                    // weight(1f) makes this box share the row width equally with the connect
                    // button. The box dims to 0.7 while connecting, but the tap is not blocked:
                    // onPowerClick receives the current state and decides what to do.
                    Box(
                        modifier = Modifier
                            .height(ScaleUtil.scaleToFloat(55))
                            .weight(1f)
                            .alpha(if (deviceState == DeviceState.DEVICE_CONNECTING) 0.7f else 1f)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable(
                                    interactionSource = powerInteraction,
                                    indication = ripple(
                                        bounded = true,
                                        color = colorResource(R.color.zen_646465)
                                    ),
                                    onClick = {
                                        vm.onPowerClick(deviceState)
                                    }
                                )
                                .background(
                                    colorResource(if (powerPressed) R.color.zen_3C3C3D else R.color.zen_191919),
                                    RoundedCornerShape(ScaleUtil.scaleToFloat(8))
                                ),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // While opening, the spinning loader replaces the power icon, and
                            // getPowerTextRes switches the label to the in-progress text.
                            if (isOpening) {
                                drawLoadingImg()
                            } else {
                                Image(
                                    painter = painterResource(R.mipmap.zen_ctr_power_close),
                                    contentDescription = "on"
                                )
                            }
                            Spacer(Modifier.width(ScaleUtil.scaleToFloat(3)))
                            Text(
                                stringResource(getPowerTextRes(isOpening)),
                                color = colorResource(R.color.zen_white),
                                fontSize = ScaleUtil.scaleToLong(14),
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        // The help icon is drawn after the Row inside the Box, so it sits over the
                        // button's top-end corner and takes taps there first. It is removed while
                        // opening, which also removes that tap target.
                        if (!isOpening) {
                            Icon(
                                painter = painterResource(R.mipmap.zen_question),
                                contentDescription = "zen-question",
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .width(ScaleUtil.scaleToFloat(23))
                                    .height(ScaleUtil.scaleToFloat(23))
                                    .clickable(onClick = {
                                        vm.onPowerHelpClick()
                                    }),
                                tint = colorResource(R.color.zen_white)
                            )
                        }
                    }
                    // This 10-unit gap exists only when the power button is present. Without it,
                    // the connect button takes the whole row width.
                    Spacer(Modifier.width(ScaleUtil.scaleToFloat(10)))
                }
                val connectInteraction = remember { MutableInteractionSource() }
                val connectPressed = connectInteraction.collectIsPressedAsState().value
                // indication is null, so the only press feedback is the background colour driven
                // by connectPressed. The click lambda ignores taps while isOpening and dims the
                // button to 0.7 in that case.
                Row(
                    modifier = Modifier
                        .height(ScaleUtil.scaleToFloat(55))
                        .weight(1f)
                        .alpha(if (isOpening) 0.7f else 1f)
                        .clickable(
                            interactionSource = connectInteraction,
                            indication = null,
                            onClick = {
                                if (!isOpening) {
                                    // The state is passed through so the view model can tell a
                                    // connect request from an add-device request, matching the
                                    // text chosen by getConnectTextRes.
                                    vm.onConnectClick(deviceState)
                                }
                            }
                        )
                        .background(
                            colorResource(if (connectPressed) R.color.zen_3C3C3D else R.color.zen_191919),
                            RoundedCornerShape(ScaleUtil.scaleToFloat(8))
                        ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A connecting device shows the rotating loader instead of a static icon.
                    // Every other state takes its icon from getConnectIconRes.
                    if (deviceState == DeviceState.DEVICE_CONNECTING) {
                        drawLoadingImg()
                    } else {
                        Image(
                            painter = painterResource(getConnectIconRes(deviceState)),
                            contentDescription = "connect"
                        )
                    }
                    Spacer(Modifier.width(ScaleUtil.scaleToFloat(3)))
                    Text(
                        stringResource(getConnectTextRes(deviceState)),
                        color = colorResource(R.color.zen_white),
                        fontSize = ScaleUtil.scaleToLong(14),
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }

    /**
     * Lays out the whole screen. A bottom-arranged Column holds a weighted Box that takes all
     * leftover height, with drawBanner below it at its natural height. Inside the Box, NO_DEVICE
     * shows the add-device image; any other state shows the product image and drawDeviceStatus.
     */
    @Composable
    fun drawControlMain(
        networkMonitor: NetworkMonitor,
        vm: ControlViewModel,
    ) {
        val deviceViewModel = ControlDeviceViewModel.getInstance()
        val selectedDevice by deviceViewModel.selectedDeviceLiveData.observeAsState()
        val deviceState by vm.deviceStatusLiveData.observeAsState(DeviceState.NO_DEVICE)
        // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED. Its
        // initial false means the network counts as disconnected until the flow emits a value.
        val connect by networkMonitor.connectionFlow.collectAsStateWithLifecycle(false)
        val alerted by vm.alertLiveData.observeAsState(false)
        // The default is written into the object already held by selectedDeviceLiveData. No new
        // value is set on the LiveData, so this write does not notify observers.
        if (selectedDevice?.devState == null) {
            selectedDevice?.devState = DeviceState.DEVICE_NOT_CONNECT
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.zen_111111)),
            verticalArrangement = Arrangement.Bottom
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // observeAsState starts at NO_DEVICE, so the add-device image shows until
                // deviceStatusLiveData emits its first value.
                if (deviceState == DeviceState.NO_DEVICE) {
                    drawSupportDeviceView()
                } else {
                    // A Box stacks its children at the top start. The status block from
                    // drawDeviceStatus is therefore drawn over the top of this column, and the
                    // 80-unit top padding keeps the product image below it.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = ScaleUtil.scaleToFloat(80)),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        if (selectedDevice != null) {
                            // Only supported names get the remote productImg URL; other names keep
                            // url empty. Both the placeholder and the error image come from
                            // getProductImageRes, so a local picture matched to the name is used
                            // while loading or on failure.
                            var url = ""
                            if (isSupportedDevice(selectedDevice?.deviceName)) {
                                url = selectedDevice?.productImg ?: ""
                            }
                            // crossfade(500) fades from the placeholder to the loaded image over
                            // 500 ms. The request is rebuilt with LocalContext on every
                            // recomposition of this branch.
                            val request = ImageRequest.Builder(LocalContext.current)
                                .data(url)
                                .error(getProductImageRes(selectedDevice?.deviceName ?: ""))
                                .placeholder(getProductImageRes(selectedDevice?.deviceName ?: ""))
                                .crossfade(500)
                                .build()
                            Image(
                                painter = rememberAsyncImagePainter(request), contentDescription = "productImg",
                                modifier = Modifier
                                    .width(ScaleUtil.scaleToFloat(182))
                                    .height(ScaleUtil.scaleToFloat(182))
                                    .padding(bottom = ScaleUtil.scaleToFloat(8))
                                    .clickable(onClick = {
                                        if (isSupportedDevice(selectedDevice?.deviceName)) {
                                            // The tap opens the device details, and only for
                                            // supported names.
                                            vm.trackEvent("click_device_details")
                                        }
                                    })
                            )
                        } else {
                            // This path is reached when the state is not NO_DEVICE but no device
                            // object is set yet. It shows a generic image with no click handler.
                            Image(
                                painter = painterResource(R.mipmap.zen_small_back_item), contentDescription = "productImg",
                                modifier = Modifier
                                    .width(ScaleUtil.scaleToFloat(182))
                                    .height(ScaleUtil.scaleToFloat(182))
                                    .padding(bottom = ScaleUtil.scaleToFloat(8))
                            )
                        }
                    }
                    // connect comes from NetworkMonitor and alerted from alertLiveData.
                    // drawDeviceStatus decides from these which indicator pill to show.
                    drawDeviceStatus(
                        deviceState,
                        connect,
                        alerted,
                        selectedDevice,
                        vm
                    )
                }
            }
            // drawBanner is outside the weighted Box, so its height comes from its content and the
            // Box above gets whatever space remains.
            drawBanner(deviceState, vm)
        }
    }

    /**
     * Draws a rounded pill with a red dot and a message. A non-empty unsupported name always shows
     * the update text, whatever the flags say. Otherwise each non-null flag adds its own Text:
     * both null leaves only the dot, both set shows two messages side by side. Callers here pass
     * exactly one flag. For example, connectBle=true with locIsOpen=false gives
     * zen_device_open_no_gps.
     */
    @Composable
    fun drawIndicate(
        connectWifi : Boolean? = null,
        connectBle: Boolean? = null,
        locIsOpen: Boolean?= null,
        deviceName: String? = null
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = ScaleUtil.scaleToFloat(25))
                .background(colorResource(R.color.zen_191919), RoundedCornerShape(ScaleUtil.scaleToFloat(10))),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(Modifier.width(ScaleUtil.scaleToFloat(8)))
            // drawCircle with no radius or centre uses half the smaller side and the canvas
            // centre, so this fills the 6-unit square with a red dot.
            Canvas(modifier = Modifier.size(ScaleUtil.scaleToFloat(6))) {
                drawCircle(color = Color.Red)
            }
            Spacer(Modifier.width(ScaleUtil.scaleToFloat(7)))
            if (!deviceName.isNullOrEmpty() && !isSupportedDevice(deviceName)) {
                Text(
                    stringResource(R.string.zen_device_home_go_update),
                    color = colorResource(R.color.zen_white),
                    fontSize = ScaleUtil.scaleToLong(12),
                )
            } else {
                // The BLE case is checked in order: no BLE, then location off, then plain not
                // connected. Only an explicit false counts as location off, so a null locIsOpen
                // with BLE on gives zen_not_connect_device.
                connectBle?.let{
                    var text = R.string.zen_device_not_ble
                    if (!connectBle) {
                        text = R.string.zen_device_not_ble
                    } else if (locIsOpen == false) {
                        text = R.string.zen_device_open_no_gps
                    } else {
                        text = R.string.zen_not_connect_device
                    }
                    Text(
                        stringResource(text),
                        color = colorResource(R.color.zen_white),
                        fontSize = ScaleUtil.scaleToLong(12)
                    )
                }
                // With Wi-Fi true the pill says the device is not connected; with false it says
                // Wi-Fi is missing. For example, drawDeviceStatus passes the network state here,
                // so a dropped network gives zen_device_not_wifi.
                connectWifi?.let{
                    var text = R.string.zen_device_not_wifi
                    if (connectWifi) {
                        text = R.string.zen_not_connect_device
                    }else {
                        text = R.string.zen_device_not_wifi
                    }
                    Text(
                        stringResource(text),
                        color = colorResource(R.color.zen_white),
                        fontSize = ScaleUtil.scaleToLong(12)
                    )
                }
            }
            Spacer(Modifier.width(ScaleUtil.scaleToFloat(15)))
        }
    }

    /**
     * Builds the bottom section from top to bottom: the device button row, then the four-item
     * control menu when it applies, then fixed spacers. The final 166-unit spacer reserves height
     * at the very bottom of the screen.
     */
    @Composable
    fun drawBanner(
        deviceState: DeviceState,
        vm: ControlViewModel,
    ) {
        val deviceViewModel = ControlDeviceViewModel.getInstance()
        val selectedDevice by deviceViewModel.selectedDeviceLiveData.observeAsState()
        val recommendList by vm.recommendListLiveData.observeAsState(mutableListOf())
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            Spacer(Modifier.height(ScaleUtil.scaleToFloat(6)))
            drawDeviceButton(vm, deviceState)
            Spacer(Modifier.height(ScaleUtil.scaleToFloat(10)))

            // NO_DEVICE gets a 10-unit spacer instead of the menu, so the gaps around the menu
            // area stay similar.
            if (deviceState != DeviceState.NO_DEVICE) {
                val deviceName = selectedDevice?.deviceName
                // The menu is left out both when the name contains "ZIP" in any case and when the
                // name is null, even though a device state is set.
                if (deviceName != null && !deviceName.contains("ZIP", ignoreCase = true)) {
                    drawControlMenu(deviceState, vm)
                }
            } else {
                Spacer(Modifier.height(ScaleUtil.scaleToFloat(10)))
            }
            Spacer(Modifier.height(ScaleUtil.scaleToFloat(10)))

            val dataList = mutableListOf<CommunityBannerItem>()
            recommendList?.forEach {
                dataList.add(it.toCommunityBannerItem())
            }
            if (dataList.isEmpty()) {
                dataList.add(CommunityBannerItem("","", 0))
            }
            Spacer(Modifier.height(ScaleUtil.scaleToFloat(166)))

        }
    }

    /**
     * Draws four equal menu cells, indices 0 to 3. Each cell takes its icon, label and key string
     * from getMenuIconRes, getMenuLabelRes and sendMenuKey, so those three must agree on the same
     * index split. For NO_DEVICE it draws a blank 66-unit spacer instead and returns.
     */
    @Composable
    fun drawControlMenu(
        deviceState: DeviceState,
        vm: ControlViewModel,
    ) {
        if (deviceState == DeviceState.NO_DEVICE) {
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(ScaleUtil.scaleToFloat(66))
                    .padding(
                        start = ScaleUtil.scaleToFloat(13),
                        end = ScaleUtil.scaleToFloat(13)
                    )
            )
            return
        }
        // index of the menu item currently pressed, -1 when none
        var pressedIndex by remember { mutableIntStateOf(-1) }
        // This outer row fixes the menu height at 106 units and insets it 13 units from each side.
        // The inner row paints the rounded background.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(106))
                .padding(
                    start = ScaleUtil.scaleToFloat(13),
                    end = ScaleUtil.scaleToFloat(13)
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(
                        colorResource(R.color.zen_191919),
                        RoundedCornerShape(ScaleUtil.scaleToFloat(10))
                    ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 0..3 is inclusive, giving four cells. Index 0 takes the else branch of every
                // mapping function.
                for (i in 0..3) {
                    // Each cell has weight(1f) inside the inner row, so the four cells split its
                    // width evenly. The cell dims to 0.5 unless the device is connected.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .alpha(if (deviceState == DeviceState.DEVICE_CONNECTED) 1f else 0.5f)
                            .fillMaxHeight()
                            .clickable(onClick = {})
                            .pointerInput(Unit) {
                                // onPress dims the held icon. tryAwaitRelease returns on release
                                // or cancel, so pressedIndex always goes back to -1. onTap fires
                                // only for a completed tap, and the 0.5 alpha for non-connected
                                // states does not block it.
                                detectTapGestures(
                                    onPress = {
                                        pressedIndex = i
                                        tryAwaitRelease()
                                        pressedIndex = -1
                                    },
                                    onTap = {
                                        sendMenuKey(i, vm)
                                    }
                                )
                            },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(Modifier.height(ScaleUtil.scaleToFloat(18)))
                        // The icon's alpha compares i with pressedIndex. Only the cell being held
                        // is dimmed to 0.5, and the remembered pressedIndex redraws the icon as it
                        // changes.
                        Image(
                            painter = painterResource(id = getMenuIconRes(i)),
                            contentDescription = "",
                            modifier = Modifier
                                .width(ScaleUtil.scaleToFloat(38))
                                .height(ScaleUtil.scaleToFloat(38))
                                .alpha(if (i == pressedIndex) 0.5f else 1f)
                        )
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight()
                                .padding(
                                    start = ScaleUtil.scaleToFloat(10),
                                    top = ScaleUtil.scaleToFloat(4),
                                    end = ScaleUtil.scaleToFloat(10),
                                    bottom = ScaleUtil.scaleToFloat(12)
                                ),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // maxLines = 2 with centred text keeps long labels inside the cell
                            // height. Text beyond two lines is cut off.
                            Text(
                                stringResource(getMenuLabelRes(i)),
                                color = colorResource(R.color.zen_white),
                                fontSize = ScaleUtil.scaleToLong(12),
                                textAlign = TextAlign.Center,
                                maxLines = 2,
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 1.0 only when the device is not connecting and nothing is loading. For example, a
     * connected device with loading true gives 0.5, and a connecting device gives 0.5 whatever
     * loading is.
     */
    fun getAlpha(deviceState: DeviceState, loading: Boolean): Float =
        if (deviceState != DeviceState.DEVICE_CONNECTING && !loading) 1.0f else 0.5f

    /**
     * Index 0 and any value outside 1..3 share the else resource, in the same way as
     * getMenuLabelRes and sendMenuKey.
     */
    fun getMenuIconRes(index: Int): Int = when (index) {
        1 -> R.mipmap.zen_control_menu_youtube
        2 -> R.mipmap.zen_control_menu_prime
        3 -> R.mipmap.zen_control_menu_browser
        else -> R.mipmap.zen_control_menu_netflix
    }

    fun getMenuLabelRes(index: Int): Int = when (index) {
        1 -> R.string.zen_control_menu_youtube
        2 -> R.string.zen_control_menu_prime
        3 -> R.string.zen_control_menu_browser
        else -> R.string.zen_control_menu_netflix
    }

    /**
     * Connecting maps to the loader image and not-connected to its own icon. Every other state,
     * NO_DEVICE included, gets the add image, matching getConnectTextRes.
     */
    fun getConnectIconRes(deviceState: DeviceState): Int = when (deviceState) {
        DeviceState.DEVICE_CONNECTING -> R.mipmap.zen_bt_loading
        DeviceState.DEVICE_NOT_CONNECT -> R.mipmap.zen_control_not_connect
        else -> R.drawable.zen_add_img_15
    }

    /**
     * Uses the same three-way split as getConnectIconRes: connecting text, connect text, and the
     * add-device title for every other state.
     */
    fun getConnectTextRes(deviceState: DeviceState): Int = when (deviceState) {
        DeviceState.DEVICE_CONNECTING -> R.string.zen_connecting_device
        DeviceState.DEVICE_NOT_CONNECT -> R.string.zen_connect_device
        else -> R.string.zen_device_list_add_title
    }

    /**
     * The checks run in order and the first match wins. "ZIP" is tested first, and "D1 Pro" comes
     * before "D1" because every name containing "D1 Pro" also contains "D1". For example, "D1 Pro
     * S" gives the d002 image, "d1" gives d001, and "ZIP D1" gives the zip image.
     */
    fun getProductImageRes(deviceName: String): Int = when {
        deviceName.contains("ZIP", ignoreCase = true) -> R.mipmap.zen_product_zip_main
        deviceName.contains("D1 Pro", ignoreCase = true) -> R.mipmap.zen_product_d002_main
        deviceName.contains("D1", ignoreCase = true) -> R.mipmap.zen_product_d001_main
        else -> R.mipmap.zen_product_def_main
    }

    /**
     * Only the text switches here. The icon switch for the same flag happens in drawDeviceButton.
     */
    fun getPowerTextRes(opening: Boolean): Int =
        if (opening) R.string.zen_device_open_ing else R.string.zen_device_open

    /**
     * Matching is by case-insensitive substring, not equality. "my d1 box" is supported, while
     * null or an empty name returns false. Because "D1" is a substring of "D1 Pro", any name
     * containing "D1 Pro" already matches on the first entry.
     */
    fun isSupportedDevice(name: String?): Boolean {
        if (name.isNullOrEmpty()) return false
        for (target in PRODUCT_NAMES) {
            if (name.contains(target, ignoreCase = true)) return true
        }
        return false
    }

    /**
     * Sends the key name for the menu index (the fragment sends it to the device). Any index
     * outside 1..3 falls to the same key as 0.
     */
    fun sendMenuKey(index: Int, vm: ControlViewModel) {
        // The chosen key string is passed to vm.trackEvent. Its when-branches use the same indices
        // as getMenuIconRes and getMenuLabelRes, so each cell's key matches its icon and label.
        vm.trackEvent(
            when (index) {
                1 -> "SRAF_KEY_RC_PAGE_DOWN"
                2 -> "SRAF_KEY_RC_UPDATE"
                3 -> "SRAF_KEY_RC_RECORD"
                else -> "SRAF_KEY_RC_PAGE_UP"
            }
        )
    }

    /**
     * Shows the device name row and the status pill. It draws nothing unless the device has a
     * non-empty macAddress and the state is not NO_DEVICE. Taps on the name, the arrow and the
     * menu icon are all ignored while isOpening.
     */
    @Composable
    fun drawDeviceStatus(
        deviceState: DeviceState,
        connectState: Boolean,
        alerted: Boolean,
        deviceInfo: ControlDeviceDetailsBean?,
        vm: ControlViewModel,
    ) {
        val gpsState by vm.gpsLiveData.observeAsState(false)
        val isOpening by vm.openingLiveData.observeAsState(false)
        // A null deviceInfo makes macAddress null, so isNullOrEmpty is true and nothing is drawn.
        if (!deviceInfo?.macAddress.isNullOrEmpty() && deviceState != DeviceState.NO_DEVICE) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = ScaleUtil.scaleToFloat(29),
                        top = ScaleUtil.scaleToFloat(18),
                        end = ScaleUtil.scaleToFloat(29)
                    )
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The name is blanked only when the device is connecting and deviceName equals
                    // "ZIP" exactly, which is a case-sensitive equality rather than the contains
                    // checks used elsewhere. A null nickname leaves the name empty. An empty
                    // nickname falls back to deviceName, so nickname "" with deviceName "D1" shows
                    // "D1".
                    var name = ""
                    if (deviceState != DeviceState.DEVICE_CONNECTING || deviceInfo?.deviceName!="ZIP"){
                        deviceInfo?.let {
                            deviceInfo.deviceNickname?.let { nickname ->
                                name = if (nickname.isEmpty()) deviceInfo.deviceName ?: "" else nickname
                            }
                        }
                    }
                    // The name is capped at 200 units wide and two lines. It dims through
                    // getAlpha, and its tap goes to onSwitchDeviceClick, the same call as the
                    // arrow next to it.
                    Text(
                        text = name,
                        color = colorResource(R.color.zen_white),
                        fontSize = ScaleUtil.scaleToLong(20),
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        modifier = Modifier
                            .widthIn(max = ScaleUtil.scaleToFloat(200))
                            .alpha(getAlpha(deviceState, isOpening))
                            .clickable(onClick = {
                                if (!isOpening) {
                                    vm.onSwitchDeviceClick(deviceState)
                                }
                            })
                    )
                    Spacer(Modifier.width(ScaleUtil.scaleToFloat(7)))
                    Image(
                        painter = painterResource(id = R.drawable.zen_inverted_triangle_11),
                        contentDescription = "",
                        modifier = Modifier
                            .alpha(getAlpha(deviceState, isOpening))
                            .clickable(onClick = {
                                if (!isOpening) {
                                    vm.onSwitchDeviceClick(deviceState)
                                }
                            })
                    )
                    // This weighted spacer takes all the leftover width, pushing the menu icon to
                    // the far end of the row.
                    Spacer(Modifier.weight(1f))
                    Row(
                        modifier = Modifier
                            .clickable(onClick = {
                                if (!isOpening) {
                                    vm.onDeviceMenuClick(deviceState)
                                }
                            })
                    ) {
                        Image(
                            painter = painterResource(R.drawable.zen_dev_menu_17),
                            contentDescription = "",
                            modifier = Modifier.alpha(getAlpha(deviceState, isOpening))
                        )
                    }
                }
                Spacer(Modifier.height(ScaleUtil.scaleToFloat(6)))
                // No pill is shown while opening. For names containing "ZIP", the BLE pill appears
                // only in the not-connected state. For other names, the Wi-Fi pill appears when
                // the device is not connected or the network is down. For example, a connected
                // non-ZIP device with the network lost shows zen_device_not_wifi.
                if (!isOpening) {
                    if (deviceInfo?.deviceName?.contains("ZIP", ignoreCase = true) == true){
                        if (deviceState == DeviceState.DEVICE_NOT_CONNECT) {
                            // alerted is passed through from alertLiveData as the BLE flag.
                            drawIndicate(connectBle = alerted, locIsOpen = gpsState, deviceName = deviceInfo.deviceName)
                        }
                    }else{
                        if (deviceState == DeviceState.DEVICE_NOT_CONNECT || !connectState) {
                            drawIndicate(connectWifi = connectState, deviceName = deviceInfo?.deviceName)
                        }
                    }
                }
            }
        }
    }

    /**
     * Rotates the loader image continuously. The Animatable goes from 0 to 360 degrees over 1000
     * ms at linear speed and restarts, and 360 and 0 degrees look the same. The coroutine runs in
     * rememberCoroutineScope, which is cancelled when this composable leaves the composition, so
     * the animation stops with it.
     */
    @Composable
    fun drawLoadingImg() {
        val rotation = remember { Animatable(0f) }
        val scope = rememberCoroutineScope()
        LaunchedEffect(Unit) {
            scope.launch {
                rotation.animateTo(
                    targetValue = 360f,
                    animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing))
                )
            }
        }
        Image(
            painter = painterResource(R.mipmap.zen_bt_loading),
            contentDescription = null,
            modifier = Modifier.rotate(rotation.value)
        )
    }

    /**
     * Fills the Box above the banner with the add-device picture. ContentScale.FillWidth scales it
     * to the available width, and the height is at least 240 units.
     */
    @Composable
    fun drawSupportDeviceView() {
        Image(
            painter = painterResource(R.mipmap.zen_home_add),
            contentDescription = "addImg",
            modifier = Modifier
                .fillMaxSize()
                .heightIn(min = ScaleUtil.scaleToFloat(240))
                .padding(
                    start = ScaleUtil.scaleToFloat(10),
                    top = ScaleUtil.scaleToFloat(10),
                    end = ScaleUtil.scaleToFloat(10), // 右侧边距
                ),
            contentScale = ContentScale.FillWidth
        )
    }

    /**
     * isSupportedDevice is the only reader of PRODUCT_NAMES. Each entry is matched as a
     * case-insensitive substring, not as a whole name.
     */
    companion object {
        private val PRODUCT_NAMES = arrayOf("D1", "D1 Pro", "ZIP")
    }
}

/** An image on the dashboard that opens a web page: its link and the page title. */
data class ImageData(val url: String?, val title: String?)

/** What the dashboard reports through setOnStatusAction. */
sealed class ControlAction {
    /**
     * setOnImageClick unwraps this case and passes its ImageData to the registered callback.
     */
    data class ImageClick(val image: ImageData) : ControlAction()
}
