package app.login.ui

import androidx.compose.runtime.Composable
import app.control.FeedBackViewModel
import com.smart.aurzen.modeldata.FeedBackDeviceItem
import compose.FeedBackDeviceDialog

// The screens reach the dialogs of CustomDialog.kt, FeedBackCategoryUI.kt and FeedBackDeviceUI.kt
// under these names.

/** Title, message, cancel and confirm ([CustomAlertWrapDialog]). */
@Composable
fun AlertDialogGeneral(visible: Boolean, title: String, message: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    CustomAlertWrapDialog(visible, title, message, onDismiss, onConfirm)
}

@Composable
fun PermissionDialog(visible: Boolean, title: String, message: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    CustomAlertWrapDialog(visible, title, message, onDismiss, onConfirm)
}

/** Message, cancel and confirm ([CustomAlertDialog]). */
@Composable
fun AlertDialogSimple(visible: Boolean, message: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    CustomAlertDialog(visible, message, onDismiss, onConfirm)
}

@Composable
fun GpsPermissionDialog(visible: Boolean, message: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    CustomAlertDialog(visible, message, onDismiss, onConfirm)
}

@Composable
fun ConfirmDialog(visible: Boolean, message: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    CustomAlertDialog(visible, message, onDismiss, onConfirm)
}

/** The rotating loading indicator ([DialogProgressIndicator]); a back press calls [onDismiss]. */
@Composable
fun LoadingDialog(onDismiss: () -> Unit) {
    DialogProgressIndicator(onDismiss)
}

@Composable
fun LaunchDeviceDialog(onDismiss: () -> Unit) {
    DialogProgressIndicator(onDismiss)
}

@Composable
fun CircularLoadingDialog() {
    DialogProgressIndicator(onDismiss = {})
}

/** The product picker sheet; confirm hands back the product checked in [viewModel]. */
@Composable
fun DeviceSelectDialog(
    viewModel: FeedBackViewModel,
    deviceList: List<FeedBackDeviceItem>,
    onDismiss: () -> Unit,
    onConfirm: (FeedBackDeviceItem?) -> Unit
) {
    FeedBackDeviceDialog(viewModel, deviceList, onDismiss, onConfirm)
}

/** The question type picker sheet; confirm hands back the chosen type. */
@Composable
fun showTypeSelect(viewModel: FeedBackViewModel, onDismiss: () -> Unit, onConfirm: (String?) -> Unit) {
    FeedBackCategoryUIDialog(viewModel, onDismiss, onConfirm)
}
