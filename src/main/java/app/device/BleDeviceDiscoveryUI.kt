/*
 * Shows a bottom-anchored Bluetooth LE device discovery dialog whose content is driven entirely by
 * LiveData on a ControlViewModel. ShowDiscoveryView watches dialogVisible and hosts
 * ShowDialogColumn. That column shows a close strip, the title lines from ShowMiddleTitle, and
 * then either a Bluetooth-off picture or ShowBleDialogColumn. ShowBleDialogColumn chooses between
 * a spinning search image, a single-device view, a selectable device list and a failure page. User
 * actions leave this UI only as string codes ("confirm", "confirm_retry", "permission_click")
 * passed to the callback given to setResultCallback, and the picked list position is kept in
 * selectedIndex for getSelectedIndex. Until setResultCallback is called, taps reach the default
 * empty lambda and do nothing.
 */
package app.device

import android.os.Build

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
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
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.login.ui.showNoPaddingText
import app.util.ScaleUtil

import com.smart.aurzen.R

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Keeps two plain fields next to the composables, selectedIndex and resultCallback; because they
 * are not Compose state, changing them never triggers recomposition by itself.
 */
class BleDeviceDiscoveryUI {
    /**
     * Written by a tap on a row in ShowFoundMoreDevices and forced back to 0 each time
     * ShowFoundOneDevice composes; read by callers through getSelectedIndex.
     */
    private var selectedIndex = 0
    /**
     * Receives the action code of a button or link; the default lambda ignores every code.
     */
    private var resultCallback: (String ) -> (Unit) = {}
    @Composable
    fun ShowDiscoveryView(viewModel: ControlViewModel) {
        val showDialog = viewModel.dialogVisible.observeAsState(false)
        Timber.tag("ControlFragment").d("Ble SetDiscoveryShowView DeviceDiscoveryUI ${showDialog}")
        if (showDialog.value){
            // usePlatformDefaultWidth = false lets the content span the whole window width, so the
            // panel can reach both edges, and back press or an outside tap closes it like the
            // spacer does.
            Dialog(
                onDismissRequest = { viewModel.setDialogVisible(false) },
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true,
                    usePlatformDefaultWidth = false
                )
            ) {
                // The column fills the window and the weighted spacer takes whatever height the
                // fixed 500-unit panel leaves, which pushes the panel to the bottom; a shorter
                // window leaves less tappable space above it.
                Column(modifier = Modifier.fillMaxSize()) {
                    // Tapping the empty area above the panel closes the dialog
                    Spacer(modifier = Modifier.fillMaxWidth().weight(1f).clickable { viewModel.setDialogVisible(false) })
                    ShowDialogColumn(viewModel)
                }
            }
        }
    }

    /**
     * Shown instead of the device views when isBleEnabled is false; it contains a single centred
     * picture and offers no action.
     */
    @Composable
    fun ShowCheckTelephoneBle(){
        Box(
            modifier = Modifier.fillMaxSize().padding(bottom = ScaleUtil.scaleToFloat(20)),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(R.mipmap.zen_device_check_ble), contentDescription = null,
                modifier = Modifier.wrapContentSize().padding(ScaleUtil.scaleToFloat(15)),
            )
        }
    }
    /**
     * The inner weighted column takes all height left after the retry button and its fixed 10 and
     * 40 unit spacers, so the texts use the space above and the button stays near the bottom.
     */
    @Composable
    fun ShowDiscoveryOrConnectFail() {
        Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            Column(modifier = Modifier.fillMaxWidth().weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Image(
                    painter = painterResource(R.mipmap.zen_device_search_no), contentDescription = null,
                    modifier = Modifier.width(ScaleUtil.scaleToFloat(137)).height(ScaleUtil.scaleToFloat(80)),
                    contentScale = ContentScale.FillWidth,
                )
                Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(20)))
                Text(
                    stringResource(R.string.zen_search_check_set),
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(ScaleUtil.scaleToFloat(38))
                        .padding(start = ScaleUtil.scaleToFloat(30), end = ScaleUtil.scaleToFloat(5)),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = TextStyle(
                        color = colorResource(id = R.color.zen_white),
                        fontSize = ScaleUtil.scaleToSp(16)
                    )
                )
                Text(
                    stringResource(R.string.zen_search_check_ble),
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = ScaleUtil.scaleToFloat(30), end = ScaleUtil.scaleToFloat(5), bottom = ScaleUtil.scaleToFloat(8)),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = TextStyle(
                        color = colorResource(id = R.color.zen_C0C0C0),
                        fontSize = ScaleUtil.scaleToSp(15)
                    )
                )
                // Devices on API level 31 (Build.VERSION_CODES.S) and above get a different hint
                // string from older ones; the check runs at composition time against the running
                // device.
                val permission:String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        stringResource(R.string.zen_search_check_ble_above12)
                }else{
                    stringResource(R.string.zen_search_check_ble_below12)
                }
                val textStr = stringResource(R.string.zen_search_check_ble_text_click)
                // The annotation starts where the permission text ends and closes at pop(), so it
                // covers only the styled " $textStr" part, leading space included; the tag is the
                // link text itself and the annotation value is never read.
                val annotatedString = buildAnnotatedString {
                    append(permission)
                    // Add the clickable text with a tag
                    pushStringAnnotation(tag = textStr, annotation = "click$textStr")
                    withStyle(
                        style = SpanStyle(
                            color = colorResource(
                                id = R.color.zen_theme
                            ), fontSize = ScaleUtil.scaleToSp(15)
                        )
                    ) {
                        append(" $textStr")
                    }
                    pop()
                }
                // onClick gets the character offset of the tap; only an offset inside the
                // annotated span finds an annotation, so tapping the plain permission text sends
                // nothing and tapping the link sends "permission_click" once.
                ClickableText(text = annotatedString,
                    onClick = { offset ->
                        annotatedString.getStringAnnotations(tag = textStr, start = offset,end = offset).firstOrNull()
                            ?.let {
                                resultCallback("permission_click")
                            }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = ScaleUtil.scaleToFloat(30), end = ScaleUtil.scaleToFloat(5), bottom = ScaleUtil.scaleToFloat(8)),
                    style = TextStyle(
                        color = colorResource(id = R.color.zen_C0C0C0),
                        fontSize = ScaleUtil.scaleToSp(15)
                    ),
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    stringResource(R.string.zen_search_check_ble_restart),
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = ScaleUtil.scaleToFloat(30), end = ScaleUtil.scaleToFloat(5)),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = TextStyle(
                        color = colorResource(id = R.color.zen_C0C0C0),
                        fontSize = ScaleUtil.scaleToSp(15)
                    )
                )
            }
            Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(10)))
            // Unlike the grey list button, this one always carries an action, so every tap sends
            // "confirm_retry".
            ShowConfirmButton(colorResource(R.color.zen_theme), stringResource(R.string.zen_search_retry), "confirm_retry")
            Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(40)))
        }
    }
    /**
     * The panel has a fixed scaled height of 500 with only the top corners rounded; isBleEnabled
     * starts as true, so the BLE content is composed before the LiveData has emitted.
     */
    @Composable
    fun ShowDialogColumn(viewModel: ControlViewModel) {
        val bleEnabled = viewModel.isBleEnabled.observeAsState(true)
        Column(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(500)).background(
            color = colorResource(id = R.color.zen_2c2c2c),
            shape = RoundedCornerShape(
                topStart = ScaleUtil.scaleToFloat(15),
                topEnd = ScaleUtil.scaleToFloat(15)
            )
        ), horizontalAlignment = Alignment.CenterHorizontally) {
            ShowRightCloseIcon(viewModel)
            ShowMiddleTitle(viewModel)
            // Only this check decides between the Bluetooth-off picture and the discovery content;
            // the title lines from ShowMiddleTitle are composed in both cases.
            if (!bleEnabled.value){
                ShowCheckTelephoneBle()
            }else{
                ShowBleDialogColumn(viewModel)
            }
        }
    }

    /**
     * The branches are separate ifs, not else-ifs, so the spinning image can stack above the
     * device views while a search still runs. With initial values true for searching and
     * connected, the loading image shows and the failure page does not until LiveData emits. When
     * the list is empty, connected is true and searching is false, nothing is drawn below the
     * title.
     */
    @Composable
    fun ShowBleDialogColumn(viewModel:ControlViewModel) {
        val searching = viewModel.isSearching.observeAsState(true)
        val connected = viewModel.isConnected.observeAsState(true)
        if (searching.value) {
            ShowSearchLoading(viewModel)
        }
        // The initial empty list means neither device view appears before the first emission.
        val listData = viewModel.deviceList.observeAsState(listOf())
        // Exactly one entry gets the large single-device layout; two or more go to the selectable
        // list; zero entries falls through to the failure check below.
        if (listData.value.size==1){
            Timber.tag("ControlFragment").d("Ble 显示搜索到的1台设备")
            ShowFoundOneDevice(listData.value[0])
        }
        if (listData.value.size>1){
            Timber.tag("ControlFragment").d("Ble 显示搜索到的多台设备")
            ShowFoundMoreDevices(listData.value)
        }
        // The failure page uses isConnected together with an empty list, while ShowMiddleTitle
        // chooses its failure heading from isConnectFail; the two can disagree if those LiveData
        // values differ.
        if (!connected.value && listData.value.isEmpty()) {
            ShowDiscoveryOrConnectFail()
        }
    }

    /**
     * index is -1 while nothing is selected and is remembered only while this composable stays in
     * composition, so leaving and returning resets it to -1, whereas the selectedIndex field keeps
     * the last tapped position.
     */
    @Composable
    fun ShowFoundMoreDevices(connectList:List<DeviceInfo>) {
        var index by remember { mutableIntStateOf(-1) }
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                itemsIndexed(connectList) { position, item ->
                    val isSelected = position == index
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
                                color = colorResource(id = R.color.zen_373636),
                                shape = RoundedCornerShape(ScaleUtil.scaleToFloat(10))
                            )
                            .clickable {
                                // Both are written: the field so getSelectedIndex can report the
                                // choice, and the state variable so the check mark and the confirm
                                // button colour redraw.
                                selectedIndex = position
                                index = position
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(23)))
                        val name = item.name
                        Image(
                            painter = painterResource(
                                if (name?.contains("ZIP", true) == true) R.mipmap.zen_product_zip_small
                                else R.mipmap.zen_product_zip_small
                            ), contentDescription = null,
                            modifier = Modifier.wrapContentSize(),
                            contentScale = ContentScale.FillHeight
                        )
                        Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(25)))
                        Box(modifier = Modifier.weight(1f)) {
                            showNoPaddingText(
                                item.name ?: "", colorResource(id = R.color.zen_white), ScaleUtil.scaleToSp(14), 2,
                                textAlign = TextAlign.Start
                            )
                        }
                        // Only the row whose position equals index shows the check image; every
                        // other row draws a thin ring with radius half the 15-unit box and a 0.2
                        // dp stroke.
                        if (!isSelected) {
                            // Unselected devices show an outlined circle
                            val circleColor = colorResource(id = R.color.zen_white)
                            Canvas(modifier = Modifier.width(ScaleUtil.scaleToFloat(15)).height(ScaleUtil.scaleToFloat(15))) {
                                drawCircle(
                                    color = circleColor,
                                    radius = size.height / 2,
                                    style = Stroke(width = 0.2.dp.toPx())
                                )
                            }
                        } else {
                            Image(
                                painter = painterResource(R.mipmap.zen_device_found_right), contentDescription = null,
                                modifier = Modifier.width(ScaleUtil.scaleToFloat(15)).height(ScaleUtil.scaleToFloat(15)),
                                contentScale = ContentScale.FillHeight
                            )
                        }
                        Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(24)))
                    }
                    // Leave room below the last item for the confirm button
                    if (position == connectList.size - 1) {
                        Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(80)))
                    }
                }
            }
            // The button is drawn over the list at bottom centre with 40 units of padding; the
            // 80-unit spacer after the last row lets that row scroll up clear of it.
            Box(modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = ScaleUtil.scaleToFloat(40))) {
                // With index < 0 the button is grey and has no action, so taps do nothing; after
                // any row tap it turns to the theme colour and sends "confirm".
                if (index<0) ShowConfirmButton(colorResource(id = R.color.zen_4C4C4C), stringResource(R.string.zen_confirm))
                else ShowConfirmButton(colorResource(id = R.color.zen_theme), stringResource(R.string.zen_confirm), "confirm")
            }
        }
    }

    /**
     * Returns the position last tapped in the list, or 0 after the single-device view has
     * composed; the value is a position in the deviceList as it was displayed.
     */
    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    /**
     * Writes selectedIndex = 0 on every composition, so a choice made earlier in the multi-device
     * list is overwritten as soon as a single device is shown.
     */
    @Composable
    fun ShowFoundOneDevice(deviceNetItem: DeviceInfo) {
        selectedIndex = 0
        val icon = deviceNetItem.name.let {
            if (it != null && it.contains("ZIP", true)) {
                R.mipmap.zen_product_zip_main
            } else
                R.mipmap.zen_product_zip_main
        }

        Box(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(200)), contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(icon), contentDescription = null,
                modifier = Modifier.wrapContentSize().padding(ScaleUtil.scaleToFloat(15)),
            )
        }
        // A null device name is shown as an empty string rather than failing.
        showNoPaddingText(deviceNetItem.name?:"", colorResource(id = R.color.zen_white), ScaleUtil.scaleToSp(18), 2)
        Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(60)))
        ShowConfirmButton(colorResource(id = R.color.zen_theme), stringResource(R.string.zen_confirm), "confirm")
        Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(40)))
    }

    /**
     * Passing its own MutableInteractionSource with indication = null removes the ripple, and a
     * null or empty action makes the button purely visual; any other action string is handed
     * unchanged to resultCallback.
     */
    @Composable
    fun ShowConfirmButton(color:Color,string: String,action:String? = null){
        Box(modifier = Modifier.width(ScaleUtil.scaleToFloat(315)).height(ScaleUtil.scaleToFloat(45)).background(
            color = color,
            shape = RoundedCornerShape(
                ScaleUtil.scaleToFloat(
                    21
                )
            )
        ).clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = {
                if (!action.isNullOrEmpty()){
                    resultCallback(action)
                }
            }), contentAlignment = Alignment.Center) {
            showNoPaddingText(string, colorResource(id = R.color.zen_black), ScaleUtil.scaleToSp(16), 1)
        }
    }

    /**
     * The heading is chosen in a fixed priority order: Bluetooth off, then any devices found, then
     * searching, then connect failure, else not found. For example, with Bluetooth on, an empty
     * list, isSearching false and isConnectFail false, the result is the not-found string.
     * isConnectFail starts as true, so before it emits, a non-searching empty state shows the
     * failure heading.
     */
    @Composable
    fun ShowMiddleTitle(viewModel: ControlViewModel) {
        val bleEnabled = viewModel.isBleEnabled.observeAsState(true)
        val connectedList = viewModel.deviceList.observeAsState(listOf())
        val isSearch = viewModel.isSearching.observeAsState(true)
        val showFail = viewModel.isConnectFail.observeAsState(true)
        val connectStr: String =
            if (!bleEnabled.value) {
                stringResource(R.string.zen_connect_ble)
            }else if (connectedList.value.isNotEmpty()){
                stringResource(R.string.zen_dicovery_search_ok)
            }else if (isSearch.value){
                stringResource(R.string.zen_dicovery_search)
            }else if (showFail.value){
                stringResource(R.string.zen_connect_fail)
            }else{
                stringResource(R.string.zen_search_no_found)
            }
        // The subtitle is empty when Bluetooth is off or when nothing is found and no search runs;
        // for several devices the list size fills the format, so three devices pass 3.
        val deviceFoundStr: String =
            if (!bleEnabled.value) {
               ""
            }else if (connectedList.value.isNotEmpty()){
                if (connectedList.value.size==1){
                    String.format(stringResource(R.string.zen_dicovery_found))
                }else{
                    String.format(stringResource(R.string.zen_dicovery_found_more), connectedList.value.size)
                }
            }else if (isSearch.value){
                stringResource(R.string.zen_discovery_same_ble)
            }else{
                ""
            }
        Box(modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(start = ScaleUtil.scaleToFloat(15), end = ScaleUtil.scaleToFloat(15)), contentAlignment = Alignment.Center) {
            showNoPaddingText(connectStr, colorResource(id = R.color.zen_white), ScaleUtil.scaleToSp(20), 2)
        }
        // A fixed 3-unit gap separates the heading from the subtitle even when the subtitle is
        // empty, so the layout height stays the same across states.
        Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(3)))
        Box(modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(start = ScaleUtil.scaleToFloat(15), end = ScaleUtil.scaleToFloat(15)), contentAlignment = Alignment.Center) {
            showNoPaddingText(deviceFoundStr, colorResource(id = R.color.zen_white), ScaleUtil.scaleToSp(14), 2, 0.7f)
        }
        Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(5)))
    }
    /**
     * clickable comes before padding in the modifier chain, so the whole 40-unit full-width strip
     * closes the dialog, not only the 25-unit icon at its bottom-end corner.
     */
    @Composable
    fun ShowRightCloseIcon(viewModel: ControlViewModel) {
        Box(
            modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(40)).clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { viewModel.setDialogVisible(false) }.padding(end = ScaleUtil.scaleToFloat(15)),
            contentAlignment = Alignment.BottomEnd) {
            Image(painter = painterResource(R.mipmap.zen_device_clear), contentDescription = null, modifier = Modifier.size(ScaleUtil.scaleToFloat(25)), contentScale = ContentScale.FillWidth)
        }
    }

    /**
     * The Animatable survives recomposition, and the effect key is the State object returned by
     * observeAsState rather than its value. The spin therefore starts when this composable enters
     * composition and is cancelled when ShowBleDialogColumn stops composing it. Each turn goes
     * linearly from 0 to 360 degrees in 3000 ms and restarts.
     */
    @Composable
    fun ShowSearchLoading(viewModel: ControlViewModel) {
        val isSearch = viewModel.isSearching.observeAsState(true)
        val rotation = remember { Animatable(0f) }
        LaunchedEffect(isSearch) {
            launch {
                rotation.animateTo(
                    targetValue = 360f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(
                            durationMillis = 3000, // 3 s
                            easing = LinearEasing
                        ),
                        repeatMode = RepeatMode.Restart
                    )
                )
            }
        }
        // rotate is the last modifier in the chain, so the image turns about the centre of its
        // padded box.
        Image(painter = painterResource(R.mipmap.zen_discovery_device), contentDescription = null, modifier = Modifier.wrapContentSize().padding(ScaleUtil.scaleToFloat(15)).rotate(rotation.value))
    }
    /**
     * Replaces any earlier callback; only the most recently set callback receives later action
     * codes.
     */
    fun setResultCallback(callBack: (String) -> Unit){
        this.resultCallback =callBack
    }
}
