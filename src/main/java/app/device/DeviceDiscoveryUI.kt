/*
 * Renders a device discovery dialog in Jetpack Compose, driven by LiveData that
 * DeviceListViewModel exposes through observeAsState. Control flows from showDiscoveryView to
 * SetDiscoveryShowView, which opens a Dialog while dialogShown is true. ShowDialogColumn then
 * stacks the close row and the title, then either the WiFi hint or ShowDialogWifiColumn, which
 * adds the spinner, the one-device view, the device list or the failure panel as the state
 * requires. Button and link taps are reported through the single callBack field as the string keys
 * "confirm", "confirm_retry" and "check_more". Until setCallBack is called, EmptyStringCallback
 * drops every tap. The selectedIndex field is written by the list rows and by the one-device view,
 * and it is read back through getSelectedIndex.
 */
package app.device

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import com.smart.aurzen.R
import app.login.ui.showNoPaddingText
import app.util.ScaleUtil
import timber.log.Timber

/**
 * 设备发现界面
 */
class DeviceDiscoveryUI {
    /**
     * A plain var, not Compose state, so writing it never triggers recomposition. It starts at 0
     * and is overwritten by a row tap in ShowFoundMoreDevices or reset to 0 by every composition
     * of ShowFoundOneDevices.
     */
    private var selectedIndex: Int = 0
    // 默认空操作
    private object EmptyStringCallback : (String) -> Unit {
        /**
         * Ignores the key, so taps are silently dropped until a real callback is installed.
         */
        override fun invoke(p1: String) = Unit
    }

    /**
     * Receives "confirm", "confirm_retry" or "check_more" from the buttons and the link. Only one
     * listener is held at a time.
     */
    private var callBack: (String) -> Unit = EmptyStringCallback

    /**
     * Returns the last written index. In the multi-device list this stays 0, or whatever an
     * earlier screen left, until a row is tapped, although the confirm button sends nothing before
     * that tap.
     */
    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    /**
     * Shows the check-WiFi hint image
     */
    @Composable
    fun CheckTelephoneWiFi() {
        // Fills the space under the title and centres the hint image, with extra bottom padding.
        // ShowDialogColumn shows it whenever wifiConnected is false.
        Box(
            Modifier
                .fillMaxSize()
                .padding(bottom = ScaleUtil.scaleToFloat(20)),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painterResource(R.mipmap.zen_device_check_wifi),
                contentDescription = null,
                modifier = Modifier
                    .wrapContentSize()
                    .padding(ScaleUtil.scaleToFloat(15))
            )
        }
    }

    /**
     * This is the failure panel that ShowDialogWifiColumn shows once discovery is inactive and no
     * device was found. It distinguishes a connection failure from an empty search result.
     */
    @Composable
    fun DeviceDiscoveryOrConnectFail(vm: DeviceListViewModel) {
        // The initial value is true, so before LiveData delivers a value the panel is laid out as
        // a connection failure, without the "find more" link.
        val connectFailed = vm.connectFailed.observeAsState(initial = true)
        Image(
            painterResource(R.mipmap.zen_device_search_no),
            contentDescription = null,
            modifier = Modifier
                .width(ScaleUtil.scaleToFloat(137))
                .height(ScaleUtil.scaleToFloat(80)),
            contentScale = ContentScale.FillWidth
        )
        Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(30)))
        Text(
            text = stringResource(id = R.string.zen_search_check_set),
            modifier = Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(40))
                .padding(start = ScaleUtil.scaleToFloat(30), end = ScaleUtil.scaleToFloat(5)),
            textAlign = TextAlign.Left,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = TextStyle(
                color = colorResource(R.color.zen_white),
                fontSize = ScaleUtil.scaleToLong(16)
            )
        )
        Text(
            text = stringResource(id = R.string.zen_search_check_wifi),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = ScaleUtil.scaleToFloat(30),
                    end = ScaleUtil.scaleToFloat(5),
                    bottom = ScaleUtil.scaleToFloat(8)
                ),
            textAlign = TextAlign.Left,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = TextStyle(
                color = colorResource(R.color.zen_C0C0C0),
                fontSize = ScaleUtil.scaleToLong(14)
            )
        )
        Text(
            text = stringResource(id = R.string.zen_search_check_restart),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = ScaleUtil.scaleToFloat(30),
                    end = ScaleUtil.scaleToFloat(5),
                    bottom = ScaleUtil.scaleToFloat(8)
                ),
            textAlign = TextAlign.Left,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            style = TextStyle(
                color = colorResource(R.color.zen_C0C0C0),
                fontSize = ScaleUtil.scaleToLong(15)
            )
        )
        // A search that ended without a connection failure adds the tappable "find more" text
        // between spacers of 20 and 30. A connection failure uses one spacer of 50 instead, so the
        // spacer total before the retry button is 50 in both branches.
        if (!connectFailed.value) {
            Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(20)))
            Text(
                text = stringResource(id = R.string.zen_dis_wifi_find_more),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = ScaleUtil.scaleToFloat(15), end = ScaleUtil.scaleToFloat(15))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // The listener gets "check_more" and decides what further help to show.
                        callBack.invoke("check_more")
                    },
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = TextStyle(
                    color = colorResource(R.color.zen_C0C0C0),
                    fontSize = ScaleUtil.scaleToLong(15)
                )
            )
            Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(30)))
        } else {
            Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(50)))
        }
        // The retry button is always coloured with the theme colour and always sends
        // "confirm_retry", whichever failure branch was taken above.
        ShowConfirmIcon(
            colorResource(id = R.color.zen_theme),
            stringResource(id = R.string.zen_search_retry),
            "confirm_retry"
        )
        Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(40)))
    }

    /**
     * Opens the dialog only while dialogShown is true; its initial value of false keeps it closed
     * until LiveData says otherwise. The back press, the outside click, the empty-area spacer and
     * the close icon all close it by calling viewModel.showDialog(false).
     */
    @Composable
    fun SetDiscoveryShowView(viewModel: DeviceListViewModel) {
        val setDiscoveryShowView = viewModel.dialogShown.observeAsState(initial = false)
        val log = Timber.tag("ControlFragment")
        log.d("SetDiscoveryShowView DeviceDiscoveryUI ${setDiscoveryShowView}")
        if (setDiscoveryShowView.value) {
            // Setting usePlatformDefaultWidth to false lets the content span the full screen width
            // instead of the platform's narrower dialog width.
            Dialog(
                onDismissRequest = {
                    viewModel.showDialog(false)
                },
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true,
                    usePlatformDefaultWidth = false
                )
            ) {
                // The Column fills the screen, and the weighted Spacer takes all height left over
                // by the fixed 500-unit panel, which pushes the panel to the bottom edge.
                Column(Modifier.fillMaxSize()) {
                    // tapping the empty area above the panel closes the dialog
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .clickable {
                                viewModel.showDialog(false)
                            }
                    )
                    ShowDialogColumn(viewModel)
                }
            }
        }
    }

    /**
     * The whole 40-unit-high, full-width row is the tap target, not only the 25-unit icon pinned
     * to its bottom-end corner, and the tap closes the dialog.
     */
    @Composable
    fun ShowRightCloseIcon(viewModel: DeviceListViewModel) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(40))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        viewModel.showDialog(false)
                    }
                )
                .padding(end = ScaleUtil.scaleToFloat(15)),
            contentAlignment = Alignment.BottomEnd
        ) {
            Image(
                painter = painterResource(R.mipmap.zen_device_clear),
                contentDescription = null,
                modifier = Modifier
                    .size(ScaleUtil.scaleToFloat(25)),
                contentScale = ContentScale.FillWidth
            )
        }
    }

    /**
     * This is the bottom panel with rounded top corners. Because wifiConnected starts as true, the
     * WiFi content is shown rather than the hint until LiveData reports that WiFi is off.
     */
    @Composable
    fun ShowDialogColumn(viewModel: DeviceListViewModel) {
        val wifiConnected = viewModel.wifiConnected.observeAsState(initial = true)
        Column(
            Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(500))
                .background(
                    colorResource(id = R.color.zen_2c2c2c),
                    RoundedCornerShape(
                        topStart = ScaleUtil.scaleToFloat(15),
                        topEnd = ScaleUtil.scaleToFloat(15)
                    )
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ShowRightCloseIcon(viewModel)
            ShowMiddleTitle(viewModel)

            // Only the body below the title changes with WiFi state; the close row and the title
            // are always present.
            if (!wifiConnected.value) {
                CheckTelephoneWiFi()
            } else {
                ShowDialogWifiColumn(viewModel)
            }
        }
    }

    /**
     * Picks the title by priority: no WiFi, then devices found, then still searching, then
     * connection failed, then nothing found. For example, with WiFi on, an empty list,
     * searchLoading false and connectFailed false, the title is zen_search_no_found and the detail
     * stays empty.
     */
    @Composable
    fun ShowMiddleTitle(viewModel: DeviceListViewModel) {
        val wifiConnected = viewModel.wifiConnected.observeAsState(initial = true)
        val devicesCount = viewModel.devices.observeAsState(initial = emptyList<DeviceInfo>())
        val searchLoading = viewModel.searchLoading.observeAsState(initial = true)
        val connectFailed = viewModel.connectFailed.observeAsState(initial = true)
        val result = when {
            !wifiConnected.value -> {
                stringResource(id = R.string.zen_connect_wifi)
            }
            else -> {
                if (devicesCount.value.isNotEmpty()) {
                    stringResource(id = R.string.zen_dicovery_search_ok)
                } else {
                    if (searchLoading.value) {
                        stringResource(R.string.zen_dicovery_search)
                    } else {
                        if (connectFailed.value) {
                            stringResource(id = R.string.zen_connect_fail)
                        } else {
                            stringResource(id = R.string.zen_search_no_found)
                        }
                    }
                }
            }
        }
        // The detail stays empty unless WiFi is on and there are devices or a search is running.
        // When the search ends with nothing found, only the title explains it.
        var resultDetail = ""
        if (wifiConnected.value) {
            if (devicesCount.value.isNotEmpty()) {
                // With 3 devices the plural resource is formatted with the argument 3. With
                // exactly one, the singular string is passed through format with no arguments.
                resultDetail = if (devicesCount.value.size == 1) {
                    String.format(stringResource(id = R.string.zen_dicovery_found))
                } else {
                    String.format(
                        stringResource(id = R.string.zen_dicovery_found_more),
                        devicesCount.value.size
                    )
                }
            } else {
                // 正在搜索过程中，或者搜索结束了
                if (searchLoading.value) {
                    resultDetail = stringResource(R.string.zen_dicovery_same_wifi)
                }
            }
        }
        Box(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(
                    start = ScaleUtil.scaleToFloat(15),
                    end = ScaleUtil.scaleToFloat(15)
                ),
            contentAlignment = Alignment.Center
        ) {
            showNoPaddingText(
                result,
                colorResource(R.color.zen_white),
                ScaleUtil.scaleToLong(20),
                2
            )
        }
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(3))
        )
        Box(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(
                    start = ScaleUtil.scaleToFloat(15),
                    end = ScaleUtil.scaleToFloat(15)
                ),
            contentAlignment = Alignment.Center
        ) {
            showNoPaddingText(
                resultDetail,
                colorResource(R.color.zen_white),
                ScaleUtil.scaleToLong(14),
                2,
                0.7f
            )
        }
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(12))
        )
    }

    /**
     * These are independent ifs, not an else chain, so the spinner keeps showing above the device
     * views while searchLoading is still true. The failure panel appears only when discovery is
     * inactive and the list is empty; a list of size 0 while discovery is still active shows no
     * result view at all.
     */
    @Composable
    fun ShowDialogWifiColumn(viewModel: DeviceListViewModel) {
        val searchLoading = viewModel.searchLoading.observeAsState(initial = true)
        val discoveryActive = viewModel.discoveryActive.observeAsState(initial = true)
        if (searchLoading.value) {
            ShowSearchLoading(viewModel)
        }
        val devicesCount = viewModel.devices.observeAsState(initial = emptyList<DeviceInfo>())
        if (devicesCount.value.size == 1) {
            val log = Timber.tag("ControlFragment")
            log.d("显示搜索到的1台设备")
            ShowFoundOneDevices(devicesCount.value.get(0))
        }

        if (devicesCount.value.size > 1) {
            val log = Timber.tag("ControlFragment")
            log.d("显示搜索到的多台设备")
            ShowFoundMoreDevices(devicesCount.value)
        }
        if (!discoveryActive.value && devicesCount.value.isEmpty()) {
            DeviceDiscoveryOrConnectFail(viewModel)
        }
    }

    /**
     * The local index starts at -1, meaning no row is chosen. It survives recomposition through
     * remember but resets to -1 each time this list leaves and re-enters composition, while the
     * class field selectedIndex keeps its old value.
     */
    @Composable
    fun ShowFoundMoreDevices(
        connectList: List<DeviceInfo>
    ) {
        val index = remember { mutableIntStateOf(-1) }
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                itemsIndexed(connectList) { position, device ->
                    val modelStr = device.name
                    // The thumbnail is chosen by name. A name containing "D001" gets the d001
                    // image, and one containing both "Pro" and "D1" gets d002. Because the first
                    // match wins, "D001 Pro D1" still gets d001, and a null name falls through to
                    // the d001 default.
                    val imageRes = when {
                        modelStr?.contains("D001", ignoreCase = true) == true -> R.mipmap.zen_product_d001_small
                        modelStr?.contains("Pro", ignoreCase = true) == true && modelStr.contains("D1", ignoreCase = true) == true -> R.mipmap.zen_product_d002_small
                        else -> R.mipmap.zen_product_d001_small
                    }
                    // Selection is compared against the local Compose state, so only the last
                    // tapped row shows the check mark.
                    val isSelected = position == index.intValue

                    Row(
                        modifier = Modifier
                            .height(ScaleUtil.scaleToFloat(75))
                            .fillMaxWidth()
                            .padding(
                                start = ScaleUtil.scaleToFloat(18),
                                end = ScaleUtil.scaleToFloat(18),
                                bottom = ScaleUtil.scaleToFloat(12)
                            )
                            .background(
                                colorResource(R.color.zen_373636),
                                RoundedCornerShape(ScaleUtil.scaleToFloat(10))
                            )
                            .clickable {
                                // remember the chosen device for the confirm button
                                selectedIndex = position
                                // Writing both the class field and the remembered state keeps the
                                // index a caller reads through getSelectedIndex in step with the
                                // check mark and the confirm button colour.
                                index.intValue = position
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(23)))
                        Image(
                            painterResource(imageRes),
                            contentDescription = null,
                            modifier = Modifier
                                .wrapContentSize(),
                            contentScale = ContentScale.FillHeight
                        )
                        Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(25)))
                        Box(
                            modifier = Modifier
                                .weight(1f)
                        ) {
                            showNoPaddingText(
                                device.name ?: "",
                                colorResource(R.color.zen_white),
                                ScaleUtil.scaleToLong(14),
                                2,
                                textAlign = TextAlign.Start
                            )
                        }
                        // An unselected row draws an outlined circle, and the selected row shows
                        // the check image of the same 15-unit size.
                        if (!isSelected) {
                            val color = colorResource(R.color.zen_white)
                            Canvas(
                                modifier = Modifier
                                    .width(ScaleUtil.scaleToFloat(15))
                                    .height(ScaleUtil.scaleToFloat(15))
                            ) {
                                // Half the canvas width as the radius makes the circle fill the
                                // 15-unit square, drawn as a thin 0.2dp outline.
                                drawCircle(
                                    color = color,
                                    radius = this.size.width / 2,
                                    style = Stroke(width = 0.2.dp.toPx())
                                )
                            }
                        } else {
                            Image(
                                painterResource(R.mipmap.zen_device_found_right),
                                contentDescription = null,
                                modifier = Modifier
                                    .width(ScaleUtil.scaleToFloat(15))
                                    .height(ScaleUtil.scaleToFloat(15)),
                                contentScale = ContentScale.FillHeight
                            )
                        }
                        Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(24)))
                    }

                    // After the last row, an 80-unit gap lets the list scroll its final item clear
                    // of the confirm button. That button is overlaid at the bottom with 30 units
                    // of padding and 45 units of height.
                    if (position == connectList.size - 1) {
                        Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(80)))
                    }
                }
            }
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(
                        bottom = ScaleUtil.scaleToFloat(30)
                    )
            ) {
                // Before any row is tapped, the button is grey and gets a null key, so tapping it
                // calls nothing.
                if (index.intValue < 0) {
                    ShowConfirmIcon(
                        colorResource(id = R.color.zen_4C4C4C),
                        stringResource(id = R.string.zen_confirm),
                        null
                    )
                } else {
                    ShowConfirmIcon(
                        colorResource(id = R.color.zen_theme),
                        stringResource(id = R.string.zen_confirm),
                        "confirm"
                    )
                }
            }
        }
    }

    /**
     * This is a fixed 315 by 45 pill-shaped button. A tap forwards callBackName to callBack only
     * when the key is neither null nor empty, which is how the grey confirm button is made inert.
     */
    @Composable
    fun ShowConfirmIcon(
        color: Color,
        string: String,
        callBackName: String? = null
    ) {
        Box(
            modifier = Modifier
                .width(ScaleUtil.scaleToFloat(315))
                .height(ScaleUtil.scaleToFloat(45))
                .background(color, RoundedCornerShape(ScaleUtil.scaleToFloat(21)))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        if (!callBackName.isNullOrEmpty()) callBack.invoke(callBackName)
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            showNoPaddingText(
                string,
                colorResource(R.color.zen_black),
                ScaleUtil.scaleToLong(16),
                1
            )
        }
    }

    @Composable
    fun ShowFoundOneDevices(deviceNetItem: DeviceInfo) {
        // Runs on every recomposition, so whenever one device is shown, a following "confirm"
        // always refers to index 0.
        selectedIndex = 0
        val modelStr = deviceNetItem.name
        // Uses the same name matching as the list rows, but picks the larger main images.
        val icon = when {
            modelStr?.contains("D001", ignoreCase = true) == true -> R.mipmap.zen_product_d001_main
            modelStr?.contains("Pro", ignoreCase = true) == true &&
                    modelStr.contains("D1", ignoreCase = true) -> R.mipmap.zen_product_d002_main
            else -> R.mipmap.zen_product_d001_main
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(200)),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier
                    .wrapContentSize()
                    .padding(ScaleUtil.scaleToFloat(15))
            )
        }
        showNoPaddingText(
            modelStr ?: "",
            colorResource(R.color.zen_white),
            ScaleUtil.scaleToLong(18),
            2
        )
        Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(60)))
        ShowConfirmIcon(
            colorResource(id = R.color.zen_theme),
            stringResource(id = R.string.zen_confirm),
            "confirm"
        )
        Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(40)))
    }

    /**
     * This is the spinning search icon, shown by ShowDialogWifiColumn only while searchLoading is
     * true. The Animatable is remembered, so the angle survives recomposition.
     */
    @Composable
    fun ShowSearchLoading(viewModel: DeviceListViewModel) {
        val searchLoading = viewModel.searchLoading.observeAsState(initial = true)
        val angle = remember { Animatable(0f) }
        // The key is the State holder returned by observeAsState, not its value, so the effect
        // starts once when the icon enters composition. Leaving composition cancels the coroutine
        // and stops the spin.
        LaunchedEffect(searchLoading) {
            launch {
                // Each turn from 0 to 360 takes 3000 ms with easing that slows near the end, then
                // restarts from 0, so the icon turns forever until cancelled.
                angle.animateTo(
                    360f,
                    infiniteRepeatable(
                        animation = tween(durationMillis = 3000, easing = LinearOutSlowInEasing),
                        repeatMode = RepeatMode.Restart
                    )
                )
            }
        }
        // The image rotates by the current angle, read on each animation frame.
        Image(
            painter = painterResource(R.mipmap.zen_discovery_device),
            contentDescription = null,
            modifier = Modifier
                .wrapContentSize()
                .padding(ScaleUtil.scaleToFloat(15))
                .rotate(angle.value)
        )
    }

    /** The sheet under the name DeviceUIManager calls it. */
    @Composable
    fun showDiscoveryView(viewModel: DeviceListViewModel) = SetDiscoveryShowView(viewModel)

    /**
     * Replaces any earlier listener. Taps that happen before this call go to EmptyStringCallback
     * and are lost.
     */
    fun setCallBack(callBack: (String) -> Unit) {
        this.callBack = callBack
    }
}
