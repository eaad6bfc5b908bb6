/*
 * Wraps CustomNoPaddingText and the padded text composables under the names the screens use,
 * passing arguments through unchanged. Nullable parameters that are left out are passed on as
 * null, and the fixed ones are filled in by the wrapper.
 */
package app.login.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

// The screens reach the text composables of CustomImageTextShow.kt under these names.

/**
 * [CustomNoPaddingText]. Screens name the same arguments differently (text or content, fontColor
 * or color, maxLines, maxLine or lines), so each later name defaults to the one before it.
 */
@Composable
fun showNoPaddingText(
    text: String = "",
    fontColor: Color = Color.Unspecified,
    fontSize: TextUnit,
    maxLines: Int? = null,
    alpha: Float? = null,
    textAlign: TextAlign? = null,
    fontWeight: FontWeight? = null,
    content: String = text,
    color: Color = fontColor,
    maxLine: Int? = maxLines,
    lines: Int? = maxLine
) {
    CustomNoPaddingText(content, color, fontSize, lines, alpha, textAlign = textAlign, fontWeight = fontWeight)
}

/**
 * Padding is passed in start, end, up, down order.
 */
@Composable
fun showPaddingText(
    show: String, textColor: Color,
    fontSize: TextUnit, maxLines: Int, start: Dp, end: Dp, up: Dp, down: Dp
) {
    CustomPaddingText(show, textColor, fontSize, maxLines, start, end, up, down)
}

/** One line across the full width, aligned by [textAlign]. */
@Composable
fun showPaddingText(show: String, textColor: Color, fontSize: TextUnit, textAlign: TextAlign) {
    // Passes one line, zero padding on every side and the given alignment.
    CustomPaddingTextAlignText(show, textColor, fontSize, 1, 0.dp, 0.dp, 0.dp, 0.dp, textAlign)
}

@Composable
fun BaseText(text: String, color: Color, fontSize: TextUnit, maxLines: Int) {
    CustomNoPaddingText(text, color, fontSize, maxLines)
}

@Composable
fun CustomTextShow(text: String, color: Color, fontSize: TextUnit, maxLines: Int) {
    CustomNoPaddingText(text, color, fontSize, maxLines)
}

/**
 * maxLines and textAlign default to null and are passed on as null.
 */
@Composable
fun AppText(text: String, color: Color, fontSize: TextUnit, maxLines: Int? = null, textAlign: TextAlign? = null) {
    CustomNoPaddingText(text, color, fontSize, maxLines, textAlign = textAlign)
}

@Composable
fun AdaptiveText(text: String, color: Color, fontSize: TextUnit, maxLines: Int, textAlign: TextAlign? = null) {
    CustomNoPaddingText(text, color, fontSize, maxLines, textAlign = textAlign)
}

@Composable
fun CommonText(text: String, color: Color, fontSize: TextUnit, maxLines: Int) {
    CustomNoPaddingText(text, color, fontSize, maxLines)
}

/**
 * This overload is chosen by a TextAlign last argument, and it passes no maxLines.
 */
@Composable
fun CommonText(text: String, color: Color, fontSize: TextUnit, textAlign: TextAlign) {
    CustomNoPaddingText(text, color, fontSize, textAlign = textAlign)
}
