/*
 * Draws the login, registration, password-reset and email-binding screens as Compose functions
 * that read LiveData from a LoginViewModule or LoginPhoneViewModel with observeAsState, so each
 * page recomposes when those values change. User actions go straight back to the same view model,
 * either as method calls or, on the phone page, as strings written to menuAction. Five pages put
 * their content inside showLoginBaseView, which supplies the dark background, logo, heading,
 * tap-to-clear-focus and an optional back arrow. The two bind pages build a similar frame by hand.
 * The shared button, agreement links, agreement checkbox and text-link row at the end are reused
 * across the pages.
 */
package app.login.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import app.login.LoginPhoneViewModel
import app.login.LoginViewModule
import app.login.widget.LoginGradient
import app.login.widget.LoginInputViews
import app.profile.view.EditProfileView
import app.util.ScaleUtil
import com.smart.aurzen.R
import com.smart.aurzen.login.bean.CountryBean

/**
 * Holds no state of its own. Every page keeps its values in the view model passed to it, so one
 * page can be recomposed or swapped for another without losing what was typed.
 */
object LoginActivityUi {

    /** The screens write `LoginActivityUi()`: the object itself. */
    operator fun invoke(): LoginActivityUi = this

    /** The reset-password page under the name ResetPasswordCPActivity calls it by. */
    @Composable
    fun showResetPasswordView(email: String, vm: LoginViewModule) = showPasswordResetView(email, vm)

    /*输入密码页面*/
    @Composable
    fun showLoginView(vm: LoginViewModule) {

        vm.getAccount().observeAsState("")
        // Drives the rule tip below. An empty password hides the tip, and any typed character
        // shows it.
        val password by vm.password.observeAsState("")

        // No back arrow here, because isNeedBack keeps its default of false. The trailing lambda
        // becomes the content slot, placed under the heading.
        showLoginBaseView(
            title = stringResource(R.string.zen_enter_password)
        ){

            // 邮箱输入框
            LoginInputViews.emailInputView(vm)

            // Password field: Confirm logs in with the account and this password.
            EditProfileView.PasswordView(vm)

            // The rule tip for the typed password, shown once something is typed.
            if (password.isNotEmpty()) {
                // Gets the raw password text and is composed only while that text is non-empty.
                LoginInputViews.errorTipView(password)
            }

            // isEnable keeps its default of true, so Confirm is always coloured and always calls
            // login, whatever the fields hold.
            showUnifiedEventButton(stringResource(R.string.zen_confirm), onClick = { vm.login() })

            // The link LoginCPActivity's "click_login_reset_password" handler waits for.
            showLoginOrRegister("", stringResource(R.string.zen_login_forget_password)) { vm.forgetPassword() }

            // The index from showUserAgreementView goes through unchanged: 0 for the user
            // agreement link, 1 for the privacy link.
            showUserAgreementView { vm.openAgreement(it) }

        }

    }

    /*登录基础组件*/
    @Composable
    fun showLoginBaseView(
        title : String,
        isNeedBack: Boolean = false ,
        onBackClick: () -> Unit = {},
        content: @Composable (() -> Unit)? = null,
    ) {

        // Captured once per composition so the tap detector below can drop focus from whichever
        // input field holds it.
        val focusManager = LocalFocusManager.current

        // The Box stacks its children. The Column fills it, and the back arrow composed after the
        // Column is drawn on top of it at the Box's default top-start corner.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.zen_111111)) ,
        ) {

            // pointerInput comes before padding, so the tap detector covers the whole Column,
            // including the top padding. Its Unit key installs the detector once instead of
            // restarting it on each recomposition. Taps that a child consumes, such as a button or
            // a field, do not reach it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) { detectTapGestures { focusManager.clearFocus() } }
                    .padding(top = ScaleUtil.scaleToFloat(41)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Fixed gap above the logo, sized through ScaleUtil like every other dimension on
                // these pages.
                Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(86)))

                // The logo sits between the two spacers, so the heading always starts below it at
                // the same offset.
                Image(painter = painterResource(R.mipmap.zen_logo_page), contentDescription = "modify_icon")

                // Fixed gap between the logo and the heading.
                Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(74)))

                // The page's heading, above its content.
                Text(
                    text = title,
                    color = colorResource(R.color.zen_white),
                    fontSize = ScaleUtil.scaleToSp(20),
                    fontWeight = FontWeight.Bold
                )

                // 页面
                content?.invoke()

            }

            // Only pages that pass isNeedBack = true get the arrow. showForgetPasswordView is the
            // only shown caller that does.
            if (isNeedBack){

                Column(
                    modifier = Modifier
                        .padding(top = ScaleUtil.scaleToFloat(4))
                        .clickable { onBackClick() }
                ) {
                    // The arrow has no content description, so screen readers get no label for it.
                    // The click is handled by the wrapping Column.
                    Image(painter = painterResource(R.mipmap.zen_return), contentDescription = "")
                }
            }

        }

    }


    /*登录页面*/
    @Composable
    fun showLoginPhoneView(vm: LoginPhoneViewModel) {

        // Shown as plain text above the phone field. An empty phone value renders an empty line.
        val phoneNumber by vm.phone.observeAsState("")

        // The outer Box exists so the return arrow below can be layered over the base view, which
        // gets isNeedBack left false.
        Box(modifier = Modifier.fillMaxSize()) {

            // An empty title still composes the heading Text, so the heading's vertical space
            // stays in the layout.
            showLoginBaseView(
                ""
            ){

                // Echoes the phone LiveData, so it follows whatever the phone field writes back
                // into it.
                Text(
                    text = phoneNumber,
                    color = colorResource(R.color.zen_white),
                    fontSize = ScaleUtil.scaleToSp(16)
                )

                // Phone number field and the Next button ("click_login": agreement and number
                // check, then the SMS code request).
                EditProfileView.showPhoneAccountView(vm)
                showUnifiedEventButton(stringResource(R.string.zen_login_next), onClick = { vm.menuAction.value = "click_login" })

                // The row toggles the checkbox; the two links open the user agreement (0) and the
                // privacy policy (1).
                showCheckUserAgreementView(vm) { vm.menuAction.value = if (it == 0) "personal_information" else "account_security" }

            }

            // Composed after the base view, so it is drawn on top at the Box's top-start corner.
            // It has no top padding, unlike the arrows in the bind pages.
            Image(painter = painterResource(R.mipmap.zen_return), contentDescription = ""  , modifier = Modifier.clickable { vm.goBack() })

        }

    }




    /*注册部分*/
    @Composable
    fun showRegisterView(emailStr: String , vm: LoginViewModule) {
        // Read for the Confirm button's enabled state, which needs a non-empty account.
        val account by vm.getAccount().observeAsState("")
        val password by vm.password.observeAsState("")
        // A null codeId hides the password fields. Any non-null value shows them.
        val codeId by vm.codeId.observeAsState()
        // Agreement state from the view model. Until a value is posted it counts as false, so
        // Confirm starts disabled.
        val agreeValue by vm.getCheckedValue().observeAsState(false)
        // Declared var so a non-empty emailStr can override it below. Example: codeId null and
        // emailStr "" gives 0, so no password fields. codeId set, or any emailStr, gives 2.
        var codeValue = if (codeId == null) 0 else 2
        // Until country posts a value, register receives a CountryBean of six empty strings.
        val countryBean by vm.country.observeAsState(CountryBean("", "", "", "", "", ""))

        // A page opened with an email skips straight to the password step, whatever codeId holds.
        if (emailStr.isNotEmpty()) {
            codeValue = 2
            // The account starts as emailStr (once per emailStr, so later edits stay), and the
            // password fields stay shown.
            remember(emailStr) { vm.getAccount().value = emailStr }
        }

        // Uses the named content parameter instead of a trailing lambda. isNeedBack stays false,
        // so no back arrow is shown.
        showLoginBaseView(
            stringResource(R.string.zen_login_create_account),
            content = {

                // 邮箱输入框
                LoginInputViews.emailInputView(vm)

                if (codeValue == 2) {
                    // The same password block, with the same three flags, also appears on the
                    // reset and bind-password pages, so a change to
                    // LoginInputViews.showResetPasswordView affects all three.
                    LoginInputViews.showResetPasswordView(
                        vm,
                        stringResource(R.string.zen_login_new_password),
                        stringResource(R.string.zen_entert_newt_password),
                        true,
                        false,
                        true
                    )
                }

                if (password.isNotEmpty()) {
                    // Shown whether or not the password fields are visible, as long as the
                    // password LiveData holds text.
                    LoginInputViews.errorTipView(password)
                }

                showUnifiedEventButton(
                    stringResource(R.string.zen_confirm),
                    isEnable = agreeValue && account.isNotEmpty(),
                    onClick = { vm.register(countryBean) }
                )

                showUserAgreementView { vm.openAgreement(it) }

            }

        )

    }



    /*忘记密码页面*/
    @Composable
    fun showForgetPasswordView(emailStr: String , vm: LoginViewModule){
        // Drives Confirm below. An empty emailStr also clears the account on first composition, so
        // the button starts disabled until an address is typed.
        val account by vm.getAccount().observeAsState("")
        // The account starts as emailStr (once per emailStr, so later edits stay).
        remember(emailStr) { vm.getAccount().value = emailStr }
        // Positional arguments: title, isNeedBack = true (draws the back arrow), the arrow's click
        // handler, then the content.
        showLoginBaseView(
            stringResource(R.string.zen_login_forget_password),
            true,
            { vm.goBack() },
            {
                // 邮箱输入框
                LoginInputViews.emailInputView(vm)

                // Disabled means grey and ignoring taps, not removed. sendResetEmail only runs
                // with a non-empty account.
                showUnifiedEventButton(
                    stringResource(R.string.zen_confirm),
                    isEnable = account.isNotEmpty(),
                    onClick = { vm.sendResetEmail() }
                )

                // Same 0/1 mapping to openAgreement as the other pages.
                showUserAgreementView { vm.openAgreement(it) }
            }
        )

    }


    /*重置密码页面*/
    @Composable
    fun showPasswordResetView(email: String , vm: LoginViewModule) {

        // Only controls whether the rule tip is shown.
        val password by vm.password.observeAsState("")
        // Written on every composition and recomposition of this page, not only the first, so the
        // flag is already true before Confirm can be tapped.
        vm.isResetPassword.value = true

        // No back arrow on this page, since isNeedBack stays false.
        showLoginBaseView(
            stringResource(R.string.zen_password_reset_title)
        ){

            // The email parameter is shown read-only. No field on this page edits it.
            Text(
                text = email,
                color = colorResource(R.color.zen_white),
                fontSize = ScaleUtil.scaleToSp(16)
            )

            // Shares the password inputs with the register and bind-password pages.
            LoginInputViews.showResetPasswordView(
                vm,
                stringResource(R.string.zen_login_new_password),
                stringResource(R.string.zen_entert_newt_password),
                true,
                false,
                true
            )

            // A non-empty password shows the tip. With nothing typed, nothing is composed here.
            if (password.isNotEmpty()) {
                // Receives the same password LiveData value that gates it.
                LoginInputViews.errorTipView(password)
            }

            // Passes the email parameter rather than the account LiveData, so the reset always
            // targets the address the page was opened with.
            showUnifiedEventButton(stringResource(R.string.zen_confirm), onClick = { vm.resetPassword(email) })

        }

    }


    /*填写邮箱页面*/
    @Composable
    fun showBindEmailView(vm: LoginViewModule) {

        // Same tap-to-clear-focus setup as showLoginBaseView, repeated because this page does not
        // use the base view.
        val focusManager = LocalFocusManager.current

        // Same dark background as the base view, but this page has no logo and no scaled top
        // spacers.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.zen_111111))
        ) {

            // Top padding is 21 here against 41 in the base view. pointerInput again comes before
            // padding, so the padding area clears focus too.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) { detectTapGestures { focusManager.clearFocus() } }
                    .padding(top = ScaleUtil.scaleToFloat(21)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Heading with 31 of horizontal padding, centred across the full width.
                Text(
                    stringResource(R.string.zen_login_bind_email),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = ScaleUtil.scaleToFloat(31), end = ScaleUtil.scaleToFloat(31)),
                    color = colorResource(R.color.zen_white),
                    fontSize = ScaleUtil.scaleToSp(18),
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center
                )

                // Gap between the heading and the email field.
                Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(14)))

                // 邮箱输入框
                LoginInputViews.mailInputView(vm)

                // Gap between the email field and the Confirm button.
                Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(17)))

                // 确认按钮
                showUnifiedEventButton(stringResource(R.string.zen_confirm), onClick = { vm.bindEmail() })

                // Gap between the button and the first note.
                Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(12)))

                // First explanatory note, left-aligned with the same 31 margins as the heading.
                Text(
                    stringResource(R.string.zen_bind_email_note1),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = ScaleUtil.scaleToFloat(31), end = ScaleUtil.scaleToFloat(31)),
                    color = colorResource(R.color.zen_white),
                    fontSize = ScaleUtil.scaleToSp(14)
                )

                // Gap between the two notes.
                Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(16)))

                // Second note, styled the same as the first.
                Text(
                    stringResource(R.string.zen_bind_email_note1_1),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = ScaleUtil.scaleToFloat(31), end = ScaleUtil.scaleToFloat(31)),
                    color = colorResource(R.color.zen_white),
                    fontSize = ScaleUtil.scaleToSp(14)
                )

                // Composed last in the Column, under the notes.
                showUserAgreementView { vm.openAgreement(it) }

            }

            // 返回箭头
            Column(
                modifier = Modifier
                    .padding(top = ScaleUtil.scaleToFloat(4))
                    .clickable { vm.goBack() }
            ) {
                // Drawn over the Column's top-left corner, with the click handled by the wrapping
                // Column.
                Image(painter = painterResource(R.mipmap.zen_return), contentDescription = "")
            }

        }

    }


    /*确认邮箱收取邮件*/
    @Composable
    fun showBindPasswordView(email: String , vm: LoginViewModule) {

        // Controls both the tip and the spacing around it, and whether the closing hint under the
        // button is shown.
        val statePassword by vm.password.observeAsState("")

        // Same focus-clearing setup as showBindEmailView.
        val focusManager = LocalFocusManager.current

        // Same hand-built frame as showBindEmailView: dark background, Column, and an overlaid
        // back arrow.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.zen_111111))
        ) {

            // pointerInput before padding, so taps anywhere in the page, top padding included,
            // clear focus.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) { detectTapGestures { focusManager.clearFocus() } }
                    .padding(top = ScaleUtil.scaleToFloat(21)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Page heading, centred with 31 of padding on each side.
                Text(

                    stringResource(R.string.zen_set_password_page),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = ScaleUtil.scaleToFloat(31), end = ScaleUtil.scaleToFloat(31)),
                    color = colorResource(R.color.zen_white),
                    fontSize = ScaleUtil.scaleToSp(18),
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center

                )

                // Gap between the heading and the email line.
                Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(10)))

                // Shows the email being bound. Its start padding of 41 is wider than the 31 used
                // elsewhere on the page.
                Text(
                    text = email,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = ScaleUtil.scaleToFloat(41), end = ScaleUtil.scaleToFloat(31)),
                    color = colorResource(R.color.zen_white),
                    fontSize = ScaleUtil.scaleToSp(16)
                )

                // Gap above the password inputs.
                Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(30)))

                // Same password block and flags as the register and reset pages.
                LoginInputViews.showResetPasswordView(
                    vm,
                    stringResource(R.string.zen_login_new_password),
                    stringResource(R.string.zen_entert_newt_password),
                    true,
                    false,
                    true
                )
                // 有提示的时候显示提示 不然就空出来一个距离
                if (statePassword.isNotEmpty()) {
                    // Without a tip, the single 35 spacer below keeps the button roughly where it
                    // sits when a tip is shown.
                    Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(10)))
                    // Gets the same password value that made it visible.
                    LoginInputViews.errorTipView(statePassword)
                    // Closes the tip with the same gap it opened with.
                    Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(10)))
                } else {
                    // The tip-free case: one fixed gap instead of gap, tip, gap.
                    Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(35)))
                }

                // Always enabled. bindPassword runs on any tap, even with no password typed.
                showUnifiedEventButton(stringResource(R.string.zen_confirm), onClick = { vm.bindPassword() })

                // Gap between the button and the hint or the agreement links.
                Spacer(modifier = Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(12)))

                // The hint is hidden as soon as a password is typed, the opposite of the tip
                // above.
                if (statePassword.isEmpty()){
                    // The email is passed as the string resource's format argument.
                    Text(

                        text = stringResource(R.string.zen_bind_email_tip2 , email),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = ScaleUtil.scaleToFloat(31), end = ScaleUtil.scaleToFloat(31)),
                        color = colorResource(R.color.zen_white),
                        fontSize = ScaleUtil.scaleToSp(14)

                    )
                }

                // Same 0/1 mapping as the other pages.
                showUserAgreementView { vm.openAgreement(it) }

            }

            // 返回箭头
            Column(
                modifier = Modifier
                    .padding(top = ScaleUtil.scaleToFloat(4))
                    .clickable { vm.goBack() }
            ) {
                // Overlaid at the top-left of the Box, like the arrow in showBindEmailView.
                Image(painter = painterResource(R.mipmap.zen_return), contentDescription = "")
            }

        }

    }


    /*登录或注册切换*/
    @Composable
    fun showLoginOrRegister(left: String, right: String, onClick: () -> Unit = {}) {

        // Both texts are centred together as one group across the full width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Painted with LoginGradient's brush and not clickable. When left is "", as in
            // showLoginView, it takes no visible space.
            Text(
                text = left,
                fontSize = ScaleUtil.scaleToSp(14),
                style = TextStyle(brush = LoginGradient.textBrush()),
                textAlign = TextAlign.Justify
            )

            // The 3 gap is kept even when left is empty, so the link sits slightly off centre.
            Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(3)))

            // Only this text responds to taps, and it calls the onClick passed in.
            Text(
                text = right,
                modifier = Modifier.clickable { onClick() },
                color = colorResource(R.color.zen_theme),
                fontSize = ScaleUtil.scaleToSp(14),
                textAlign = TextAlign.Justify
            )

        }

    }


    /*用户协议 0 用户协议 1 隐私协议*/
    @Composable
    fun showUserAgreementView(onClick: (Int) -> Unit = {}) {

        // Wraps the row so it is laid out in a ColumnScope, which the weight(1f) below requires.
        Column {

            // Bottom-aligned with 35 of bottom padding and 31 on each side.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = ScaleUtil.scaleToFloat(31),
                        bottom = ScaleUtil.scaleToFloat(35),
                        end = ScaleUtil.scaleToFloat(31)
                    ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Bottom
            ) {

                // Reports 0 for the user agreement link.
                Text(
                    stringResource(R.string.zen_login_user_agreement),
                    modifier = Modifier.clickable { onClick(0) },
                    fontSize = ScaleUtil.scaleToSp(12),
                    style = TextStyle(fontSize = ScaleUtil.scaleToSp(12), color = colorResource(R.color.zen_theme))
                )

                Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(4)))

                // Connecting text between the two links. It takes no taps.
                Text(
                    stringResource(R.string.zen_login_might_text),
                    fontSize = ScaleUtil.scaleToSp(12),
                    style = TextStyle(fontSize = ScaleUtil.scaleToSp(12), color = colorResource(R.color.zen_theme))
                )

                // Same 4 gap on each side of the connecting text.
                Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(4)))

                // Reports 1 for the privacy link.
                Text(
                    stringResource(R.string.zen_login_privacy_agreement),
                    modifier = Modifier.clickable { onClick(1) },
                    fontSize = ScaleUtil.scaleToSp(12),
                    style = TextStyle(fontSize = ScaleUtil.scaleToSp(12), color = colorResource(R.color.zen_theme))
                )

            }

        }

    }


    /*勾选同意用户协议*/
    @Composable
    fun showCheckUserAgreementView(vm: LoginPhoneViewModel, onClick: (Int) -> Unit = {}) {

        // Until a value is posted, checked counts as false, so the unchecked image is shown.
        val checked by vm.getAgreeChecked().observeAsState(false)

        // Wraps the row the same way showUserAgreementView does, but without a weight.
        Column {

            // The whole row toggles the box. A remembered interaction source with indication =
            // null shows no ripple.
            Row(
                modifier = Modifier
                    .padding(
                        start = ScaleUtil.scaleToFloat(31),
                        bottom = ScaleUtil.scaleToFloat(35),
                        end = ScaleUtil.scaleToFloat(31)
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // Writes the opposite of the last observed value. Example: checked false,
                        // the tap stores true, and the row recomposes with the agree image.
                        vm.getAgreeChecked().value = !checked
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Picks the image from the checked value, with no separate state for it.
                Image(
                    painter = painterResource(if (checked) R.mipmap.zen_logout_agree else R.mipmap.zen_logout_disagree),
                    contentDescription = ""
                )

                Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(4)))

                // Lead-in text. Tapping it falls through to the row and toggles the box.
                Text(
                    stringResource(R.string.zen_login_agreement_text),
                    fontSize = ScaleUtil.scaleToSp(12),
                    style = TextStyle(fontSize = ScaleUtil.scaleToSp(12), color = colorResource(R.color.zen_white))
                )

                Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(4)))

                // Has its own clickable, which takes the tap, so this link reports 0 without
                // toggling the box.
                Text(
                    modifier = Modifier.clickable { onClick(0) },
                    text = stringResource(R.string.zen_agree_user_agreement),
                    fontSize = ScaleUtil.scaleToSp(12),
                    style = TextStyle(fontSize = ScaleUtil.scaleToSp(12), color = colorResource(R.color.zen_theme))
                )

                Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(4)))

                // Joining word between the links. Like the lead-in, it toggles the box when
                // tapped.
                Text(
                    stringResource(R.string.zen_login_agreement_and),
                    fontSize = ScaleUtil.scaleToSp(12),
                    style = TextStyle(fontSize = ScaleUtil.scaleToSp(12), color = colorResource(R.color.zen_white))
                )

                Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(4)))

                // Reports 1 and, like the first link, takes the tap instead of the row.
                Text(
                    modifier = Modifier.clickable { onClick(1) },
                    text = stringResource(R.string.zen_agree_privacy_agreement),
                    fontSize = ScaleUtil.scaleToSp(12),
                    style = TextStyle(fontSize = ScaleUtil.scaleToSp(12), color = colorResource(R.color.zen_theme))
                )

            }

        }

    }


    /*统一的按钮 不可用时只变灰不响应点击*/
    @Composable
    fun showUnifiedEventButton(text: String, isEnable: Boolean = true, onClick: () -> Unit = {}) {

        // Used to drop focus from the active field before the action runs.
        val focusManager = LocalFocusManager.current
        val buttonWidth = remember { mutableIntStateOf(200) }

        // padding comes before background and clickable, so the rounded fill and the touch area
        // both start 31 in from each side, and taps in those margins do nothing.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(52))
                .padding(start = ScaleUtil.scaleToFloat(31), end = ScaleUtil.scaleToFloat(31))
                .background(
                    colorResource(if (isEnable) R.color.zen_theme else R.color.zen_1e1e1e),
                    RoundedCornerShape(ScaleUtil.scaleToFloat(10))
                )
                .onGloballyPositioned { buttonWidth.intValue = it.size.width }
                .clickable {
                    // The Row stays clickable while disabled. This check is what makes taps do
                    // nothing when isEnable is false.
                    if (isEnable) {
                        // Focus is cleared first, so whichever field held it gives it up before
                        // onClick starts the action.
                        focusManager.clearFocus()
                        onClick()
                    }
                },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The label colour follows isEnable, zen_black when enabled and zen_7a7a7a when not,
            // together with the button's background.
            Text(
                text = text,
                color = colorResource(if (isEnable) R.color.zen_black else R.color.zen_7a7a7a),
                fontSize = ScaleUtil.scaleToSp(14),
                fontWeight = FontWeight.Black
            )

        }

    }

}
