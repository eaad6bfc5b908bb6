/*
 * Builds two Compose title bars. Each is a fixed-height row with a back icon on the left, a
 * weighted title box filling the middle, and caller-defined content on the right. Every size is
 * multiplied by MainApplication.density, so the bars scale with that app-wide factor as well as
 * with dp. Icons and text are drawn through showLocalImage and showNoPaddingText, and taps are
 * passed back to the caller through lambdas.
 */
package app.login.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R

// Title bar with a back button, a title and an optional close button on the right
@Composable
fun setTitleView(title: String, showClose: Boolean = false, closeClick: () -> Unit = {}, onClick: () -> Unit) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .height(50.dp * MainApplication.density)
        .padding(start = 5.dp * MainApplication.density), verticalAlignment = Alignment.CenterVertically) {
        // The tap area is 55 wide around a 50-wide icon. The title box's 55 end padding matches
        // this width. With indication = null the tap shows no ripple, and remember keeps one
        // interaction source across recompositions.
        Box(modifier = Modifier
            .width(55.dp * MainApplication.density)
            .height(50.dp * MainApplication.density)
            .align(Alignment.CenterVertically)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                onClick.invoke()
            }) {
            showLocalImage(R.mipmap.zen_return, 50.dp * MainApplication.density, 50.dp * MainApplication.density, 0.dp)
        }
        // Without the close button, the right padding balances the back button so the title stays centered
        Box(Modifier
            .height(50.dp * MainApplication.density)
            .weight(1f)
            .padding(end = if (!showClose) 55.dp * MainApplication.density else 0.dp * MainApplication.density,
                bottom = 3.dp * MainApplication.density), contentAlignment = Alignment.Center) {
            // A long title may wrap to a second line inside the 50-high box.
            showNoPaddingText(title, Color.Black, 18.sp, lines = 2)
        }
        // With the close button, the right side takes 18 + 20 + 17 = 55 units when the icon fills
        // its 20 size. That matches the back button's width, so the title stays centered in this
        // case too.
        if (showClose) {
            Spacer(Modifier.width(18.dp * MainApplication.density))
            Box(modifier = Modifier
                .wrapContentHeight()
                .wrapContentWidth()
                .clickable {
                    closeClick.invoke()
                }) {
                showLocalImage(R.mipmap.zen_close_web, 20.dp * MainApplication.density, 20.dp * MainApplication.density, 0.dp)
            }
            Spacer(Modifier.width(17.dp * MainApplication.density))
        }
    }
}

// Title bar with a back button, a title and a text action on the right. A true saveEnable grays
// the action out: the caller passes it while there is nothing new to save.
@Composable
fun setTitleViewWithSave(text: String, saveText: String, saveEnable: Boolean, cancel: () -> Unit,
                         saveClick: () -> Unit) {
    // The 23 end padding has no matching start space on the title. The title therefore centers
    // between the back icon and the save text, whatever their widths.
    Row(modifier = Modifier
        .fillMaxWidth()
        .height(50.dp * MainApplication.density)
        .padding(start = 5.dp * MainApplication.density, end = 23.dp * MainApplication.density), verticalAlignment = Alignment.CenterVertically) {
        // This box wraps the icon, so the tap area is the icon's own size rather than a wider box.
        Box(modifier = Modifier
            .wrapContentHeight()
            .wrapContentWidth()
            .clickable {
                cancel.invoke()
            }) {
            showLocalImage(R.mipmap.zen_return, 50.dp * MainApplication.density, 50.dp * MainApplication.density, 0.dp)
        }
        Box(Modifier.height(50.dp * MainApplication.density).weight(1f).padding(bottom = 3.dp * MainApplication.density),
            contentAlignment = Alignment.Center) {
            // Only one line is allowed here, so a long title is cut rather than wrapped.
            showNoPaddingText(text, Color.Black, 18.sp, lines = 1)
        }
        Box(modifier = Modifier
            .height(50.dp * MainApplication.density)
            .wrapContentWidth()
            .padding(bottom = 3.dp * MainApplication.density)
            .pointerInput(saveEnable) {
                // Keeps taking the pointer events, before the click sees them, for as long as the
                // action is grayed out; a change of saveEnable restarts this block.
                awaitPointerEventScope {
                    // The loop tests the saveEnable value captured when the block started. When
                    // that value is false the loop ends at once, and events reach the clickable
                    // below.
                    while (saveEnable) {
                        awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() }
                    }
                }
            }
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { saveClick.invoke() },
            contentAlignment = Alignment.Center) {
            // The gray color marks the blocked state, and the theme color marks the state where
            // taps reach saveClick.
            showNoPaddingText(saveText, if (saveEnable) colorResource(R.color.zen_bdbdbd) else colorResource(R.color.zen_theme), 16.sp, lines = 1)
        }
    }
}
