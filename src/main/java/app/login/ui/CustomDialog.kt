/*
 * Builds the app's Compose dialogs: a shared shell that opens a platform Dialog only while its
 * visible flag is true and dims the window behind it, two cancel/confirm alert layouts placed
 * inside that shell, and a spinning loading indicator. In the alert layouts, the cancel button, a
 * back press and an outside tap all call onDismiss, and the confirm button calls onConfirm.
 * Neither layout hides itself, so the caller must set visible to false inside those callbacks. The
 * loading path is different: DialogProgressIndicator keeps its own visibility state and shows
 * CustomDialogCircular, which places RotatingImage above a label.
 */
package app.login.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

import com.smart.aurzen.R
import app.util.ScaleUtil

/**
 * Fixed-size alert of 280 by 140. The heights add up: a 90 message area, a 1 gap and a 49 button
 * row give 140. The dividers are Spacers with no background, so the line you see is the Column's
 * zen_111111 background showing through each 1-wide gap between zen_191919 areas.
 */
@Composable
fun CustomAlertDialog(
    visible: Boolean,
    message: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // The back press, an outside tap and the cancel button all end in the same onDismiss, so the
    // caller cannot tell them apart.
    CustomDialog(
        visible = visible,
        onDismiss = onDismiss
    ) {
        // message dialog
        Column(
            modifier = Modifier
                .width(ScaleUtil.dp(280))
                .height(ScaleUtil.dp(140))
                .clip(RoundedCornerShape(ScaleUtil.dp(10)))
                .background(colorResource(R.color.zen_111111))
        ) {

            // container message
            Box(
                modifier = Modifier
                    .width(ScaleUtil.dp(280))
                    .height(ScaleUtil.dp(90))
                    .background(colorResource(R.color.zen_191919))
                ,
                contentAlignment = Alignment.Center
            ) {
                // Only the bottom has 6 of padding and the parent centers this box, so the text
                // sits 3 units above the true vertical center of the 90-high area.
                Box(
                    modifier = Modifier
                        .padding(
                            start = ScaleUtil.dp(6),
                            end = ScaleUtil.dp(6),
                            bottom = ScaleUtil.dp(6),
                        )
                ) {
                    // The message area has a fixed height and never grows, so maxLines = 2 caps
                    // the message at two lines.
                    AppText(
                        text = message,
                        color = colorResource(R.color.zen_white),
                        fontSize = ScaleUtil.sp(16),
                        maxLines = 2,
                    )
                }
            }

            // Horizontal divider
            Spacer(modifier = Modifier.height(ScaleUtil.dp(1)))

            // two bottom buttons
            // cancel , confirm
            Row(
                modifier = Modifier
                    .width(ScaleUtil.dp(280))
                    .height(ScaleUtil.dp(49))
                    .weight(1f)
            ) {
                // 取消按钮
                Box(
                    modifier = Modifier
                        .height(ScaleUtil.dp(49))
                        .weight(1f)
                        .background(colorResource(R.color.zen_191919)),
                    contentAlignment = Alignment.Center
                ){
                    // The button row's width is split across both halves and the 1-wide gap, so
                    // the halves are (280 - 1) / 2 = 139.5 wide each.
                    CustomDialogOnDismissButton(text = stringResource(R.string.zen_cancel), onDismiss = onDismiss)
                }

                //  Vertical divider
                Spacer(modifier = Modifier.width(ScaleUtil.dp(1)))

                // 确定按钮
                Box(
                    modifier = Modifier
                        .height(ScaleUtil.dp(49))
                        .weight(1f)
                        .background(colorResource(R.color.zen_191919)),
                    contentAlignment = Alignment.Center
                ){
                    // Confirm only calls onConfirm and does not close anything; the dialog stays
                    // up until the caller passes visible = false.
                    CustomDialogOnConfirmButton(text = stringResource(R.string.zen_confirm), onConfirm = onConfirm)
                }
            }
        }
    }
}

// custom Alert Dialog that can wrap content size range 1 - two lines
// design with three parts vertically
@Composable
fun CustomAlertWrapDialog(
    visible: Boolean,
    title: String,
    message: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // No fixed height here; the column wraps its content. The height is 24 + title + 10 +
    // max(message, 86) + 10 + 1 + 50. For example, with a short message the height is 181 plus the
    // title's height.
    CustomDialog(
        visible = visible,
        onDismiss = onDismiss
    ) {
        // message dialog
        Column(
            modifier = Modifier
                .width(ScaleUtil.dp(280))
                .clip(RoundedCornerShape(ScaleUtil.dp(10)))
                .background(colorResource(R.color.zen_191919))
        ) {

            // container message
            Column(
                modifier = Modifier
                    .fillMaxWidth()
            ){
                // Top margin. The title below is centered and cut with an ellipsis after two
                // lines.
                Spacer(modifier = Modifier.height(ScaleUtil.dp(24)))
                // title
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = ScaleUtil.dp(20),
                            end = ScaleUtil.dp(20)
                        ),
                    text = title,
                    style = TextStyle(
                        color = colorResource(R.color.zen_white),
                        fontSize = ScaleUtil.sp(15)
                    ),
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                )
                // Gap between the title and the message row.
                Spacer(modifier = Modifier.height(ScaleUtil.dp(10)))
                //  content
                Row(
                    modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = ScaleUtil.dp(86)),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // No maxLines is set, so a long message makes the dialog taller. The ellipsis
                    // only takes effect once the window limits the height. A short message is
                    // centered vertically in the row's 86 minimum height.
                    Text(
                        modifier = Modifier
                            .padding(start = ScaleUtil.dp(20), end = ScaleUtil.dp(20)),
                        text = message,
                        style = TextStyle(
                            color = colorResource(R.color.zen_white),
                            fontSize = ScaleUtil.sp(14)
                        ),
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Left,
                    )
                }
                // Bottom margin above the horizontal divider. Unlike CustomAlertDialog, the
                // dividers here paint their own zen_111111 background.
                Spacer(modifier = Modifier.height(ScaleUtil.dp(10)))
            }

            // Horizontal divider
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ScaleUtil.dp(1))
                    .background(colorResource(R.color.zen_111111))
            )

            // two bottom buttons
            // cancel , confirm
            Row(
                modifier = Modifier.width(ScaleUtil.dp(280)).height(ScaleUtil.dp(50))
            ) {
                // 取消按钮
                Box(
                    modifier = Modifier
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ){
                    // Each half takes an equal weight of the 280 width minus the 1-wide divider,
                    // so each half is 139.5 wide.
                    CustomDialogOnDismissButton(text = stringResource(R.string.zen_cancel), onDismiss = onDismiss)
                }

                //  Vertical divider
                Spacer(
                    modifier = Modifier
                        .height(ScaleUtil.dp(40))
                        .width(ScaleUtil.dp(1))
                        .background(colorResource(R.color.zen_111111))
                )

                // 确定按钮
                Box(
                    modifier = Modifier
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ){
                    // The vertical divider before this box is 40 high in a 50-high row. Row aligns
                    // children to the top by default, so the divider touches the top edge and
                    // leaves a 10 gap below it.
                    CustomDialogOnConfirmButton(text = stringResource(R.string.zen_confirm), onConfirm = onConfirm)
                }
            }
        }
    }
}


/**
 * Shared shell for the alerts. When visible is false, the Dialog leaves composition and its window
 * closes. A back press calls onDismiss, and so does a tap outside, which DialogProperties allows
 * by default.
 */
@Composable
fun CustomDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit
) {
    // Dialog base
    if (visible) {
        // Inside the content, the parent of LocalView.current is cast to DialogWindowProvider to
        // reach the dialog window and set its dim amount to 0.5. This runs on every recomposition
        // of the content. The cast throws if the content is not hosted in a dialog window.
        Dialog(
            // Input Handling
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true
            ),
        ) {

            // content container
            // background Dim Window
            (LocalView.current.parent as DialogWindowProvider).window.setDimAmount(0.5f)

            // dialog content
            content()
        }
    }
}

/**
 * Full-size box that centers a 110 by 110 card on the screen.
 */
@Composable
fun CustomDialogCircular() {
    // dialog progress indicator
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Arrangement.Center splits the card's leftover height evenly above and below the stack of
        // 14 + 52 image + 13 + label.
        Column(
            modifier = Modifier
                .size(ScaleUtil.dp(110))
                .clip(RoundedCornerShape(ScaleUtil.dp(10)))
                .background(colorResource(R.color.zen_2c2c2c)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top spacing above the spinner.
            Spacer(modifier = Modifier.height(ScaleUtil.dp(14)))
            // rotating image
            RotatingImage()
            // Gap between the spinner and the label.
            Spacer(modifier = Modifier.height(ScaleUtil.dp(13)))
            // The label comes from the zen_loading string resource.
            AppText(
                text = stringResource(R.string.zen_loading),
                color = colorResource(R.color.zen_white),
                fontSize = ScaleUtil.sp(12)
            )
        }
    }
}

/**
 * form and action buttons
 * text - button text
 * onConfirm - action for confirming the dialog
 */
@Composable
fun CustomDialogOnConfirmButton(text: String, onConfirm: () -> Unit) {
    // generic confirm button for dialogs
    Button(
        onClick = onConfirm,
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent
        ),
        content = {
            AppText(
                text = text,
                color = colorResource(R.color.zen_theme),
                fontSize = ScaleUtil.sp(16),
                maxLines = 1
            )
        }
    )
}

/**
 * form and action buttons
 * text - button text
 * onDismiss - action for dismissing the dialog
 */
@Composable
fun CustomDialogOnDismissButton(text: String, onDismiss: () -> Unit) {
    // generic cancel button for dialogs
    Button(
        onClick = onDismiss,
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent
        ),
        content = {
            AppText(
                text = text,
                color = colorResource(R.color.zen_theme),
                fontSize = ScaleUtil.sp(16),
                maxLines = 1
            )
        }
    )
}

/**
 * Loading dialog that owns its own visibility. Outside taps are ignored, so only a back press
 * reaches onDismissRequest. After that, the dialog stays hidden for as long as this composable
 * stays in composition.
 */
@Composable
fun DialogProgressIndicator(onDismiss: () -> Unit){
    // remember keeps the flag across recompositions. If the composable leaves composition and
    // comes back, the flag starts again at true.
    var visible by remember {
        // Starts shown as soon as the composable enters composition.
        mutableStateOf(true)
    }
    // Once visible is false, no Dialog is composed, and nothing in this composable sets the flag
    // back to true.
    if (visible) {
        // The caller's onDismiss runs first, and then the local flag hides the dialog.
        Dialog(
            onDismissRequest = {
                // close dialog
                onDismiss()
                visible = false
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = false
            )
        ) {
            // The card fills the dialog window and centers itself.
            CustomDialogCircular()
        }
    }
}

/**
 * Spins a 52-sized loading image about its center. The angle rises linearly from 0 to 360 every
 * 1000 ms, so at 250 ms it is 90 degrees.
 */
@Composable
fun RotatingImage() {
    // The label only names the transition for tooling.
    val infiniteTransition = rememberInfiniteTransition("RotatingImage")
    // RepeatMode.Restart jumps from 360 back to 0, which is the same orientation, so the spin
    // shows no visible jump.
    val rotationAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "loading"
    )
    // rotate center
    Image(
        painter = painterResource(R.mipmap.zen_loading),
        contentDescription = "Loading",
        modifier = Modifier
            .size(ScaleUtil.dp(52))
            .rotate(rotationAngle)
    )
}
