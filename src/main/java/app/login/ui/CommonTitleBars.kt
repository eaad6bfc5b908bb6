/*
 * Both wrappers forward their callback unchanged. TopBar's onBack becomes setTitleView's onClick,
 * and CancelButton labels its button with the cancel string resource.
 */
package app.login.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.smart.aurzen.R

// The screens reach setTitleView (CustomActivityTitle.kt) under these names: a back button and
// a centred title.

@Composable
fun TopBar(title: String, onBack: () -> Unit) {
    setTitleView(title, onClick = onBack)
}

/** The "cancel" text button of the dialogs, standing on its own. */
@Composable
fun CancelButton(onCancel: () -> Unit) {
    CustomDialogOnDismissButton(text = stringResource(R.string.zen_cancel), onDismiss = onCancel)
}
