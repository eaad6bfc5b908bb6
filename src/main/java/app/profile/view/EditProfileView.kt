/*
 * Builds the Compose input blocks for a phone-and-password form: a two-rule password checklist,
 * two phone-number fields bound to different view models, and a password field with a show/hide
 * toggle and an error row. Each field keeps its text in a LiveData on its view model and reads it
 * back through observeAsState, so every keystroke goes to the view model first and the field
 * redraws from there. AccountView and PasswordView share one LoginViewModule: the phone field
 * publishes phoneFocused and may set loginError, and the password field reads both to decide
 * whether its error row appears. Focus changes and label recomposition also write flags back to
 * the view model, so what shows depends on which field had focus last.
 */
package app.profile.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import app.base.AppGlobals
import app.common.decoration.ZenOutlinedTextField
import app.common.decoration.ZenOutlinedTextFieldDefaults
import app.login.LoginPhoneViewModel
import app.login.LoginViewModule
import app.util.ScaleUtil
import app.util.ToastUtils
import app.util.ValidationUtil
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R

/**
 * Holds no fields; every composable below keeps its own UI state with remember, so two uses on one
 * screen do not share focus or visibility flags.
 */
object EditProfileView {

    @Composable
    fun ShowCheckPasswordView(password: String) {
        // Both checks are recomputed on every recomposition from the password argument alone, with
        // nothing remembered, so the rows follow the caller's current value. Example: "abc12" has
        // length 5, so the length row shows a dot and red text until a sixth character arrives.
        val isLengthValid = password.length >= 6
        // The second rule is whatever ValidationUtil.isValidPassword decides; this view only maps
        // its true or false to a check mark or a dot.
        val isRuleValid = ValidationUtil.isValidPassword(password)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = ScaleUtil.dp(31), end = ScaleUtil.dp(31))
                .border(ScaleUtil.dp(1), colorResource(R.color.zen_4d4d4d), RoundedCornerShape(ScaleUtil.dp(10)))
        ) {
            Spacer(modifier = Modifier.height(ScaleUtil.dp(6)))
            Text(
                text = stringResource(R.string.zen_login_reset_password_tip1),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = ScaleUtil.dp(20)),
                color = colorResource(R.color.zen_white),
                fontSize = ScaleUtil.sp(10)
            )
            Spacer(modifier = Modifier.height(ScaleUtil.dp(8)))
            // Length row: an unmet rule draws the dot and red text, and a met rule swaps in the
            // check mark image and gradient text. Both cases show the same tip string.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = ScaleUtil.dp(33)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (!isLengthValid) {
                    // red dot for an unmet rule
                    Canvas(modifier = Modifier.size(ScaleUtil.dp(6))) {
                        // The radius is half the canvas width, so the circle exactly fills the
                        // square Canvas.
                        drawCircle(color = Color(0xFFFD0404), radius = size.width / 2)
                    }
                } else {
                    Image(painter = painterResource(R.drawable.check_mark), contentDescription = "")
                }
                Spacer(modifier = Modifier.width(ScaleUtil.dp(10)))
                if (!isLengthValid) {
                    Text(
                        text = stringResource(R.string.zen_login_reset_password_tip2),
                        color = colorResource(R.color.zen_fd0404),
                        fontSize = ScaleUtil.sp(10)
                    )
                } else {
                    Text(
                        text = stringResource(R.string.zen_login_reset_password_tip2),
                        style = TextStyle(brush = ZenBrush.textGradient(true), fontSize = ScaleUtil.sp(10))
                    )
                }
            }
            Spacer(modifier = Modifier.height(ScaleUtil.dp(8)))
            // Same layout as the length row, driven by isRuleValid and the third tip string.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = ScaleUtil.dp(33)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (!isRuleValid) {
                    // red dot for an unmet rule
                    Canvas(modifier = Modifier.size(ScaleUtil.dp(6))) {
                        drawCircle(color = Color(0xFFFD0404), radius = size.width / 2)
                    }
                } else {
                    Image(painter = painterResource(R.drawable.check_mark), contentDescription = "")
                }
                Spacer(modifier = Modifier.width(ScaleUtil.dp(10)))
                if (!isRuleValid) {
                    Text(
                        text = stringResource(R.string.zen_login_reset_password_tip3),
                        color = colorResource(R.color.zen_fd0404),
                        fontSize = ScaleUtil.sp(10)
                    )
                } else {
                    Text(
                        text = stringResource(R.string.zen_login_reset_password_tip3),
                        style = TextStyle(brush = ZenBrush.textGradient(true), fontSize = ScaleUtil.sp(10))
                    )
                }
            }
            Spacer(modifier = Modifier.height(ScaleUtil.dp(6)))
        }
    }

    @Composable
    fun showPhoneAccountView(
        viewModel: LoginPhoneViewModel
    ) {
        // observeAsState starts from "" and false until the LiveData delivers a value, so the
        // first frame renders an empty field with no pending state.
        val account by viewModel.account.observeAsState("")
        val pending by viewModel.pending.observeAsState(false)
        val focusRequester = remember { FocusRequester() }
        var isFocused by remember { mutableStateOf(false) }
        var isHintRed by remember { mutableStateOf(false) }
        var isInvalid by remember { mutableStateOf(false) }
        // A pending flag from the view model turns the hint red. Copying it into local state here,
        // during composition, is what carries the LiveData flag into the label.
        if (pending) {
            isHintRed = true
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = ScaleUtil.dp(31), end = ScaleUtil.dp(31))
        ) {
            ZenOutlinedTextField.OutlinedTextField(
                value = account,
                onValueChange = { newText ->
                    val digits = newText.filter { it.isDigit() }
                    if (digits.length <= 11) {
                        viewModel.account.value = digits
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = ScaleUtil.dp(60))
                    .focusRequester(focusRequester)
                    .onFocusChanged {
                        // Gaining focus clears pending, and accountFocused mirrors the focus on
                        // every change, so other views can read whether this field is active.
                        isFocused = it.isFocused
                        if (it.isFocused) {
                            viewModel.pending.value = false
                        }
                        viewModel.accountFocused.value = isFocused
                    },
                textStyle = TextStyle(color = Color.White, fontSize = ScaleUtil.sp(14)),
                label = {
                    if (isFocused) {
                        // The label slot depends on focus and text. A focused field shows the
                        // field name in the theme color. An unfocused empty field shows the hint.
                        // An unfocused field with digits shows an empty Text, so the slot stays
                        // blank beside the number.
                        isInvalid = false
                        // Once the field has been focused, isHintRed stays true, so the hint is
                        // red whenever the user later leaves the field empty.
                        isHintRed = true
                        Text(
                            text = stringResource(R.string.zen_phone_number),
                            color = colorResource(R.color.zen_theme),
                            fontSize = ScaleUtil.sp(14)
                        )
                    } else {
                        if (account.isEmpty()) {
                            isInvalid = false
                            val hint = stringResource(R.string.zen_phone_number_hint)
                            // A pending error shows the hint in red, as in AccountView.
                            Text(
                                text = hint,
                                color = colorResource(if (isHintRed) R.color.zen_fd0404 else R.color.zen_7a7a7a),
                                fontSize = ScaleUtil.sp(14)
                            )
                        } else {
                            isInvalid = !ValidationUtil.isValidPhone(account)
                            Text(text = "")
                        }
                    }
                },
                trailingIcon = {
                    if (account.isNotEmpty()) {
                        // The clear button exists only while there is text. Tapping it writes ""
                        // to the view model, which hides the button and, when the field is
                        // unfocused, brings back the hint.
                        Image(
                            painter = painterResource(R.mipmap.zen_close_web),
                            contentDescription = "",
                            modifier = Modifier
                                .size(ScaleUtil.dp(18))
                                .clickable { viewModel.account.value = "" }
                        )
                    }
                },
                prefix = {
                    if (isFocused || account.isNotEmpty()) {
                        // The prefix appears only once the field is focused or holds digits, so an
                        // idle empty field shows just the hint.
                        Text(
                            text = "+86",
                            color = colorResource(R.color.zen_7a7a7a),
                            fontSize = ScaleUtil.sp(14)
                        )
                        Spacer(modifier = Modifier.width(ScaleUtil.dp(32)))
                    }
                },
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Phone),
                singleLine = true,
                shape = RoundedCornerShape(ScaleUtil.dp(10)),
                colors = ZenOutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color.Gray,
                    unfocusedBorderColor = Color.DarkGray
                )
            )
            Spacer(modifier = Modifier.height(ScaleUtil.dp(16)))
        }
    }

    @Composable
    fun AccountView(vm: LoginViewModule, checkLogin: Boolean = false) {
        // Same wiring as showPhoneAccountView but against LoginViewModule: phoneInput, phoneError
        // and phoneFocused play the parts of account, pending and accountFocused.
        val phone by vm.phoneInput.observeAsState("")
        val phoneError by vm.phoneError.observeAsState(false)
        val focusRequester = remember { FocusRequester() }
        var isFocused by remember { mutableStateOf(false) }
        var isHintRed by remember { mutableStateOf(false) }
        var isInvalid by remember { mutableStateOf(false) }
        if (phoneError) {
            isHintRed = true
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = ScaleUtil.dp(31), end = ScaleUtil.dp(31))
        ) {
            ZenOutlinedTextField.OutlinedTextField(
                value = phone,
                onValueChange = { newText ->
                    val digits = newText.filter { it.isDigit() }
                    if (digits.length <= 11) {
                        // Same digit filtering and 11-digit cap as the other phone field. A longer
                        // edit leaves phoneInput unchanged.
                        vm.phoneInput.value = digits
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = ScaleUtil.dp(60))
                    .focusRequester(focusRequester)
                    .onFocusChanged {
                        isFocused = it.isFocused
                        if (it.isFocused) {
                            // Focusing clears phoneError. Publishing phoneFocused lets
                            // PasswordView hide its error row while the number is being edited.
                            vm.phoneError.value = false
                        }
                        vm.phoneFocused.value = isFocused
                    },
                textStyle = TextStyle(color = Color.White, fontSize = ScaleUtil.sp(14)),
                label = {
                    if (isFocused) {
                        isInvalid = false
                        isHintRed = true
                        // While the phone field is focused, its label clears the shared
                        // loginError, so the password field's error row disappears as soon as the
                        // user returns to the number.
                        vm.loginError.value = false
                        Text(
                            text = stringResource(R.string.zen_phone_number),
                            color = colorResource(R.color.zen_theme),
                            fontSize = ScaleUtil.sp(14)
                        )
                    } else {
                        // When the field is unfocused and empty, this branch emits no label text
                        // and leaves the hint to the placeholder below.
                        if (phone.isEmpty()) {
                            isInvalid = false
                        } else {
                            // Example: with trimmedPassword "abc" and a number that isValidPhone
                            // rejects, loginError becomes true and PasswordView shows its error
                            // row. With trimmedPassword empty, loginError is set to false instead.
                            // Without checkLogin, loginError is left as it was.
                            if (checkLogin) {
                                // with a password entered, an invalid number is reported as a login error
                                vm.loginError.value = vm.trimmedPassword.isNotEmpty() && !ValidationUtil.isValidPhone(phone)
                                isInvalid = vm.trimmedPassword.isEmpty() && !ValidationUtil.isValidPhone(phone)
                            } else {
                                isInvalid = !ValidationUtil.isValidPhone(phone)
                            }
                            Text(text = "")
                        }
                    }
                },
                placeholder = {
                    Text(
                        text = stringResource(R.string.zen_phone_number_hint),
                        color = colorResource(if (isHintRed) R.color.zen_fd0404 else R.color.zen_7a7a7a),
                        fontSize = ScaleUtil.sp(14)
                    )
                },
                trailingIcon = {
                    if (phone.isNotEmpty()) {
                        Image(
                            painter = painterResource(R.mipmap.zen_close_web),
                            contentDescription = "",
                            modifier = Modifier
                                .size(ScaleUtil.dp(18))
                                .clickable { vm.phoneInput.value = "" }
                        )
                    }
                },
                prefix = {
                    Text(
                        text = "+86",
                        color = colorResource(R.color.zen_7a7a7a),
                        fontSize = ScaleUtil.sp(14)
                    )
                    Spacer(modifier = Modifier.width(ScaleUtil.dp(32)))
                },
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Phone),
                singleLine = true,
                shape = RoundedCornerShape(ScaleUtil.dp(10)),
                colors = ZenOutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color.Gray,
                    unfocusedBorderColor = Color.DarkGray
                )
            )
            Spacer(modifier = Modifier.height(ScaleUtil.dp(16)))
        }
    }

    /**
     * The label and hint defaults are resolved with stringResource inside composition, so callers
     * passing nothing get the current locale's strings.
     */
    @Composable
    fun PasswordView(
        vm: LoginViewModule,
        label: String = stringResource(R.string.zen_login_password),
        hint: String = stringResource(R.string.zen_login_enter_password),
        initiallyVisible: Boolean = false,
        showError: Boolean = true,
        showTooLongToast: Boolean = false
    ) {
        val password by vm.passwordInput.observeAsState("")
        val phoneFocused by vm.phoneFocused.observeAsState(false)
        val loginError by vm.loginError.observeAsState(false)
        // isPhoneInvalid lives in this view, not in the view model. Only this field's own label
        // logic sets or clears it.
        var isPhoneInvalid by remember { mutableStateOf(false) }
        val focusRequester = remember { FocusRequester() }
        // initiallyVisible only seeds the remembered flag. After the first composition, changes to
        // the argument are ignored, and only the eye icon toggles visibility.
        var passwordVisible by remember { mutableStateOf(initiallyVisible) }
        var isFocused by remember { mutableStateOf(false) }
        var isPasswordError by remember { mutableStateOf(false) }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = ScaleUtil.dp(31), end = ScaleUtil.dp(31))
        ) {
            ZenOutlinedTextField.OutlinedTextField(
                value = password,
                onValueChange = { newText ->
                    val filtered = ValidationUtil.filterPassword(newText)
                    if (filtered.length <= 22) {
                        vm.passwordInput.value = filtered
                    } else if (showTooLongToast) {
                        ToastUtils.show(
                            MainApplication.Holder.context(),
                            AppGlobals.application().resources.getString(R.string.zen_password_too_long_toast)
                        )
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = ScaleUtil.dp(60))
                    .focusRequester(focusRequester)
                    .onFocusChanged {
                        isFocused = it.isFocused
                        // passwordFocused is published for other views. This field's own error row
                        // is gated on phoneFocused, not on its own focus.
                        vm.passwordFocused.value = isFocused
                    },
                textStyle = TextStyle(color = Color.White, fontSize = ScaleUtil.sp(14)),
                label = {
                    if (isFocused) {
                        // Focusing the password field resets all three flags that feed the error
                        // row, including the shared loginError that AccountView may have set.
                        isPasswordError = false
                        Text(
                            text = label,
                            color = colorResource(R.color.zen_theme),
                            fontSize = ScaleUtil.sp(14)
                        )
                        isPhoneInvalid = false
                        vm.loginError.value = false
                    } else {
                        // When the field is unfocused and empty, the hint is drawn in grey inside
                        // the label slot. Unlike the phone fields, it never turns red.
                        if (password.isEmpty()) {
                            isPasswordError = false
                            Text(
                                text = hint,
                                color = colorResource(R.color.zen_7a7a7a),
                                fontSize = ScaleUtil.sp(14)
                            )
                        } else {
                            // Reads phoneFocused.value directly rather than the observed state; a
                            // null value counts as not focused. The check uses vm.phone, so an
                            // invalid number raises the error under the password field once the
                            // password has text and focus has left it.
                            isPhoneInvalid = vm.phoneFocused.value != true && !ValidationUtil.isValidPhone(vm.phone)
                            Text(text = "")
                        }
                    }
                },
                trailingIcon = {
                    Image(
                        painter = painterResource(
                            if (passwordVisible) R.mipmap.zen_login_password_secret else R.mipmap.zen_login_password_show
                        ),
                        contentDescription = "",
                        modifier = Modifier.clickable { passwordVisible = !passwordVisible }
                    )
                },
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                singleLine = true,
                shape = RoundedCornerShape(ScaleUtil.dp(10)),
                colors = ZenOutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color.Gray,
                    unfocusedBorderColor = Color.DarkGray
                )
            )
            // The row needs an error flag, an unfocused phone field and showError true. Example:
            // loginError is true and the user taps back into the phone field. phoneFocused becomes
            // true and hides the row, and that field's label then clears loginError.
            if (isPasswordError || isPhoneInvalid || loginError) {
                if (!phoneFocused && showError) {
                    Spacer(modifier = Modifier.height(ScaleUtil.dp(4)))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(
                            painter = painterResource(R.mipmap.zen_login_exception_prompt),
                            contentDescription = ""
                        )
                        Spacer(modifier = Modifier.width(ScaleUtil.dp(2)))
                        Text(
                            text = stringResource(R.string.zen_login_error_text),
                            color = colorResource(R.color.zen_fd0404),
                            fontSize = ScaleUtil.sp(12)
                        )
                    }
                }
            }
        }
    }
}
