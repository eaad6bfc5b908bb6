/*
 * Wraps CustomLocalImageView and swaps each caller's width and height into its height-first order.
 * The last Dp goes to its fourth parameter under each wrapper's own name.
 */
package app.login.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// The screens reach the image composables of CustomImageTextShow.kt under these names. They all
// pass width before height, while CustomLocalImageView takes height first.

/**
 * [CustomLocalImageView]. Screens name the image drawableId or resId, and the last size imgPadding
 * or corners, so each later name defaults to the one before it.
 */
@Composable
fun showLocalImage(
    resId: Int = 0, width: Dp, height: Dp, corners: Dp = 0.dp,
    drawableId: Int = resId, imgPadding: Dp = corners
) {
    // Only drawableId and imgPadding reach the image, so passing just resId and corners works
    // through the defaults. For example, resId=5 and corners=8.dp give drawableId 5 and imgPadding
    // 8.dp.
    CustomLocalImageView(drawableId, height, width, imgPadding)
}

@Composable
fun RoundImage(resId: Int, width: Dp, height: Dp, radius: Dp) {
    CustomLocalImageView(resId, height, width, radius)
}

@Composable
fun AppImage(resId: Int, width: Dp, height: Dp, radius: Dp) {
    CustomLocalImageView(resId, height, width, radius)
}

@Composable
fun LocalImageView(resId: Int, width: Dp, height: Dp, radius: Dp) {
    CustomLocalImageView(resId, height, width, radius)
}

@Composable
fun ImageIcon(resId: Int, width: Dp, height: Dp, radius: Dp) {
    CustomLocalImageView(resId, height, width, radius)
}

/** A local image that calls [onClick] when tapped. */
@Composable
fun ImageButton(onClick: () -> Unit, resId: Int, width: Dp, height: Dp, radius: Dp) {
    // The clickable sits on the wrapping Box, so the tap area matches the image's bounds.
    Box(modifier = Modifier.clickable { onClick() }) {
        CustomLocalImageView(resId, height, width, radius)
    }
}
