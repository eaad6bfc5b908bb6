/*
 * Builds a Jetpack Compose remote-control screen whose buttons report user actions as string
 * events through one replaceable callback. SetControllerShowView stacks a title row (back, volume,
 * power), a round direction pad with a central OK circle, and a bottom row (focus, back, home
 * icon), and adds the focus dialog while dialogVisible is true. Most buttons go through
 * SetFocusMinisPlusView, which sends its event on press down, tints itself while held and sends
 * extra events for long presses and for the focus buttons. The direction pad maps the touch angle
 * to one of four 90-degree sectors, sends that direction and highlights the sector until release.
 * The host sets the callback through setCallback or an alias, and opens or closes the dialog
 * through setFocusMode or updateDialogVisible.
 */
package app.device

import app.login.ui.CustomTextShow
import app.util.ScaleUtil
import com.smart.aurzen.R
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.math.atan2

/**
 * Holds no per-screen data besides the event callback and the dialog flag, so one instance can be
 * set up by the host and then rendered through Content.
 */
class DeviceControllerUI {

    /**
     * Read at the moment each event fires, not captured at composition, so a callback set after
     * the screen is shown still receives later presses; events sent before any callback is set go
     * to this empty lambda and are dropped.
     */
    private var callback: (String) -> Unit = {}

    /**
     * Compose state rather than a plain Boolean, so a change made from outside composition
     * (setFocusMode) triggers recomposition of SetControllerShowView and adds or removes the
     * dialog.
     */
    private val dialogVisible = mutableStateOf(false)

    @Composable
    fun SetControllerShowView() {
        // The padding comes before verticalScroll, so the 25 and 45 insets stay fixed around the
        // scrolling content instead of scrolling with it.
        Column (modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.zen_111111)).padding(
                top = ScaleUtil.scaleToFloat(25),
                bottom = ScaleUtil.scaleToFloat(45)
            )
            .verticalScroll(rememberScrollState())) {
            SetCtrTitleView()
            Spacer(modifier = Modifier.weight(1f))
            SetCtrMiddleView()
            Spacer(modifier = Modifier.weight(1f))
            SetCtrBottomView()
            // Reading the state here subscribes this composable to it; the Dialog opens its own
            // window, so placing it inside the Column does not change the column's layout.
            if (isDialogVisible()) {
                DeviceFocusDialog()
            }
        }
    }

    @Composable
    fun SetCtrTitleView() {
        // Back arrow at the start, the volume pair in the middle and the power button at the end,
        // with the weighted spacers on either side of the pair taking the leftover width.
        Row (modifier = Modifier
            .fillMaxWidth()
            .height(ScaleUtil.scaleToFloat(50))
            .padding(start = ScaleUtil.scaleToFloat(15), end = ScaleUtil.scaleToFloat(30)),
            verticalAlignment = Alignment.CenterVertically) {
            // Sends DEVICE_ACTIVITY_BACK on a completed click, unlike the pad buttons, which fire
            // on press down.
            Image(
                painter = painterResource(id = R.mipmap.zen_return),
                contentDescription = null,
                modifier = Modifier.wrapContentSize().clickable { callback("DEVICE_ACTIVITY_BACK") },
                contentScale = ContentScale.Crop
            )
            Spacer(modifier = Modifier.weight(1f))
            Row(
                modifier = Modifier
                    .width(ScaleUtil.scaleToFloat(185))
                    .height(ScaleUtil.scaleToFloat(50)),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Start radius 22 and end radius 0 round only the outer (left) side, so this
                // button and the volume-up one read as a single pill split down the middle.
                SetFocusMinisPlusView(
                    normalBackgroundColor = R.color.zen_2c2c2c,
                    pressedBackgroundColor = R.color.zen_646465,
                    width = ScaleUtil.scaleToFloat(92),
                    height = ScaleUtil.scaleToFloat(50),
                    topStartRadius = ScaleUtil.scaleToFloat(22),
                    topEndRadius = 0.dp,
                    iconRes = R.mipmap.zen_ctr_volume_down,
                    clickStr = "DEVICE_CTR_VOLUME_DOWN"
                )
                // Separator between the two volume buttons
                Box(
                    modifier = Modifier
                        .height(ScaleUtil.scaleToFloat(50))
                        .width(ScaleUtil.scaleToFloat(1))
                        .background(colorResource(R.color.zen_2c2c2c)),
                    contentAlignment = Alignment.Center
                ) {
                    // A 36-high dark line centred in a 50-high strip of the button colour, so the
                    // divider stops short of the pill's top and bottom edges.
                    Spacer(
                        modifier = Modifier
                            .height(ScaleUtil.scaleToFloat(36))
                            .width(ScaleUtil.scaleToFloat(1))
                            .background(colorResource(R.color.zen_111111))
                    )
                }
                SetFocusMinisPlusView(
                    normalBackgroundColor = R.color.zen_2c2c2c,
                    pressedBackgroundColor = R.color.zen_646465,
                    width = ScaleUtil.scaleToFloat(92),
                    height = ScaleUtil.scaleToFloat(50),
                    topStartRadius = 0.dp,
                    topEndRadius = ScaleUtil.scaleToFloat(22),
                    iconRes = R.mipmap.zen_ctr_volume_up,
                    clickStr = "DEVICE_CTR_VOLUME_UP"
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            // Width and height 50 with every corner radius 25 make the power button a full circle.
            SetFocusMinisPlusView(
                normalBackgroundColor = R.color.zen_2c2c2c,
                pressedBackgroundColor = R.color.zen_646465,
                width = ScaleUtil.scaleToFloat(50),
                height = ScaleUtil.scaleToFloat(50),
                topStartRadius = ScaleUtil.scaleToFloat(25),
                topEndRadius = ScaleUtil.scaleToFloat(25),
                iconRes = R.mipmap.zen_ctr_power_close,
                clickStr = "DEVICE_CTR_POWER_CLOSE"
            )
        }
    }

    @Composable
    fun SetCtrMiddleView() {
        // -1 means no sector is highlighted; values 0 to 3 index startAngles and pick which arc
        // the Canvas draws with the gradient.
        var angleNo by remember { mutableIntStateOf(-1) }
        val backgroundColor = colorResource(R.color.zen_191919)

        // Angles follow drawArc's convention: 0 degrees points right and angles grow clockwise on
        // screen. Each sector spans start to start+90, so 45 covers the bottom quarter, 135 the
        // left, 225 the top and 315 the right, wrapping through 0.
        val startAngles = listOf(45f, 135f, 225f, 315f)
        // Colours of the radial gradient, ordered from the centre outward, used only for the
        // pressed sector.
        val highlightColors = listOf(
            colorResource(R.color.zen_646465),
            colorResource(R.color.zen_3C3C3D),
            colorResource(R.color.zen_ff2c2c2c),
            colorResource(R.color.zen_1D1D1D)
        )

        Box(modifier = Modifier
            .fillMaxSize()
            .padding(ScaleUtil.scaleToFloat(26)),
            contentAlignment = Alignment.Center) {
            Box(modifier = Modifier
                .size(ScaleUtil.scaleToFloat(300))
                .background(color = colorResource(R.color.zen_191919), shape = CircleShape),
                contentAlignment = Alignment.Center) {
                // The Canvas fills the 300-sized circle, so its size, and with it the centre used
                // for hit-testing, matches the drawn pad.
                Canvas(modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // onPress runs on touch down and suspends until the finger lifts, which
                        // lets it send the direction immediately and keep the highlight for as
                        // long as the press lasts.
                        detectTapGestures(
                            onLongPress = {},
                            onPress = { offset ->
                                val index = pickSector(
                                    Offset(size.width / 2.0f, size.height / 2.0f),
                                    offset,
                                    startAngles
                                )
                                if (index != null) {
                                    // A missed pick keeps the previous angleNo; since it is reset
                                    // to -1 after every release, sendDirection then gets -1 and
                                    // sends nothing.
                                    angleNo = index
                                }
                                sendDirection(angleNo)
                                tryAwaitRelease()
                                angleNo = -1
                            },
                            onTap = {
                                angleNo = -1
                            }
                        )
                    }) {
                    // Every arc uses useCenter = true and a 90-degree sweep, so the four wedges
                    // meet at the centre and together fill the whole circle.
                    val center = size.center
                    val radius = size.minDimension / 2

                    for (i in 0 until 4) {
                        if (angleNo == i) {
                            // Example: a press in the top quarter sets angleNo to 2, so only the
                            // arc starting at 225 degrees is painted with the gradient until
                            // release.
                            drawArc(
                                brush = Brush.radialGradient(highlightColors, center, radius),
                                startAngle = startAngles[i],
                                sweepAngle = 90f,
                                useCenter = true
                            )
                        } else {
                            drawArc(
                                color = backgroundColor,
                                startAngle = startAngles[i],
                                sweepAngle = 90f,
                                useCenter = true
                            )
                        }
                    }
                }

                // These modifiers call align, which exists only in BoxScope, so they must be built
                // inside the enclosing Box's content lambda as done here; the icons have no
                // pointer handlers of their own.
                SetCtrDirectionViews(
                    Modifier.width(ScaleUtil.scaleToFloat(120)).height(ScaleUtil.scaleToFloat(90)).align(Alignment.TopCenter),
                    Modifier.width(ScaleUtil.scaleToFloat(120)).height(ScaleUtil.scaleToFloat(90)).align(Alignment.BottomCenter),
                    Modifier.width(ScaleUtil.scaleToFloat(90)).height(ScaleUtil.scaleToFloat(120)).align(Alignment.CenterStart),
                    Modifier.width(ScaleUtil.scaleToFloat(90)).height(ScaleUtil.scaleToFloat(120)).align(Alignment.CenterEnd)
                )
                // Drawn after the Canvas and icons, so the OK circle sits on top at the pad's
                // centre.
                SetFocusStateCircle(R.color.zen_2c2c2c, R.color.zen_646465)
            }
        }
    }

    /**
     * Receives ready-made modifiers because alignment has to be set by the caller's BoxScope; this
     * function only pairs each modifier with its arrow icon.
     */
    @Composable
    fun SetCtrDirectionViews(modifier: Modifier, modifierDown: Modifier, modifierLeft: Modifier, modifierRight: Modifier) {
        SetCtrDirectionView(modifier, R.mipmap.zen_ctr_direction_up)
        SetCtrDirectionView(modifierDown, R.mipmap.zen_ctr_direction_down)
        SetCtrDirectionView(modifierLeft, R.mipmap.zen_ctr_direction_left)
        SetCtrDirectionView(modifierRight, R.mipmap.zen_ctr_direction_right)
    }

    @Composable
    fun SetCtrDirectionView(modifier: Modifier, resId: Int) {
        // The Box keeps the given size and centres the icon, so the icon's own size does not
        // change where the arrow appears.
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(id = resId),
                contentDescription = null,
                modifier = Modifier.wrapContentSize(),
                contentScale = ContentScale.FillHeight
            )
        }
    }

    @Composable
    fun SetCtrBottomView() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(100))
                .padding(0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly

        ) {
            // The middle back button is 100 across against 60 for its neighbours; equal radii of
            // half the width turn all three into circles.
            SetFocusMinisPlusView(
                normalBackgroundColor = R.color.zen_2c2c2c,
                pressedBackgroundColor = R.color.zen_646465,
                width = ScaleUtil.scaleToFloat(60),
                height = ScaleUtil.scaleToFloat(60),
                topStartRadius = ScaleUtil.scaleToFloat(30),
                topEndRadius = ScaleUtil.scaleToFloat(30),
                iconRes = R.mipmap.zen_ctr_focus,
                clickStr = "DEVICE_CTR_FOCUS_ICON"
            )
            // A long press on this button also sends DEVICE_CTR_HOME, after the DEVICE_CTR_BACK
            // already sent on press down.
            SetFocusMinisPlusView(
                normalBackgroundColor = R.color.zen_2c2c2c,
                pressedBackgroundColor = R.color.zen_646465,
                width = ScaleUtil.scaleToFloat(100),
                height = ScaleUtil.scaleToFloat(100),
                topStartRadius = ScaleUtil.scaleToFloat(50),
                topEndRadius = ScaleUtil.scaleToFloat(50),
                iconRes = R.mipmap.zen_ctr_back,
                clickStr = "DEVICE_CTR_BACK"
            )
            // Shows the home icon but sends DEVICE_CTR_MENU.
            SetFocusMinisPlusView(
                normalBackgroundColor = R.color.zen_2c2c2c,
                pressedBackgroundColor = R.color.zen_646465,
                width = ScaleUtil.scaleToFloat(60),
                height = ScaleUtil.scaleToFloat(60),
                topStartRadius = ScaleUtil.scaleToFloat(30),
                topEndRadius = ScaleUtil.scaleToFloat(30),
                iconRes = R.mipmap.zen_ctr_home,
                clickStr = "DEVICE_CTR_MENU"
            )
        }
    }

    @Composable
    fun SetFocusStateCircle(normalColor: Int, pressedColor: Int) {
        // Holds a colour resource id rather than a Color, so colorResource resolves it again at
        // each recomposition.
        var circleColor by remember { mutableIntStateOf(R.color.zen_2c2c2c) }
        Box(
            modifier = Modifier
                .size(ScaleUtil.scaleToFloat(100))
                .background(color = colorResource(circleColor), shape = CircleShape)
                .pointerInput(Unit) {
                    // DEVICE_CTR_OK is sent on touch down, before any release or long press, and
                    // the tint returns to normalColor once the finger lifts.
                    detectTapGestures(
                        onLongPress = {
                            circleColor = pressedColor
                        },
                        onPress = {
                            callback("DEVICE_CTR_OK")
                            circleColor = pressedColor
                            tryAwaitRelease()
                            circleColor = normalColor
                        },
                        onTap = {
                            circleColor = normalColor
                        }
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            CustomTextShow(stringResource(id = R.string.zen_ctr_ok), Color.Red, ScaleUtil.scaleToLong(24), 1)
        }
    }

    /**
     * Shared button with one rounded edge per side: RoundedCornerShape takes corners in the order
     * topStart, topEnd, bottomEnd, bottomStart, so the start side gets topStartRadius on both
     * corners and the end side gets topEndRadius on both.
     */
    @Composable
    fun SetFocusMinisPlusView(normalBackgroundColor: Int,
                              pressedBackgroundColor: Int,
                              width: Dp,
                              height: Dp,
                              topStartRadius: Dp,
                              topEndRadius: Dp,
                              iconRes: Int,
                              clickStr: String
    ) {

        // Remembered only once, so a later change to normalBackgroundColor is not shown until the
        // next press sets the colour again.
        var backgroundColor by remember { mutableIntStateOf(normalBackgroundColor) }

        // pointerInput keyed on Unit keeps the first gesture block for the life of this
        // composable, so clickStr and the colours it uses are the values from the first
        // composition.
        Box(
            modifier = Modifier
                .width(width)
                .height(height)
                .background(
                    color = colorResource(backgroundColor),
                    shape = RoundedCornerShape(
                        topStartRadius,
                        topEndRadius,
                        topEndRadius,
                        topStartRadius
                    )
                )
                .pointerInput(Unit) { detectTapGestures(
                    onLongPress = {
                        when (clickStr) {
                            "DEVICE_CTR_FOCUS_PLUS" -> callback("DEVICE_CTR_FOCUS_PLUS_PRESS")
                            "DEVICE_CTR_BACK" -> callback("DEVICE_CTR_HOME")
                            "DEVICE_CTR_FOCUS_MINUS" -> callback("DEVICE_CTR_FOCUS_MINUS_PRESS")
                        }
                        backgroundColor = pressedBackgroundColor
                    },
                    onPress = {
                        callback(clickStr)
                        backgroundColor = pressedBackgroundColor
                        tryAwaitRelease()
                        backgroundColor = normalBackgroundColor
                        if ("DEVICE_CTR_FOCUS_PLUS" == clickStr || "DEVICE_CTR_FOCUS_MINUS" == clickStr) {
                            // For the two focus buttons, every press that reaches this point ends
                            // with DEVICE_CTR_FOCUS_CANCEL_PRESS, whichever way the gesture ended.
                            if (tryAwaitRelease()) {
                                callback("DEVICE_CTR_FOCUS_CANCEL_PRESS")
                            } else {
                                callback("DEVICE_CTR_FOCUS_CANCEL_PRESS")
                            }
                        }
                    },
                    onTap = {
                        backgroundColor = normalBackgroundColor
                        if ("DEVICE_CTR_FOCUS_PLUS" == clickStr || "DEVICE_CTR_FOCUS_MINUS" == clickStr) {
                            // Example: a short tap on focus plus sends DEVICE_CTR_FOCUS_PLUS on
                            // press; a long press also sends DEVICE_CTR_FOCUS_PLUS_PRESS while it
                            // is held.
                            callback("DEVICE_CTR_FOCUS_CANCEL_PRESS")
                        }
                    })
                },
            contentAlignment = Alignment.Center
        ) {
            // FillHeight scales the icon to the box height, keeping its aspect ratio.
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.wrapContentSize(),
                contentScale = ContentScale.FillHeight
            )
        }
    }


    /**
     * The minus and plus pair shown inside the focus dialog; the weighted spacers at both ends
     * centre the pair with a gap of 6 between them.
     */
    @Composable
    fun SetFocusMinusPlusView() {
        // offset moves the row down 40 only when drawn, without changing the space the layout
        // gives it.
        Row(modifier = Modifier
            .fillMaxWidth()
            .height(ScaleUtil.scaleToFloat(55))
            .offset(y = ScaleUtil.scaleToFloat(40)),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically) {
            Spacer(modifier = Modifier.weight(1f))
            // Start radius 20 on minus and end radius 20 on plus round only the pair's outer
            // corners.
            SetFocusMinisPlusView(
                normalBackgroundColor = R.color.zen_white,
                pressedBackgroundColor = R.color.zen_646465,
                width = ScaleUtil.scaleToFloat(112),
                height = ScaleUtil.scaleToFloat(55),
                topStartRadius = ScaleUtil.scaleToFloat(20),
                topEndRadius = 0.dp,
                iconRes = R.mipmap.zen_ctr_focus_minus,
                clickStr = "DEVICE_CTR_FOCUS_MINUS"
            )
            Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(6)))
            SetFocusMinisPlusView(
                normalBackgroundColor = R.color.zen_white,
                pressedBackgroundColor = R.color.zen_646465,
                width = ScaleUtil.scaleToFloat(112),
                height = ScaleUtil.scaleToFloat(55),
                topStartRadius = 0.dp,
                topEndRadius = ScaleUtil.scaleToFloat(20),
                iconRes = R.mipmap.zen_ctr_focus_plus,
                clickStr = "DEVICE_CTR_FOCUS_PLUS"
            )
            Spacer(modifier = Modifier.weight(1f))
        }
    }

    /**
     * There is a single callback slot, so each call through this method or an alias replaces the
     * previous receiver, and the last one set gets every event.
     */
    fun setCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    // The names the remote screens use for the calls here.
    fun setOnActionListener(callback: (String) -> Unit) = setCallback(callback)

    /**
     * Same as setOnActionListener, under a second name.
     */
    fun setBackCall(callback: (String) -> Unit) = setCallback(callback)

    /**
     * Entry point for the host; it draws the whole controller screen.
     */
    @Composable
    fun Content() = SetControllerShowView()

    /** Opens (true) or closes the focus sheet. */
    fun setFocusMode(show: Boolean) = updateDialogVisible(show)

    // Returns the index of the 90-degree sector (starting at each angle) that contains the touch point
    private fun pickSector(
        center: Offset,
        touch: Offset,
        angles: List<Float>
    ): Int? {
        // Screen y grows downward, so atan2 yields clockwise angles in -180 to 180, matching
        // drawArc. Example: a touch straight above the centre gives atan2(-r, 0) = -90 degrees.
        val touchAngle = Math.toDegrees(atan2((touch.y - center.y).toDouble(), (touch.x - center.x).toDouble()))
        // Shifts into 0 to 360: -90 becomes 270, which falls in the 225 sector (index 2, up).
        val angle = (touchAngle + 360) % 360

        // Sectors are tested in list order with inclusive bounds, so a point exactly on a shared
        // edge, such as 135 degrees, goes to the earlier index (0 here).
        for (index in angles.indices) {
            val start = angles[index]
            // For 315 this gives 45, smaller than start, which sends that sector to the
            // wrap-around test below.
            val end = (angles[index] + 90) % 360
            if (start < end) {
                if (start <= angle && angle <= end) return index
            } else {
                // Covers a sector that crosses 0 degrees: 315 to 360 together with 0 to 45, so a
                // touch at 10 degrees returns index 3 (right).
                if (start <= angle && angle <= 360.0 || 0.0 <= angle && angle <= end) return index
            }
        }
        // With the four starts here spanning the full circle, every angle matches a sector before
        // this point is reached.
        return null
    }

    /**
     * Indices follow startAngles: 0 is the bottom quarter, 1 the left, 2 the top and 3 the right;
     * any other value, including -1, sends nothing.
     */
    private fun sendDirection(index: Int) {
        when (index) {
            0 -> callback("DEVICE_CTR_DIRECTION_DOWN")
            1 -> callback("DEVICE_CTR_DIRECTION_LEFT")
            2 -> callback("DEVICE_CTR_DIRECTION_UP")
            3 -> callback("DEVICE_CTR_DIRECTION_RIGHT")
        }
    }

    @Composable
    fun DeviceFocusDialog() {
        // Back press, a tap outside, the top spacer and the close header all clear dialogVisible,
        // which removes the Dialog on the next recomposition.
        Dialog(
            onDismissRequest = { dialogVisible.value = false },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
        ) {

            // usePlatformDefaultWidth = false lets this column span the full window, so the sheet
            // below can sit at the bottom edge.
            Column (modifier = Modifier.fillMaxSize()) {

                // Takes all height above the 235-high sheet, and a tap on that empty area closes
                // the dialog.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .clickable { dialogVisible.value = false }
                )

                // Only the top corners are rounded, giving a bottom sheet with a flat lower edge.
                Column (modifier = Modifier
                    .fillMaxWidth()
                    .height(ScaleUtil.scaleToFloat(235))
                    .background(
                        colorResource(R.color.zen_2c2c2c),
                        RoundedCornerShape(
                            topStart = ScaleUtil.scaleToFloat(15),
                            topEnd = ScaleUtil.scaleToFloat(15)
                        )
                    )) {

                    // The whole 40-high strip closes the dialog, not just the icon; indication =
                    // null turns off the press ripple.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(ScaleUtil.scaleToFloat(40))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { dialogVisible.value = false }
                            .padding(end = ScaleUtil.scaleToFloat(15)),
                        contentAlignment = Alignment.BottomEnd
                    ) {
                        Image(
                            painter = painterResource(id = R.mipmap.zen_device_clear),
                            contentDescription = null,
                            modifier = Modifier.size(ScaleUtil.scaleToFloat(25)),
                            contentScale = ContentScale.FillWidth
                        )
                    }

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(start = ScaleUtil.scaleToFloat(10), end = ScaleUtil.scaleToFloat(10)),
                        contentAlignment = Alignment.Center) {
                        // Shows the focus prompt text in white; the 10 side padding keeps it clear
                        // of the sheet edges.
                        CustomTextShow(stringResource(id = R.string.zen_ctr_focus), colorResource(R.color.zen_white), ScaleUtil.scaleToLong(18), 2)
                    }

                    // Its buttons send the focus plus, minus and cancel events through the same
                    // callback as the main screen.
                    SetFocusMinusPlusView()
                }
            }
        }
    }

    /**
     * Safe to call from outside composition; dialogVisible is Compose state, so the screen
     * recomposes and the dialog appears or disappears.
     */
    fun updateDialogVisible(isVisible:Boolean) {
        dialogVisible.value = isVisible
    }

    /**
     * When called during composition, the read also makes that composable recompose whenever the
     * flag changes.
     */
    fun isDialogVisible():Boolean{
        return dialogVisible.value
    }

}
