/*
 * Thin wrappers that pass their arguments straight through in the same order, so each pair differs
 * only in name. AlertDialogGeneral and PermissionDialog draw the same dialog, and so do
 * AlertDialogSimple and GpsPermissionDialog. Visibility is the caller's state, and the wrappers
 * hold none.
 */
package app.login.ui

import androidx.compose.runtime.Composable

// The screens reach the dialogs of CustomDialog.kt under these names.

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

/** The rotating loading indicator ([DialogProgressIndicator]); a back press calls [onDismiss]. */
@Composable
fun LoadingDialog(onDismiss: () -> Unit) {
    // There is no visible flag, so the indicator shows for as long as the caller composes it.
    DialogProgressIndicator(onDismiss)
}
