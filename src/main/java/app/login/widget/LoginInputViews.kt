/*
 * Routes each login-screen field to EditProfileView's composables, and only mailInputView draws
 * its own field. That field reads and writes vm.account itself, dropping whitespace on every edit.
 * PasswordInput picks the PasswordView call that matches which of label and hint are given, so a
 * missing one keeps PasswordView's default rather than being passed as null.
 */
package app.login.widget

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import app.common.decoration.ZenOutlinedTextField
import app.login.LoginViewModule
import app.profile.view.EditProfileView
import app.util.ScaleUtil
import app.util.ValidationUtil
import com.smart.aurzen.R

/**
 * The input fields of the login, register, reset and bind screens: EditProfileView's account and
 * password fields (built on ZenOutlinedTextField) and its password-rule tip.
 */
object LoginInputViews {

    /** The account (phone number) field. */
    @Composable
    fun emailInputView(vm: LoginViewModule) {
        // Calls AccountView without a checkLogin argument.
        EditProfileView.AccountView(vm)
    }

    /** The e-mail field of the bind page (the account field takes phone digits only). */
    @Composable
    fun mailInputView(vm: LoginViewModule) {
        // observeAsState starts at "" until the LiveData holds a value, and recomposes the field
        // whenever account changes.
        val mail = vm.account.observeAsState("").value
        // Each edit is stripped of whitespace before it is stored, so typing "a b" stores "ab" and
        // the field shows "ab" after recomposition. The field uses an e-mail keyboard and a single
        // line.
        ZenOutlinedTextField.OutlinedTextField(
            value = mail,
            onValueChange = { vm.account.value = ValidationUtil.removeWhitespace(it) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = ScaleUtil.dp(31), end = ScaleUtil.dp(31))
                .defaultMinSize(minHeight = ScaleUtil.dp(60)),
            textStyle = TextStyle(color = colorResource(R.color.zen_white), fontSize = ScaleUtil.sp(14)),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
            shape = RoundedCornerShape(ScaleUtil.dp(10))
        )
    }

    /** The password-rule checklist for the typed [password]. */
    @Composable
    fun errorTipView(password: String) {
        EditProfileView.ShowCheckPasswordView(password)
    }

    /** A (new) password field with its [label] and [hint]. */
    @Composable
    fun showResetPasswordView(
        vm: LoginViewModule,
        label: String,
        hint: String,
        initiallyVisible: Boolean,
        showError: Boolean,
        showTooLongToast: Boolean
    ) {
        // Passes all six arguments in order, like the first branch of PasswordInput.
        EditProfileView.PasswordView(vm, label, hint, initiallyVisible, showError, showTooLongToast)
    }

    /** The account field; with [checkLogin] an invalid number next to a typed password is a login error. */
    @Composable
    fun AccountInput(vm: LoginViewModule, checkLogin: Boolean) {
        // Draws the same field as emailInputView, with checkLogin passed on.
        EditProfileView.AccountView(vm, checkLogin)
    }

    /** A password field; a null [label] or [hint] keeps the field's own. */
    @Composable
    fun PasswordInput(
        vm: LoginViewModule,
        label: String?,
        hint: String?,
        initiallyVisible: Boolean,
        showError: Boolean,
        showTooLongToast: Boolean
    ) {
        // Named arguments let PasswordView's own default stand in for whichever of label and hint
        // is null. For example, a label with a null hint takes the second branch and uses the
        // default hint.
        if (label != null && hint != null) {
            EditProfileView.PasswordView(vm, label, hint, initiallyVisible, showError, showTooLongToast)
        } else if (label != null) {
            EditProfileView.PasswordView(vm, label = label, initiallyVisible = initiallyVisible, showError = showError, showTooLongToast = showTooLongToast)
        } else if (hint != null) {
            EditProfileView.PasswordView(vm, hint = hint, initiallyVisible = initiallyVisible, showError = showError, showTooLongToast = showTooLongToast)
        } else {
            // Neither is given, so both come from PasswordView's defaults.
            EditProfileView.PasswordView(vm, initiallyVisible = initiallyVisible, showError = showError, showTooLongToast = showTooLongToast)
        }
    }
}
