/*
 * Compose helpers that draw cropped images and clipped text. Local images fill a fixed box and are
 * clipped to rounded corners. Network images first draw a resource placeholder centred in a box;
 * when a URL is present, a Coil-loaded image of the same box size is stacked over it. The text
 * helpers wrap Material Text with clipping overflow and no soft wrap, and differ only in how
 * padding, width, alignment, alpha and weight are supplied. CustomImageTextShow delegates to the
 * no-padding variant.
 */
package app.login.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R

/**
 * Crop scales the image to cover the whole width by height box, and clip then rounds its corners
 * with radius.
 */
@Composable
fun CustomLocalImageView(
    resId: Int, height: Dp,
    width: Dp, radius: Dp
) {
    Image(
        painter = painterResource(id = resId),
        contentDescription = null,
        modifier = Modifier
            .width(width)
            .height(height)
            .clip(RoundedCornerShape(radius)),
        contentScale = ContentScale.Crop
    )
}

@Composable
fun CustomNetImageView(
    url: String?, width: Int, height: Int,
    resId: Int, imgH: Dp, imgW: Dp, radius: Dp
) {
    // 外层容器
    val modifierRow: Modifier = if (imgW == 0.dp) {
        // An imgW of 0.dp means "stretch to the parent's width" rather than a zero-width box.
        Modifier.fillMaxWidth().height(imgH)
    } else {
        Modifier.width(imgW).height(imgH)
    }
    // The placeholder size depends on the box height, with a threshold of 100 times density, in
    // dp. With density 2, a 250.dp box gets a 196 by 40 dp placeholder, while a 150.dp box gets an
    // 80 by 20 dp one.
    val sizeLocal = if (imgH > (100 * MainApplication.AppState.density).dp) {
        Modifier.width((98 * MainApplication.AppState.density).dp)
            .height((20 * MainApplication.AppState.density).dp)
    } else {
        Modifier.width((40 * MainApplication.AppState.density).dp)
            .height((10 * MainApplication.AppState.density).dp)
    }
    // Children are centred and drawn in order, so the network image and its background sit on top
    // of the placeholder.
    Box(modifier = modifierRow, contentAlignment = Alignment.Center) {
        Image(
            painter = painterResource(resId),
            contentDescription = null,
            modifier = sizeLocal,
            contentScale = ContentScale.Fit
        )
        // A null or empty url skips loading, so only the placeholder shows.
        if (!url.isNullOrEmpty()) {
            // The width and height are pixel values given to Coil, so it decodes at that size
            // instead of at the source's full resolution.
            val painterUrl = rememberAsyncImagePainter(
                ImageRequest.Builder(LocalContext.current).data(url)
                    .size(width, height)        // 核心：告诉加载器期望尺寸
                    .build()
            )
            // The background colour depends on the layout mode: full-width boxes use zen_1affffff
            // and fixed-width boxes use zen_white.
            val modifierImg = if (imgW == 0.dp) {
                Modifier.fillMaxWidth().height(imgH).clip(RoundedCornerShape(radius))
                    .background(colorResource(id = R.color.zen_1affffff))
            } else {
                Modifier.width(imgW).height(imgH).clip(RoundedCornerShape(radius))
                    .background(colorResource(id = R.color.zen_white))
            }
            Image(
                painter = painterUrl,
                contentDescription = null,
                modifier = modifierImg,
                contentScale = ContentScale.Crop
            )
        }
    }
}

/**
 * Null options fall back to no padding, alpha 1, one line, Start alignment and Normal weight. A
 * non-null alpha replaces the colour's own alpha. Because soft wrap is off, a maxLines above 1
 * only matters when the text contains explicit line breaks.
 */
@Composable
fun CustomNoPaddingText(
    show: String,
    color: Color,
    fontSize: TextUnit,
    maxLines: Int? = null, alpha: Float? = null,
    startPadding: Dp? = null, endPadding: Dp? = null, textAlign: TextAlign? = null, fontWeight: FontWeight? = null
) {
    Text(
        text = show,
        modifier = Modifier
            .padding(start = startPadding ?: 0.dp, end = endPadding ?: 0.dp),
        style = TextStyle(
            color = color.copy(alpha = alpha ?: 1f),
            fontSize = fontSize,
            fontWeight = fontWeight ?: FontWeight.Normal // 设置字重
        ),
        maxLines = maxLines ?: 1,
        overflow = TextOverflow.Clip,       // 关键：裁剪，不放省略
        softWrap = false,                  // 关键：禁止换行
        textAlign = textAlign ?: TextAlign.Start
    )
}

/**
 * Every padding and maxLines is required, the colour is used unchanged and alignment is fixed to
 * Start. The Text wraps its content, so the alignment has no spare width to act in.
 */
@Composable
fun CustomPaddingText(
    show: String, textColor: Color,
    fontSize: TextUnit, maxLines: Int, start: Dp, end: Dp, up: Dp, down: Dp
) {
    Text(
        text = show,
        modifier = Modifier.padding(start = start, top = up, end = end, bottom = down),
        style = TextStyle(
            color = textColor,
            fontSize = fontSize,
        ),
        maxLines = maxLines,
        overflow = TextOverflow.Clip,       // 关键：裁剪，不放省略
        softWrap = false,                  // 关键：禁止换行
        textAlign = TextAlign.Start
    )
}

/**
 * Unlike CustomPaddingText, this fills the parent width, so textAlign can place the text inside
 * that width.
 */
@Composable
fun CustomPaddingTextAlignText(
    show: String,
    textColor: Color,
    fontSize: TextUnit,
    maxLines: Int,
    start: Dp,
    end: Dp,
    up: Dp,
    down: Dp,
    textAlign: TextAlign
) {
    Text(
        text = show,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = start, top = up, end = end, bottom = down),
        style = TextStyle(
            color = textColor,
            fontSize = fontSize,
        ),
        maxLines = maxLines,
        overflow = TextOverflow.Clip,       // 关键：裁剪，不放省略
        softWrap = false,                  // 关键：禁止换行
        textAlign = textAlign
    )
}

/**
 * maxTextSize is passed as maxLines, not as a character limit. All other options take
 * CustomNoPaddingText's defaults.
 */
@Composable
fun CustomImageTextShow(imageText: String, textColor: Color, textSize: TextUnit, maxTextSize: Int) {
    CustomNoPaddingText(imageText, textColor, textSize, maxTextSize)
}
