/*
 * Builds a Compose feedback form in which the user picks a device and a question type, writes a
 * description of up to 500 characters and attaches up to three photos or videos. showFeedBackView
 * is the entry point: it stores the view model and lays out the selection rows, the description
 * card, the attachment strip, the submit button and the dialogs. Screen state lives in the class's
 * mutableStateOf fields, so setter calls from outside, such as setImageList or
 * setShowDeviceDialog, recompose the form. New attachments pass through addImages, which merges
 * them with the current list, caps it at three and checks the total size. showImage then uploads
 * each new uri once and reports the returned key to the view model. Until setImagePicker and
 * setOnSubmit are called, the add-attachment and submit taps run empty lambdas.
 */
package app.login.ui

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.rememberAsyncImagePainter
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import com.smart.aurzen.modeldata.FeedBackDeviceItem
import compose.FeedBackDeviceDialog
import app.control.FeedBackViewModel
import app.util.AppCacheUtil
import app.util.KvStore
import app.upload.FeedbackUploader
import app.logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Holds the form's state across compositions. The same instance must be reused for every
 * recomposition, because the text, selections and started uploads are kept in its fields rather
 * than in remember blocks.
 */
class FeedBackActivityUI {

    /**
     * A plain String, not Compose state, mirrored from the text field on every accepted edit. The
     * submit handler and the exit check read it outside composition.
     */
    private var description = ""
    /**
     * Set by showFeedBackView. Click handlers and upload callbacks reach the view model through
     * this field, so it stays null until that composable has run once.
     */
    private var viewModel: FeedBackViewModel? = null
    /**
     * Read once when the instance is created. Every dp size in the form is a design value
     * multiplied by it; for example, 85 * scale gives the thumbnail edge.
     */
    private var scale = MainApplication.AppState.density

    /**
     * Each flag below is mutableStateOf, so a composable that reads it through its getter
     * recomposes when a setter changes it.
     */
    private var showPopUp = mutableStateOf(value = false)
    private var showDeviceDialog = mutableStateOf(value = false)
    private var showTypeDialog = mutableStateOf(value = false)
    /**
     * The attachments currently shown, in the order they were added. addImages keeps it at no more
     * than three distinct uris.
     */
    private var imageList = mutableStateOf(value = listOf<Uri>())

    /**
     * Uris whose upload showImage has already started. It is not Compose state: it only guards
     * against starting a second upload on recomposition and does not trigger redraws.
     */
    private var selectedImages = mutableListOf<Uri>()

    private var onSubmit:() -> Unit = {}
    /**
     * Supplied from outside, and receives both launchers built in showDetailIcon so the caller can
     * choose between the camera and the album.
     */
    private var imagePicker:(imageCameraPicker: ManagedActivityResultLauncher<Uri, Boolean>,
                             imageAlbumPicker: ManagedActivityResultLauncher<String, List<Uri>>) -> Unit = { _, _ -> }

    /**
     * The file the camera launcher writes into. It must be set before the TakePicture launcher
     * runs, because the result callback only receives a success flag and reads this field to know
     * which uri was captured.
     */
    private var currentUri: Uri?= null

    /**
     * These flags turn the device row's value and the description title red. showSubmitButton sets
     * them; typing or choosing a device clears them.
     */
    private var deviceError = mutableStateOf(value = false)
    private var descriptionError = mutableStateOf(value = false)

    /** Whether an image / a video was picked. */
    var imageFlag = false
    var videoFlag = false

    fun getDescription():String { return description }
    fun getImagePicker():(imageCameraPicker: ManagedActivityResultLauncher<Uri, Boolean>,
                          imageAlbumPicker: ManagedActivityResultLauncher<String, List<Uri>>) -> Unit  { return imagePicker }
    fun getImageList():List<Uri> { return imageList.value }

    fun isShowPopUp():Boolean  { return showPopUp.value }
    fun isDescriptionError():Boolean  { return descriptionError.value }
    fun isShowDeviceDialog():Boolean  { return showDeviceDialog.value }
    fun isDeviceError():Boolean  { return deviceError.value }
    fun isShowTypeDialog():Boolean  { return showTypeDialog.value }

    fun setCurrentUri(uri: Uri?) { currentUri = uri }
    fun setImagePicker(picker:(imageCameraPicker: ManagedActivityResultLauncher<Uri, Boolean>,
                                           imageAlbumPicker: ManagedActivityResultLauncher<String, List<Uri>>) -> Unit) { imagePicker = picker }
    /**
     * Replaces the whole list. Because it is state, the thumbnail strip and the counter recompose
     * from the new value.
     */
    fun setImageList(images: List<Uri>) { imageList.value = images }
    private fun setDescriptionError(error:Boolean) { descriptionError.value = error }
    fun setShowDeviceDialog(show:Boolean) { showDeviceDialog.value = show }
    private fun setDeviceError(show:Boolean) { deviceError.value = show }

    private fun setShowPopUp(show:Boolean) { showPopUp.value = show }
    private fun setShowTypeDialog(show:Boolean) { showTypeDialog.value = show }

    fun setOnSubmit(onClick:() -> Unit) { this.onSubmit = onClick }

    /**
     * Short toast used for the size-limit and upload-failure messages.
     */
    fun showToast(context: Context, message:String) { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    /**
     * Merges newly picked uris after the current ones, skipping duplicates, and keeps only the
     * first three, so earlier attachments always win. For example, 2 current plus 3 new distinct
     * uris make 5, trimmed to the 2 current plus the first new one. A null or empty input changes
     * nothing.
     */
    private fun addImages(context: Context, tips: String, images: List<Uri>?) {
        images?.let {
            if (it.isEmpty()) return@let
            val mutableUri = mutableListOf<Uri>()
            for (uri in getImageList()) { mutableUri.add(uri) }
            for (uri in images) { if (!mutableUri.contains(uri)) { mutableUri.add(uri) } }

            val result = if (mutableUri.size > 3) {
                mutableUri.take(3)
            } else mutableUri

            // Total size of the selected files must stay within the upload limit
            var dataSize = 0.0
            // Sums the size of the trimmed list, including files already attached. Files of 80, 70
            // and 60 MB add up to 210, which is over 200: the whole addition is rejected with the
            // tips toast and the list stays as it was.
            for (uri in result) { dataSize += AppCacheUtil.getFileSizeMb(context, uri) }
            if (dataSize <= 200.0) { setImageList(result) } else { showToast(context, tips) }
        }
    }

    /**
     * Exit confirmation built on CustomAlertDialog with a fixed title. Visibility and both
     * outcomes are left to the caller.
     */
    @Composable
    fun showCustomAlertDialog(showDialog: Boolean,
                              onDismiss:() -> Unit,
                              onConfirm:() -> Unit
    ) {
        CustomAlertDialog(showDialog,
            stringResource(id = R.string.zen_sure_exit_title), { onDismiss() }, { onConfirm() })
    }

    /**
     * Bottom-anchored sheet: a full-size Box aligns the column to the bottom edge, and
     * usePlatformDefaultWidth = false lets it span the screen. Each of the three buttons only
     * closes the sheet through setShowPopUp(false).
     */
    @Composable
    private fun showPopUpView() {
        Dialog(
            onDismissRequest = {
                setShowPopUp(false)
            },
            properties = DialogProperties(dismissOnBackPress = true, usePlatformDefaultWidth = false)
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(id = R.color.zen_191919),
                        RoundedCornerShape(topStart = (15 * scale).dp, topEnd = (15 * scale).dp))
                    .height((160 * scale).dp),
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    showPopButton(title = stringResource(id = R.string.zen_profile_take_avatar), onDismiss = { setShowPopUp(false) })
                    showPopButton(title = stringResource(id = R.string.zen_profile_take_photo), onDismiss = { setShowPopUp(false) })
                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height((10 * scale).dp)
                        .background(colorResource(id = R.color.zen_111111)))
                    showPopButton(title = stringResource(id = R.string.zen_cancel), onDismiss = { setShowPopUp(false) })
                }
            }
        }
    }

    /**
     * One rounded row with a label on the left and the current value plus an arrow on the right.
     * Which dialog a tap opens depends on the label.
     */
    @Composable
    fun showColumnItem(leftText: String, rightText: String) {
        Row(modifier = Modifier
            .height((55 * scale).dp)
            .fillMaxWidth()
            .padding(start = (15 * scale).dp, end = (15 * scale).dp)
            .background(colorResource(id = R.color.zen_191919), RoundedCornerShape((10 * scale).dp))) {
            Box(modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .padding(start = (17 * scale).dp),
                contentAlignment = Alignment.CenterStart) {
                CustomNoPaddingText(leftText, colorResource(id = R.color.zen_white), 16.sp, 2, textAlign = TextAlign.Start)
            }
            val device = stringResource(id = R.string.zen_device_feedback)
            val question = stringResource(id = R.string.zen_question_type)
            Row(modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(end = (17 * scale).dp)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    // The action is chosen by comparing the label with the localized strings, so
                    // only the device and question-type rows respond. A row with any other label
                    // ignores taps.
                    if (leftText == device) {
                        setShowDeviceDialog(true)
                    } else if (leftText == question) {
                        setShowTypeDialog(true)
                    }
                },
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically) {
                // Only the device row can show the error color, and only while deviceError is set.
                val color = if (device == leftText && isDeviceError()) { colorResource(id = R.color.zen_fd0404) } else
                { colorResource(id = R.color.zen_white) }
                Box(modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                    contentAlignment = Alignment.CenterEnd) {
                    CustomNoPaddingText(rightText, color, 14.sp, 2, 0.7f, textAlign = TextAlign.Right)
                }
                Spacer(modifier = Modifier.width((5 * scale).dp))
                Image(painter = painterResource(id = R.drawable.right_arrow2), contentDescription = "user_icon",
                    contentScale = ContentScale.Fit)
            }
        }
    }

    /**
     * Keeps the text in a remembered local state for display and copies it into description for
     * the rest of the class.
     */
    @Composable
    private fun showDetailContent() {

        var detail by remember { mutableStateOf("") }
        Box(modifier = Modifier
            .fillMaxWidth()
            .height((100 * scale).dp)
            .padding(start = (15 * scale).dp, end = (15 * scale).dp),
            contentAlignment = Alignment.CenterStart) {
            // An edit that would exceed 500 characters is dropped as a whole. If 490 characters
            // are present and a 30-character paste arrives, the text stays at 490 rather than
            // being cut to 500.
            BasicTextField(value = detail, onValueChange = { newText ->
                if (newText.length <= 500) {
                    detail = newText
                    description = newText
                    // Clearing the text again does not turn the error back on; only
                    // showSubmitButton sets it.
                    if (getDescription().isNotEmpty()) { setDescriptionError(false) }
                }
            },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(0.dp),
                textStyle = TextStyle(color = colorResource(id = R.color.zen_white), fontSize = 14.sp),
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
                cursorBrush = SolidColor(colorResource(id = R.color.zen_theme)),
                decorationBox = { innerTextField ->
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .padding((1 * scale).dp)) {
                        // Placeholder while nothing has been typed
                        if (detail.isEmpty()) {
                            Text(text = stringResource(id = R.string.zen_description_note),
                                style = TextStyle(color = colorResource(id = R.color.zen_white70), fontSize = 14.sp))
                        }
                        innerTextField()
                    }
                })
        }
        Spacer(modifier = Modifier.height((5 * scale).dp))
        // Live counter; for 42 typed characters it reads "42 / 500".
        val detailCount = "${detail.length} / 500"
        CustomPaddingTextAlignText(detailCount, colorResource(id = R.color.zen_white), 12.sp, 1, (16 * scale).dp, (18 * scale).dp,
            (3 * scale).dp, (3 * scale).dp, TextAlign.End)
    }

    /**
     * Upper half of a card, with only its top corners rounded. showDetailIcon draws the lower half
     * with its bottom corners rounded, so the two must stay stacked in this order.
     */
    @Composable
    private fun showDetailDescription() {
        Column(modifier = Modifier
            .fillMaxWidth()
            .height((180 * scale).dp)
            .padding(start = (15 * scale).dp, end = (15 * scale).dp)
            .background(colorResource(id = R.color.zen_191919),
                RoundedCornerShape(topStart = (10 * scale).dp, topEnd = (10 * scale).dp))) {
            Box(modifier = Modifier
                .fillMaxWidth()
                .padding((15 * scale).dp, (15 * scale).dp, (15 * scale).dp, (6 * scale).dp),
                contentAlignment = Alignment.CenterStart) {
                CustomNoPaddingText(stringResource(R.string.zen_description), if (isDescriptionError()) {
                    colorResource(id = R.color.zen_fd0404)} else { colorResource(id = R.color.zen_white) }, 16.sp, 1)
            }
            showDetailContent()
        }
    }

    /**
     * Creates the camera and album launchers and passes both to the externally supplied
     * imagePicker when the add tile is tapped. Both results are funneled into addImages.
     */
    @Composable
    private fun showDetailIcon() {

        val tips = stringResource(R.string.zen_maximum_limit_exceeded_toast)
        val context = LocalContext.current

        // The picture is added only when TakePicture reports success and currentUri is non-null; a
        // cancelled capture adds nothing.
        val imageCameraPicker = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture(), { success ->
            currentUri?.let { if (success) { addImages(context, tips, arrayListOf(it)) } }
        })

        // GetMultipleContents can return any content type, so each uri is kept only if the content
        // resolver reports a MIME type starting with image or video. Uris with no reported type
        // are dropped without a message.
        val imageAlbumPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents(), { images ->
            val result = mutableListOf<Uri>()
            images?.forEach { uri ->
                val contentResolver = context.contentResolver
                val mimeType = contentResolver.getType(uri)
                if (mimeType != null && (mimeType.startsWith("image") ||
                            mimeType.startsWith("video"))) { result.add(uri) }
            }
            addImages(context, tips, result)
        })

        // Read at the start of composition; the counter below uses this value.
        val count = getImageList().size
        Column(modifier = Modifier
            .fillMaxWidth()
            .height((132 * scale).dp)
            .padding(start = (15 * scale).dp, end = (15 * scale).dp)
            .background(colorResource(id = R.color.zen_191919),
                RoundedCornerShape(bottomEnd = (10 * scale).dp, bottomStart = (10 * scale).dp))) {
            // With no attachments only the placeholder tile is shown. Otherwise the thumbnails are
            // shown, followed by an add tile while there are fewer than three.
            if (count == 0) {
                showUnselectImage(onClick = {
                    getImagePicker().invoke(imageCameraPicker, imageAlbumPicker)
                } )
            } else {
                Row {
                    LazyRow(modifier = Modifier
                        .wrapContentWidth()
                        .height((85 * scale).dp)
                        .padding(start = (15 * scale).dp, end = (9 * scale).dp),
                        horizontalArrangement = Arrangement.spacedBy((9 * scale).dp)) {
                        val images = getImageList()
                        // LazyRow keys must be unique. addImages skips duplicate uris, so keying
                        // by uri holds, and each thumbnail keeps its own state when another one is
                        // removed.
                        items(images, key = { it }) { uri -> showImage(uri) }
                    }
                    if (getImageList().size < 3) {
                        Box(modifier = Modifier.clickable {
                            getImagePicker().invoke(imageCameraPicker, imageAlbumPicker)
                        }) {
                            RoundImage(R.mipmap.zen_feedback_icon, (85 * scale).dp, (85 * scale).dp, (7 * scale).dp)
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height((12 * scale).dp))
            // Shows the number attached out of the cap of three, for example "(2 / 3)".
            val imageTips = stringResource(id = R.string.zen_upload_photo_video_tip)+ " ($count / 3)"
            CustomNoPaddingText(imageTips, colorResource(id = R.color.zen_white), 12.sp, 1, startPadding = (17 * scale).dp)
        }

    }

    /**
     * Entry point of the form. onClick is the leave action. It runs directly when nothing has been
     * entered, or after confirmation in the alert dialog.
     */
    @Composable
    fun showFeedBackView(viewModel: FeedBackViewModel, onClick:() -> Unit) {

        this.viewModel = viewModel
        // Observed LiveData values drive the two selection rows. An empty string makes a row show
        // its select prompt instead.
        val deviceName by viewModel.deviceName.observeAsState(initial = "")
        val questionType by viewModel.questionType.observeAsState(initial = "")
        val launchDeviceDialog by viewModel.launchDeviceDialog.observeAsState(false)
        val openQuestionDialog = remember { mutableStateOf(false) }

        Column(modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.zen_111111))
            .padding(top = (3 * scale).dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            setTitleView(stringResource(R.string.zen_user_feedback)) {
                // Ask before leaving when something has already been entered
                if (!viewModel.deviceName.value.isNullOrEmpty() || getDescription().isNotEmpty() ||
                    getImageList().isNotEmpty()) {
                    openQuestionDialog.value = true
                } else {
                    onClick()
                }
            }
            Spacer(modifier = Modifier.height((10 * scale).dp))
            Column(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)) {
                // Runs during composition: once a device name arrives, the red error state from a
                // previous submit attempt is cleared.
                if (deviceName.isNotEmpty()) {
                    setDeviceError(false)
                }

                val device = stringResource(id = R.string.zen_device_feedback)
                val deviceValue = if (deviceName.isEmpty()) {stringResource(id = R.string.zen_select_device)} else deviceName
                showColumnItem(device, deviceValue)
                Spacer(modifier = Modifier.height((10 * scale).dp))

                val question = stringResource(id = R.string.zen_question_type)
                val questionValue = if (questionType.isEmpty()) {stringResource(id = R.string.zen_select_question_type)} else questionType
                showColumnItem(question, questionValue)
                Spacer(modifier = Modifier.height((10 * scale).dp))

                showDetailDescription()
                showDetailIcon()
            }
            showSubmitButton()
            showPopDialog(viewModel)
            // A progress dialog shown while the view model's flag is true. Dismissing it writes
            // false back into that LiveData.
            if (launchDeviceDialog) {
                DialogProgressIndicator {
                    viewModel.launchDeviceDialog.value = false
                }
            }
        }
        // Placed after the Column so the exit dialog is composed on top of the form.
        showCustomAlertDialog(showDialog = openQuestionDialog.value, onDismiss = {
            openQuestionDialog.value = false
        }, onConfirm = {
            openQuestionDialog.value = false
            onClick()
        })
    }

    /**
     * Draws one thumbnail and, the first time a uri is shown, starts its upload. The upload result
     * is recorded in the view model under the uri's string form, and the remove button takes it
     * out again.
     */
    @Composable
    fun showImage(uri:Uri) {

        // Drives the progress overlay from the start of the upload until its callback.
        // rememberSaveable keeps it across recreation.
        // The list keys each item by its uri, so the state stays with this file when an earlier one
        // is removed.
        var uploading by rememberSaveable { mutableStateOf(false) }
        val context = LocalContext.current
        val contentResolver = context.contentResolver
        val mimeType = contentResolver.getType(uri)

        // Each newly shown file is uploaded once
        if (!selectedImages.contains(uri)) {
            uploading = true
            // Uploads use the stored user id. When none is stored, each upload gets a fresh random
            // UUID.
            var userId = KvStore.getString("USER_UID")
            if (userId.isNullOrEmpty()) { userId = UUID.randomUUID().toString() }
            FeedbackUploader.instance.uploadFile(
                context, userId, uri
            ) { success, key ->
                AppLogger.tag("FeedBackActivity").d("isSuccess - %s", success)
                uploading = false
                // Only a finished upload's key is recorded. A failed file is taken off the list, so
                // it is not submitted; it can be picked again.
                if (success) {
                    // Stores the key under uri.toString(); removeUploadedFile is called with the
                    // same string, so the two calls must keep using the same form.
                    viewModel?.addUploadedFile(uri.toString(), key)
                } else {
                    setImageList(getImageList() - uri)
                    selectedImages.remove(uri)
                    showToast(context, context.getString(R.string.zen_error_message_toast))
                }
            }
            // Recorded right after the upload starts, in the same composition, so a recomposition
            // before the callback returns cannot start a second upload of the same uri.
            selectedImages.add(uri)
            // Trims the set to its first three entries, matching the three-attachment cap.
            if (selectedImages.size > 3) {
                selectedImages = selectedImages.take(3).toMutableList()
            }
        }

        Box(modifier = Modifier.wrapContentSize()) {
            // Images are loaded asynchronously by Coil's painter and cropped into a rounded
            // square.
            if (mimeType != null && mimeType.startsWith("image")) {
                Image(painter = rememberAsyncImagePainter(model = uri), contentDescription = null,
                    modifier = Modifier
                        .size((85 * scale).dp)
                        .clip(RoundedCornerShape((7 * scale).dp)),
                    contentScale = ContentScale.Crop)
            } else if (mimeType != null && mimeType.startsWith("video")) {
                // A video frame is extracted off the main thread whenever the uri changes. The
                // retriever is released in finally, and any failure yields null, so only the play
                // icon is drawn.
                var videoFrame by remember { mutableStateOf<Bitmap?>(null) }
                LaunchedEffect(uri) {
                    videoFrame = withContext(Dispatchers.IO) {
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(context, uri)
                            retriever.frameAtTime
                        } catch (e: Exception) {
                            null
                        } finally {
                            retriever.release()
                        }
                    }
                }
                videoFrame?.let { bitmap ->
                    Image(bitmap = bitmap.asImageBitmap(), contentDescription = null,
                        modifier = Modifier
                            .size((85 * scale).dp)
                            .clip(RoundedCornerShape((7 * scale).dp)),
                        contentScale = ContentScale.Crop)
                }
                Image(painter = painterResource(id = R.mipmap.zen_feedback_vedio), contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size((22 * scale).dp),
                    contentScale = ContentScale.Crop)
            } else {
                // Any other or unknown MIME type returns from showImage here, so the tile gets
                // neither a remove button nor a progress overlay.
                return
            }
            // The remove button drops the uri from the visible list, from the started-upload set
            // and from the view model's uploaded files. A later pick of the same uri therefore
            // uploads again.
            Box(modifier = Modifier
                .size((25 * scale).dp)
                .align(Alignment.TopEnd)
                .clickable {
                    val images = getImageList().toMutableList()
                    images.remove(uri)
                    setImageList(images)
                    val selected = selectedImages.toMutableList()
                    selected.remove(uri)
                    selectedImages = selected
                    viewModel?.removeUploadedFile(uri.toString())
                },
                contentAlignment = Alignment.TopEnd) {
                Image(painter = painterResource(id = R.mipmap.zen_search_clear), contentDescription = null,
                    modifier = Modifier.size((20 * scale).dp), contentScale = ContentScale.Crop)
            }
            // Covers the thumbnail until the upload callback resets the flag.
            if (uploading) {
                Box(modifier = Modifier.size((85 * scale).dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size((30 * scale).dp),
                        color = colorResource(id = R.color.zen_theme), strokeWidth = (3 * scale).dp)
                }
            }
        }
    }

    /**
     * Full-width, text-only button without a ripple. It simply runs onDismiss.
     */
    @Composable
    fun showPopButton(title:String, onDismiss:() -> Unit) {
        Box(modifier = Modifier
            .fillMaxWidth()
            .height((50 * scale).dp)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onDismiss() },
            contentAlignment = Alignment.Center) {
            CustomNoPaddingText(title, colorResource(id = R.color.zen_white), 16.sp, 1)
        }
    }

    /**
     * Composes whichever dialogs their flags request; several can be composed at once.
     */
    @Composable
    fun showPopDialog(viewModel: FeedBackViewModel) {
        val deviceList = viewModel.deviceList.observeAsState(initial = listOf())
        val defaultDevice = stringResource(id = R.string.zen_select_device)
        if (isShowDeviceDialog()) {
            FeedBackDeviceDialog(viewModel, deviceList.value, {
                setShowDeviceDialog(false)
            }, { item: FeedBackDeviceItem? ->
                this.viewModel?.selectDevice(item?.productName ?: defaultDevice)
                this.viewModel?.selectProductId(item?.productId ?: 0)
                setShowDeviceDialog(false)
            })
        }
        val defaultQuestion = stringResource(id = R.string.zen_select_question_type)
        if (isShowTypeDialog()) {
            FeedBackCategoryUIDialog(viewModel, {
                setShowTypeDialog(false)
            }, { type: String? ->
                this.viewModel?.selectQuestionType(type ?: defaultQuestion)
                setShowTypeDialog(false)
            })
        }
        if (isShowPopUp()) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
                showPopUpView()
            }
        }
    }

    /**
     * Fixed-size pill button. Its gradient uses the theme color at both ends.
     */
    @Composable
    private fun showSubmitButton() {
        Box(modifier = Modifier
            .width((313 * scale).dp)
            .height((42 * scale).dp)
            .background(Brush.horizontalGradient(listOf(colorResource(id = R.color.zen_theme),
                colorResource(id = R.color.zen_theme))), RoundedCornerShape((21 * scale).dp))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                // Mark the missing required fields before handing over to the submit action
                val deviceName = viewModel?.deviceName?.value
                // Missing fields are only marked in red here. onSubmit runs in every case, so it
                // must check isDeviceError and isDescriptionError itself before going on.
                if (deviceName.isNullOrEmpty()) { setDeviceError(true) }
                if (description.isEmpty()) { setDescriptionError(true) }
                onSubmit()
            },
            contentAlignment = Alignment.Center) {
            CustomNoPaddingText(stringResource(R.string.zen_submit_button), colorResource(id = R.color.zen_black), 16.sp, 1)
        }
        Spacer(modifier = Modifier.height((10 * scale).dp))
    }

    /**
     * Placeholder add tile. The 100 dp width includes its 15 dp start padding around the 85 dp
     * image.
     */
    @Composable
    fun showUnselectImage(onClick:() -> Unit) {
        Box(modifier = Modifier
            .width((100 * scale).dp)
            .height((85 * scale).dp)
            .padding(start = (15 * scale).dp)
            .clickable { onClick() }) {
            RoundImage(R.mipmap.zen_feedback_icon, (85 * scale).dp, (85 * scale).dp, (7 * scale).dp)
        }
    }
}
