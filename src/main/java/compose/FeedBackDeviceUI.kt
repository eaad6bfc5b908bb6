/*
 * Shows a bottom-sheet dialog that lists feedback devices, each row with a network thumbnail, a
 * name and a check mark on the selected one, with a confirm button pinned at the bottom. The
 * selected product id comes from the view model's feedBackProductId state. Tapping a row writes
 * both the id and the item back to the view model, which recomposes the list and moves the check
 * mark. Confirm reads the stored device back from the view model, which may be null, and hands it
 * to onClickConfirm. Back press, an outside tap, the empty area above the sheet and the close icon
 * all call onClickMiss.
 */
package compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

import app.control.FeedBackViewModel
import app.login.ui.CommonText
import app.login.ui.LocalImageView

import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import com.smart.aurzen.modeldata.FeedBackDeviceItem

// All sizes are multiplied by the application's screen scale factor.
@Composable
fun FeedBackDeviceDialog(
    viewModel: FeedBackViewModel,
    deviceList:List<FeedBackDeviceItem>,
    onClickMiss: () -> Unit,
    onClickConfirm: (FeedBackDeviceItem?) -> Unit
) {
    // The id is read inside the items lambda, so each change to feedBackProductId recomposes the
    // rows and re-evaluates which one is checked.
    val selectProductId = viewModel.feedBackProductId.collectAsState()
    // Turning off usePlatformDefaultWidth lets the content span the full screen, so the sheet can
    // sit flush against the bottom edge.
    Dialog(
        onDismissRequest = onClickMiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
        )
    ) {
        // The Column and SetSubmitView are both children of this Box. The button is drawn on top
        // of the sheet, centred at the bottom, in the area the sheet leaves free with its bottom
        // padding.
        Box(
            Modifier
                .fillMaxSize(1f), contentAlignment = Alignment.BottomCenter,
        ) {
            Column {
                // Tapping the empty area above the sheet dismisses the dialog
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .clickable { onClickMiss() }
                )
                // The sheet has a fixed height of 480 times the scale, so 480.dp at a scale of
                // 1.0. Its 52 bottom padding equals the button's 42 height plus the 10 spacer
                // below it, so the list never scrolls under the button.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .height((480 * MainApplication.Screen.scale()).dp)
                        .background(
                            colorResource(R.color.zen_2c2c2c),
                            shape = RoundedCornerShape(
                                topStart = (15 * MainApplication.Screen.scale()).dp,
                                topEnd = (15 * MainApplication.Screen.scale()).dp
                            )
                        )
                        .padding(bottom = (52 * MainApplication.Screen.scale()).dp)
                ) {
                    // The close icon is 45 wide, and the title box has 45 of start padding, so the
                    // title stays centred across the whole row.
                    Row {
                        Box(
                            Modifier
                                .height((50 * MainApplication.Screen.scale()).dp)
                                .padding(
                                    start = (45 * MainApplication.Screen.scale()).dp,
                                    top = (10 * MainApplication.Screen.scale()).dp
                                )
                                .weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            CommonText(
                                stringResource(R.string.zen_device_feedback),
                                colorResource(R.color.zen_white),
                                (18 * MainApplication.Screen.scale()).sp,
                                1
                            )
                        }
                        // A null indication removes the ripple, and the remembered interaction
                        // source keeps one instance across recompositions.
                        Image(
                            painter = painterResource(R.mipmap.zen_device_clear),
                            contentDescription = null,
                            modifier = Modifier
                                .size((45 * MainApplication.Screen.scale()).dp)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) {
                                    onClickMiss()
                                },
                            contentScale = ContentScale.FillWidth
                        )
                    }
                    // The list takes the height left under the header and scrolls when the rows
                    // need more.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // A row is checked when its productId equals the collected id, so items
                        // that share a productId all show the check mark together.
                        items(deviceList) { item ->
                            ShowDeviceItem(
                                item,
                                item.productId == selectProductId.value
                            ) {
                                // The Int? that ShowDeviceItem passes is ignored and the captured
                                // item is used instead. The id drives the check mark, and the
                                // stored device is what confirm later reads.
                                viewModel.setSelectProductId(item.productId)
                                viewModel.setSelectDevice(item)
                            }
                            // Padding comes before background, so the 0.5-scale divider line is
                            // drawn inset by 26 on each side instead of across the full width.
                            Spacer(
                                Modifier
                                    .fillMaxWidth()
                                    .height((MainApplication.Screen.scale() * 0.5).dp)
                                    .padding(
                                        start = (26 * MainApplication.Screen.scale()).dp,
                                        end = (26 * MainApplication.Screen.scale()).dp
                                    )
                                    .background(colorResource(R.color.zen_222222))
                            )
                        }
                    }
                }
            }
            SetSubmitView {
                // The device is fetched from the view model at click time, not taken from the
                // collected id.
                onClickConfirm(viewModel.getSelectDevice())
            }
        }
    }
}


// A zero viewWidth makes the image fill the available width.
@Composable
fun DeviceItemNetImageView(
    url: String?,
    pixelWidth:Int,pixelHeight:Int,
    viewHeight:Dp,
    viewWidth:Dp,
    cornerRadius:Dp
){
    // Both branches size the Box and the Image the same way, so space is reserved even when no
    // image is drawn.
    Box(
        if (viewWidth == 0.dp) {
            Modifier
                .fillMaxWidth()
                .height(viewHeight)
        } else {
            Modifier
                .width(viewWidth)
                .height(viewHeight)
        },
        contentAlignment = Alignment.Center
    ) {
        // When the url is null or empty nothing is drawn, but the sized Box still holds the slot
        // in the layout.
        if (url != null && url.isNotEmpty()){
            // size(pixelWidth, pixelHeight) sets the decode size in pixels, separate from the dp
            // size on screen. ShowDeviceItem, for example, asks for 147×147 pixels for a 49dp
            // view.
            val painter = rememberAsyncImagePainter(
                ImageRequest.Builder(LocalContext.current).data(url)
                    .size(pixelWidth, pixelHeight).build()
            )
            Image(
                painter = painter, contentDescription = null,
                modifier = if (viewWidth == 0.dp){
                    Modifier
                        .fillMaxWidth()
                        .height(viewHeight)
                        .clip(RoundedCornerShape(cornerRadius))
                        .background(colorResource(R.color.zen_1affffff))
                }else{
                    Modifier
                        .width(viewWidth)
                        .height(viewHeight)
                        .clip(RoundedCornerShape(cornerRadius))
                },
                contentScale = ContentScale.Crop
            )
        }
    }

}

/**
 * Draws a pill-shaped confirm button with a 10 spacer below it. The 21 corner radius is half the
 * 42 height, which gives fully round ends. The gradient lists the same theme colour twice, so the
 * fill is solid.
 */
@Composable
fun SetSubmitView(
    onClick:()->Unit
){
    Column {
        // The click is placed after background, so the whole 313×42 pill is the tap target. It has
        // no ripple.
        Box(
            Modifier
                .width((313 * MainApplication.Screen.scale()).dp)
                .height((42 * MainApplication.Screen.scale()).dp)
                .background(
                    brush = Brush.horizontalGradient(
                        listOf(colorResource(R.color.zen_theme), colorResource(R.color.zen_theme))
                    ),
                    shape = RoundedCornerShape((21 * MainApplication.Screen.scale()).dp)
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    onClick()
                },
            contentAlignment = Alignment.Center
        ) {
            CommonText(
                stringResource(R.string.zen_confirm),
                colorResource(R.color.zen_black),
                (16 * MainApplication.Screen.scale()).sp,
                1
            )
        }
        Spacer(modifier = Modifier.height((10 * MainApplication.Screen.scale()).dp))
    }
}

/**
 * Draws one 52-high row: a 49 square thumbnail, the name in the flexible middle, and a check mark
 * at the end only when productChecked. A tap anywhere in the row reports the item's productId.
 */
@Composable
fun ShowDeviceItem(
    item:FeedBackDeviceItem,
    productChecked:Boolean,
    onItemSelected:(Int?)->Unit
){
    // The clickable comes after padding, so the 26 side insets are outside the tap area.
    Row(
        Modifier
            .fillMaxWidth()
            .height((52 * MainApplication.Screen.scale()).dp)
            .padding(
                start = (26 * MainApplication.Screen.scale()).dp,
                end = (26 * MainApplication.Screen.scale()).dp
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                onItemSelected(item.productId)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The decode size of 147 pixels is three times the 49 view size. A 0.dp corner radius
        // leaves the thumbnail with square corners.
        DeviceItemNetImageView(item.productImg,
            147,147,(49 * MainApplication.Screen.scale()).dp,(49 * MainApplication.Screen.scale()).dp,0.dp)
        Box(
            Modifier
                .fillMaxHeight()
                .padding(start = (16 * MainApplication.Screen.scale()).dp)
                .weight(1f),
            contentAlignment = Alignment.CenterStart
        ) {
            // The name is skipped when it is null or empty. The weighted Box still fills the
            // middle, so the check mark stays at the row's end.
            if (!item.productName.isNullOrEmpty()){
                CommonText(
                    item.productName,
                    Color.White,
                    (14 * MainApplication.Screen.scale()).sp,
                    1
                )
            }

        }
        // Only the row whose productId matched the selection shows the check mark. Other rows
        // leave the end empty, so their names can use that space.
        if (productChecked){
            LocalImageView(
                R.drawable.check_mark2,
                (11 * MainApplication.Screen.scale()).dp,
                (17 * MainApplication.Screen.scale()).dp,
                0.dp
            )
        }
    }

}
