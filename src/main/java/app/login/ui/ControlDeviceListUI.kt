/*
 * Draws two Compose screens: a device list and a details page for one device.
 * ControlDeviceListMainUI observes the shared ControlDeviceViewModel LiveData and renders one
 * DeviceItem per device. It passes taps to DeviceListAction as numeric codes along with the row
 * index. DeviceDetailsMainUI observes vm.deviceDetails and builds a card from InformationItem and
 * InformationAmItem rows, where dividers depend on which rows follow. amSupported and
 * currentAmVersion are plain fields, not Compose state, so a setter call shows only when something
 * else causes recomposition. Product images load through Coil, and a bundled image chosen by a
 * substring match on the model name is used as placeholder and error image.
 */
package app.login.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.base.BaseViewModel
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.smart.aurzen.R
import com.smart.aurzen.device.ControlDeviceViewModel
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import app.util.ScaleUtil
import app.control.ControlViewModel

class ControlDeviceListUI {

    companion object {
        /**
         * Model substrings that isKnownModel accepts; they are matched case-insensitively anywhere
         * in the name.
         */
        private val MODEL_NAMES = arrayOf("D1", "D1 Pro", "ZIP")
    }

    /**
     * Order matters: "D1 Pro" must be tested before "D1" because it contains "D1". For example,
     * "my d1 pro" picks the d002 image, "d1 mini" the d001 image, and "X5" the default.
     */
    fun getProductMediumImage(model: String): Int = when {
        model.contains("ZIP", ignoreCase = true) -> R.mipmap.zen_product_zip_medium
        model.contains("D1 Pro", ignoreCase = true) -> R.mipmap.zen_product_d002_medium
        model.contains("D1", ignoreCase = true) -> R.mipmap.zen_product_d001_medium
        else -> R.mipmap.zen_product_def_medium
    }

    /**
     * Uses the same test order as getProductMediumImage; a name matching none of the models gets
     * the default medium image.
     */
    fun getProductSmallImage(model: String): Int = when {
        model.contains("ZIP", ignoreCase = true) -> R.mipmap.zen_product_zip_small
        model.contains("D1 Pro", ignoreCase = true) -> R.mipmap.zen_product_d002_small
        model.contains("D1", ignoreCase = true) -> R.mipmap.zen_product_d001_small
        else -> R.mipmap.zen_product_def_medium
    }

    /**
     * Null or empty names count as unknown. Otherwise any case-insensitive substring hit counts:
     * "zip 2" gives true, "X5" gives false.
     */
    fun isKnownModel(model: String?): Boolean {
        if (model.isNullOrEmpty()) return false
        return MODEL_NAMES.any { name -> model.contains(name, ignoreCase = true) }
    }

    /**
     * Read by DeviceDetailsMainUI and InformationAmItem to decide whether the AM version row
     * exists at all.
     */
    private var amSupported = false
    /**
     * When not empty, this replaces the device-reported AM version on screen and takes part in the
     * update check in InformationAmItem.
     */
    private var currentAmVersion = ""

    /**
     * Plain assignment; the screen does not recompose because of this call alone.
     */
    fun setCurrentAmVersion(version: String) {
        currentAmVersion = version
    }

    /**
     * Plain assignment; like setCurrentAmVersion, it takes effect on the next recomposition.
     */
    fun setAmSupported(amSupported: Boolean) {
        this.amSupported = amSupported
    }

    @Composable
    fun ControlDeviceListMainUI(vm: ControlViewModel, action: DeviceListAction) {

        // Used only to find which list row is the current device, by MAC address.
        val deviceDetailsModel by ControlDeviceViewModel.instance.currentDevice.observeAsState()

        // The empty initial list lets the isNotEmpty check below run before LiveData first emits.
        val deviceDetailsModelList by ControlDeviceViewModel.instance.deviceList.observeAsState(
            initial = ArrayList<ControlDeviceDetailsBean>()
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = colorResource(id = R.color.zen_111111))
        ) {
            // The add button reports action code 0 with index 0.
            TitleView(R.string.zen_device_list_title, vm, onAdd = { action.onAction(0, 0) })

            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = ScaleUtil.dp(16), end = ScaleUtil.dp(16), bottom = ScaleUtil.dp(16))
            ) {

                // With no devices the LazyColumn gets no items, so only the title shows.
                if (deviceDetailsModelList.isNotEmpty()) {
                    // A row is selected when its MAC equals the current device's MAC, ignoring
                    // case. With no current device the comparison is against null and no row is
                    // selected.
                    itemsIndexed(deviceDetailsModelList) { index, item ->
                        val selected = item.macAddress.equals(deviceDetailsModel?.macAddress, ignoreCase = true)
                        // A row tap sends code 1 with the row's list index and its selected flag.
                        // The delete button sends code 2 with the same index.
                        DeviceItem(
                            selected = selected,
                            dev = item,
                            onItemClick = {
                                action.onDeviceClick(1, index, selected)
                            },
                            onMenuClick = {
                                action.onAction(2, index)
                            },
                        )
                        // Spacing follows every row, including the last one.
                        Spacer(modifier = Modifier.height(ScaleUtil.dp(10)))
                    }
                }
            }
        }
    }

    @Composable
    fun DeviceDetailsMainUI(vm: ControlViewModel) {

        // Null until the view model posts details; every field below is read null-safely and falls
        // back to an empty string.
        val deviceDetailsModel by vm.deviceDetails.observeAsState()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = colorResource(id = R.color.zen_111111)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Passes 0 as the title argument to the shared settings header.
            SettingItemUI.SettingTitleView(title = 0, vm = vm)

            // Without details, a spacer of the image's height keeps the rows below in the same
            // place.
            if (deviceDetailsModel != null) {
                // A missing image URL becomes an empty string. The bundled image for the device
                // name is used while loading and if loading fails.
                val painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(LocalContext.current)
                        .data(deviceDetailsModel?.productDetailImg ?: "")
                        .placeholder(getProductMediumImage(deviceDetailsModel?.deviceName ?: ""))
                        .error(getProductMediumImage(deviceDetailsModel?.deviceName ?: ""))
                        .crossfade(500)
                        .build()
                )
                Image(
                    painter = painter,
                    contentDescription = "productImg",
                    modifier = Modifier
                        .width(ScaleUtil.dp(136))
                        .height(ScaleUtil.dp(90))
                        .padding(bottom = ScaleUtil.dp(8))
                )
            } else {
                Spacer(
                    modifier = Modifier
                        .height(ScaleUtil.dp(90))
                        .padding(bottom = ScaleUtil.dp(8))
                )
            }

            Spacer(modifier = Modifier.height(ScaleUtil.dp(25)))

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = ScaleUtil.dp(16), end = ScaleUtil.dp(16))
            ) {

                // A rounded card that holds every information and link row; rows with empty values
                // drop out entirely.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = colorResource(id = R.color.zen_191919),
                            shape = RoundedCornerShape(ScaleUtil.dp(10))
                        )
                ) {

                    //deviceNickname
                    InformationItem(
                        title = R.string.zen_device_details_title1,
                        value = deviceDetailsModel?.deviceNickname?.ifEmpty { deviceDetailsModel?.deviceName } ?: "", showDivider = null
                    )

                    //device model
                    InformationItem(
                        title = R.string.zen_device_details_title2,
                        value = deviceDetailsModel?.deviceModel ?: "", showDivider = null
                    )

                    //sn
                    InformationItem(R.string.zen_device_details_title3, deviceDetailsModel?.sn ?: "", null)

                    //mac address
                    InformationItem(R.string.zen_device_details_title9, deviceDetailsModel?.macAddress ?: "", null)

                    //resolution
                    InformationItem(R.string.zen_device_details_title4, deviceDetailsModel?.resolution ?: "", null)
                    // Here neither FAQ nor manual link exists, so the version rows end the card
                    // and the last visible row must have no divider. The system version row keeps
                    // its divider only if an AM row will follow, which uses the same amSupported
                    // and non-empty check as InformationAmItem. Passing false hides a divider
                    // because InformationItem draws one only for null.
                    if (deviceDetailsModel?.frequentlyAskedQuestionLink.isNullOrEmpty() && deviceDetailsModel?.electronicManualLink.isNullOrEmpty()) {
                        if (amSupported && !deviceDetailsModel?.deviceAmVersion.isNullOrEmpty()) {
                            // If has am version, show system version with divider
                            InformationItem(R.string.zen_device_details_title5, deviceDetailsModel?.deviceOsVersion ?: "")
                        } else {
                            // If no am version, show system version without divider
                            InformationItem(R.string.zen_device_details_title5, deviceDetailsModel?.deviceOsVersion ?: "", showDivider = false)
                        }
                        // Last row when no link rows follow, so false suppresses its divider. If
                        // InformationAmItem returns early, nothing is drawn.
                        InformationAmItem(vm, deviceDetailsModel?.deviceAmVersion ?: "", deviceDetailsModel?.hasNewAmVersion ?: false, showDivider = false)
                    } else {
                        // If has either FAQ or manual, show system version with divider
                        InformationItem(R.string.zen_device_details_title5, deviceDetailsModel?.deviceOsVersion ?: "")
                        // Link rows follow in this branch, so both version rows keep their default
                        // dividers.
                        InformationAmItem(vm, deviceDetailsModel?.deviceAmVersion ?: "", deviceDetailsModel?.hasNewAmVersion ?: false)
                    }

                    // FAQ row; a tap sends "common_problem" to the view model, and a divider
                    // separates it from a manual row that may follow.
                    if (!deviceDetailsModel?.frequentlyAskedQuestionLink.isNullOrEmpty()) {
                        SettingItemUI.NewSettingItem(
                            title = R.string.zen_device_details_title7,
                            height = ScaleUtil.dp(51),
                            onClick = { vm.onClickEvent("common_problem") }
                        )
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(1.dp)
                                .padding(start = ScaleUtil.dp(11), end = ScaleUtil.dp(11))
                                .background(color = colorResource(id = R.color.zen_222222))
                        )
                    }

                    // Manual row; a tap sends "about". It is always the last row, so no divider
                    // follows it.
                    if (!deviceDetailsModel?.electronicManualLink.isNullOrEmpty()) {
                        SettingItemUI.NewSettingItem(
                            title = R.string.zen_device_details_title8,
                            height = ScaleUtil.dp(51),
                            onClick = { vm.onClickEvent("about") }
                        )
                    }
                }
            }
        }
    }

    /**
     * The back image always sends "return". showBack does not affect the back image: it only
     * decides whether the add area calls onAdd. The add icon and text are drawn either way.
     */
    @Composable
    fun TitleView(title: Int, vm: BaseViewModel, showBack: Boolean = true, onAdd: () -> Unit = {}) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(height = ScaleUtil.dp(65)),
            verticalAlignment = Alignment.CenterVertically
        ) {

            Image(painter = painterResource(R.mipmap.zen_return), contentDescription = "return", modifier = Modifier
                .size(ScaleUtil.dp(64))
                .clickable { vm.onClickEvent("return") })

            Spacer(modifier = Modifier.width(ScaleUtil.dp(36)))

            // weight(1f) gives the title all width left after the fixed-size back image, spacers
            // and the 100-dp add area.
            Text(
                text = stringResource(title),
                color = colorResource(id = R.color.zen_white),
                fontSize = ScaleUtil.sp(18),
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = ScaleUtil.dp(8)),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.width(ScaleUtil.dp(15)))

            // A fixed 100-dp width keeps the title centred in the same place whatever the add
            // label's length.
            Row(
                modifier = Modifier
                    .width(ScaleUtil.dp(100))
                    .clickable(onClick = if (showBack) onAdd else ({ })),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Image(painter = painterResource(R.drawable.zen_add_theme_img_15), contentDescription = "",
                    modifier = Modifier.padding(bottom = ScaleUtil.dp(8)))

                Spacer(modifier = Modifier.width(ScaleUtil.dp(2)))

                Text(
                    text = stringResource(R.string.zen_add_device),
                    modifier = Modifier.padding(end = ScaleUtil.dp(8), bottom = ScaleUtil.dp(8)),
                    color = colorResource(id = R.color.zen_theme),
                    textAlign = TextAlign.Center,
                    maxLines = 2
                )
            }

            Spacer(modifier = Modifier.width(ScaleUtil.dp(15)))
        }
    }

    /**
     * An empty value draws nothing, divider included. The divider appears only when showDivider is
     * null, so both true and false suppress it.
     */
    @Composable
    fun InformationItem(title: Int, value: String, showDivider: Boolean? = null) {

        if (value.isEmpty()) {
            return
        }

        // Read-only row; enable = false with the value passed as the description.
        SettingItemUI.NewSettingItem(
            title = title,
            height = ScaleUtil.dp(51),
            enable = false,
            desc = value,
        )

        if (showDivider == null) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .padding(start = ScaleUtil.dp(11), end = ScaleUtil.dp(11))
                    .background(color = colorResource(id = R.color.zen_222222))
            )
        }
    }

    /**
     * Draws nothing unless AM is supported and amVersion is not empty. The row is tappable only
     * when an update is offered.
     */
    @Composable
    fun InformationAmItem(vm: ControlViewModel, amVersion: String, hasNewAmVersion: Boolean, showDivider: Boolean? = null) {

        if (!amSupported || amVersion.isEmpty()) {
            return
        }

        // Starts from the device's flag and may be cleared below; it is never set to true here.
        var canUpdate = hasNewAmVersion

        // A known current version is shown instead of the reported one; no update is offered
        // when the available version is not newer than it
        val displayVersion = if (currentAmVersion.isNotEmpty()) {
            // Both versions are parsed as whole numbers. If either fails to parse, such as
            // "1.2.3", the device's flag stands. Example: new "105" and current "105" give no
            // update; new "106" and current "105" keep hasNewAmVersion.
            val newVersion = vm.deviceDetails.value?.newAmVersion?.toLongOrNull()
            val currentVersion = currentAmVersion.toLongOrNull()
            if (newVersion != null && currentVersion != null && newVersion <= currentVersion) {
                canUpdate = false
            }
            // With a current version set, that value is shown even if the device reported a
            // different amVersion.
            currentAmVersion
        } else {
            amVersion
        }

        // The label followed by " V" and the version, e.g. label + " V105".
        val title = stringResource(R.string.zen_device_details_title51) + " V" + displayVersion
        val note = stringResource(R.string.zen_already_update_note)
        // The 60-dp height leaves room for the warning line shown below when an update is offered.
        val itemHeight = if (!canUpdate) ScaleUtil.dp(51) else ScaleUtil.dp(60)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight)
                .clickable {
                    // Taps are ignored when no update is offered, although the whole row is still
                    // clickable.
                    if (canUpdate) {
                        vm.onClickEvent("am_version")
                    }
                },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // weight(1f) makes this row take the height not used by the warning box below.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(start = ScaleUtil.dp(12), end = ScaleUtil.dp(19)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // The title takes the remaining width so the note or update button on the right is
                // never squeezed out.
                Box(
                    modifier = Modifier
                        .wrapContentHeight()
                        .weight(1f),
                    contentAlignment = Alignment.CenterStart
                ) {
                    AdaptiveText(
                        text = title,
                        color = Color.Red,
                        fontSize = ScaleUtil.sp(16),
                        maxLines = 2,
                        textAlign = TextAlign.Start
                    )
                }

                Spacer(modifier = Modifier.width(ScaleUtil.dp(6)))

                Box(
                    modifier = Modifier
                        .wrapContentHeight()
                        .wrapContentWidth(),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // Shows the already-updated note when no update is offered, and the update
                    // icon and button text otherwise.
                    if (!canUpdate) {
                        AdaptiveText(
                            text = note,
                            color = Color.Red,
                            fontSize = ScaleUtil.sp(16),
                            maxLines = 2
                        )
                    } else {
                        Row(
                            modifier = Modifier.wrapContentSize(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(painter = painterResource(R.drawable.zen_app_renew), contentDescription = "")

                            Spacer(modifier = Modifier.width(ScaleUtil.dp(3)))

                            Text(
                                text = stringResource(R.string.zen_update_button),
                                color = colorResource(id = R.color.zen_fd0404),
                                fontSize = ScaleUtil.sp(14),
                                fontWeight = FontWeight.Black
                            )
                        }
                    }
                }
            }

            // The warning text appears only with the update button, matching the taller item
            // height.
            if (canUpdate) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(start = ScaleUtil.dp(12), end = ScaleUtil.dp(19), bottom = ScaleUtil.dp(5))
                ) {
                    AdaptiveText(
                        text = stringResource(R.string.zen_device_am_ota_no_power),
                        color = Color.Red,
                        fontSize = ScaleUtil.sp(12),
                        maxLines = 2,
                        textAlign = TextAlign.Start
                    )
                }
            }
        }

        // Same divider rule as InformationItem: only a null showDivider draws it.
        if (showDivider == null) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .padding(start = ScaleUtil.dp(11), end = ScaleUtil.dp(11))
                    .background(color = colorResource(id = R.color.zen_222222))
            )
        }
    }

    /**
     * One list row. Taps on the body are ignored for unknown models, while the delete button
     * always calls onMenuClick.
     */
    @Composable
    fun DeviceItem(
        selected: Boolean,
        dev: ControlDeviceDetailsBean,
        onItemClick: () -> Unit = {},
        onMenuClick: () -> Unit = {},
    ) {

        // For unknown models the thumbnail URL is not requested; the bundled image from
        // getProductSmallImage, the default for unknown names, is set as placeholder and error.
        val smallImg = if (isKnownModel(dev.deviceName)) {
            dev.thumbnail
        } else {
            "" // Use empty string for unknown models
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ScaleUtil.dp(67))
                .background(color = colorResource(id = R.color.zen_191919), RoundedCornerShape(ScaleUtil.dp(10)))
                .clickable {
                    // The model check runs again at tap time on the row's current deviceName.
                    if (isKnownModel(dev.deviceName)) {
                        onItemClick()
                    }
                },
            verticalAlignment = Alignment.CenterVertically
        ) {

            Spacer(modifier = Modifier.width(ScaleUtil.dp(11)))

            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(top = ScaleUtil.dp(9))
            ) {
                // Selection indicator dot
                Canvas(modifier = Modifier.size(ScaleUtil.dp(6))) {
                    // One colour marks the selected row and another the rest. A radius of half the
                    // width fills the 6-dp canvas.
                    drawCircle(
                        color = Color(if (selected) 0xFF00CB0C else 0xFF191919),
                        radius = size.width / 2
                    )
                }
            }

            Spacer(modifier = Modifier.width(ScaleUtil.dp(11)))

            Image(
                painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(LocalContext.current)
                        .data(smallImg)
                        .placeholder(getProductSmallImage(dev.deviceName))
                        .error(getProductSmallImage(dev.deviceName))
                        .crossfade(500)
                        .build()
                ),
                contentDescription = "thumbnail",
                modifier = Modifier
                    .width(ScaleUtil.dp(73))
                    .fillMaxHeight()
                    .padding(top = ScaleUtil.dp(6), bottom = ScaleUtil.dp(6))
            )

            Spacer(modifier = Modifier.width(ScaleUtil.dp(14)))

            // Falls back to the model name when no nickname has been set.
            Text(
                text = if (dev.deviceNickname.isEmpty()) dev.deviceName else dev.deviceNickname,
                color = colorResource(id = R.color.zen_white),
                fontSize = ScaleUtil.sp(14),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Start,
                maxLines = 2,
            )

            Spacer(modifier = Modifier.width(ScaleUtil.dp(4)))

            // Bordered delete button with its own clickable, so its taps do not reach the row's
            // onItemClick.
            Row(
                modifier = Modifier
                    .height(ScaleUtil.dp(28))
                    .background(color = colorResource(id = R.color.zen_191919), RoundedCornerShape(ScaleUtil.dp(10)))
                    .border(
                        width = 1.dp,
                        color = colorResource(id = R.color.zen_979797),
                        shape = RoundedCornerShape(ScaleUtil.dp(10))
                    )
                    .clickable { onMenuClick() },
                verticalAlignment = Alignment.CenterVertically
            ) {

                Spacer(modifier = Modifier.width(ScaleUtil.dp(24)))

                Text(
                    text = stringResource(R.string.zen_delete_device),
                    color = colorResource(id = R.color.zen_white),
                    fontSize = ScaleUtil.sp(14),
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.width(ScaleUtil.dp(24)))
            }

            // Right margin that matches the row's left inset.
            Spacer(modifier = Modifier.width(ScaleUtil.dp(15)))
        }
    }
}
