/*
 * Builds the registration form as a Compose content lambda: a country picker row, account input,
 * an optional password input, a tip or fixed gap, a Next button, a switch-to-login hint and the
 * user agreement. registerType.element picks the variant: type 0 always enables Next, type 2 adds
 * the password field and its error tip, and any other type validates one value as an account. The
 * States are read inside Form, so changes to country, code, checkbox or password redraw it, and
 * each tap wired up here writes a string key into viewModel.clickEvent.
 */
package app.login.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.smart.aurzen.R
import com.smart.aurzen.login.bean.CountryBean
import app.login.LoginViewModule
import app.login.widget.LoginInputViews
import app.util.ScaleUtil
import app.util.ValidationUtil
import kotlin.jvm.internal.Ref

/**
 * Usable wherever a (Composer, Int) -> Unit content lambda is taken; ui draws the shared button,
 * hint and agreement pieces, and the four States are read only inside Form.
 */
class RegisterActivityView(
    private val viewModel: LoginViewModule,
    private val registerType: Ref.IntRef,
    private val ui: LoginActivityUi,
    private val parentChanged: Int,
    private val countryState: State<CountryBean>,
    private val codeState: State<String>,
    private val checkedState: State<Boolean>,
    private val passwordState: State<String>
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        Content(composer, changed)
    }

    private fun Content(composer: Composer, changed: Int) {
        // When changed masked with 11 equals 2 and the composer reports skipping, skipToGroupEnd
        // keeps the earlier output and Form does not run.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Start and end are each guarded by isTraceInProgress, so a trace section opens and
            // closes only while tracing runs.
            if (isTraceInProgress()) {
                traceEventStart(1562624374, changed, -1, "com.example.projector.compose.LoginActivityUI.RegisterActivityView.<anonymous> (LoginActivityUI.kt:411)")
            }
            composer.composeContent { Form() }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    @Composable
    private fun Form() {
        Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(25)))
        // Country row: label, the selected country's English name and an arrow; a tap anywhere
        // posts "click_login_choose_country".
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = ScaleUtil.scaleToFloat(52))
                .padding(start = ScaleUtil.scaleToFloat(31), end = ScaleUtil.scaleToFloat(31))
                .border(ScaleUtil.scaleToFloat(1), colorResource(R.color.zen_4d4d4d), RoundedCornerShape(ScaleUtil.scaleToFloat(10)))
                .clickable(onClick = ClickChooseCountryAction(viewModel)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label and the inner Row both have weight 1, so after the fixed 19- and 6-unit
            // spacers they split the row's remaining width in half.
            Spacer(Modifier.width(ScaleUtil.scaleToFloat(19)))
            Text(
                stringResource(R.string.zen_login_country_region),
                modifier = Modifier.weight(1.0f),
                color = colorResource(R.color.zen_white),
                fontSize = ScaleUtil.scaleToLong(14)
            )
            Spacer(Modifier.width(ScaleUtil.scaleToFloat(6)))
            // Inside, the name has weight 1 and the arrow 0.1, so the width left after the 8- and
            // 22-unit spacers splits 1:0.1; of 110 units the name gets 100 and the arrow 10.
            Row(
                modifier = Modifier.weight(1.0f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    countryState.value.nameEnglish,
                    modifier = Modifier.weight(1.0f),
                    color = colorResource(R.color.zen_white),
                    fontSize = ScaleUtil.scaleToLong(14),
                    textAlign = TextAlign.End
                )
                Spacer(Modifier.width(ScaleUtil.scaleToFloat(8)))
                Image(painterResource(R.drawable.right_arrow), "go to", Modifier.weight(0.1f))
                Spacer(Modifier.width(ScaleUtil.scaleToFloat(22)))
            }
        }
        Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(25)))
        LoginInputViews.AccountInput(viewModel, true)
        Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(4)))
        if (registerType.element == 2) {
            // Only type 2 adds a password field; it passes null where ResetPasswordView passes its
            // label and hint string resources.
            LoginInputViews.PasswordInput(viewModel, null, null, true, false, true)
        }
        // The tip shows only for type 2 with a non-empty code or a checked box. Both other paths
        // clear showPasswordTip (on every recomposition that takes them) and keep a 17-unit gap.
        if (codeState.value.isNotEmpty() || checkedState.value) {
            // Type 2 places a 10-unit gap on each side of the tip, which shows the code state's
            // text, instead of the single 17-unit gap.
            if (registerType.element == 2) {
                Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(10)))
                LoginInputViews.errorTipView(codeState.value)
                Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(10)))
            } else {
                viewModel.showPasswordTip.value = false
                Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(17)))
            }
        } else {
            viewModel.showPasswordTip.value = false
            Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(17)))
        }
        // Type 0 needs no input check before going on; type 2 validates both states, the password
        // state's value first and the code state's second; any other type checks only the
        // password state's value, as an account.
        val nextButtonEnabled = when (registerType.element) {
            0 -> true
            2 -> ValidationUtil.isValidLogin(passwordState.value, codeState.value)
            else -> ValidationUtil.isValidAccount(passwordState.value)
        }
        // Next is enabled per the when above; a tap runs ClickRegisterAction, which posts
        // "click_login_register".
        ui.showUnifiedEventButton(stringResource(R.string.zen_login_next), nextButtonEnabled, ClickRegisterAction(viewModel))
        Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(17)))
        // Hint text pair whose action posts "click_login" through RegisterScreenLoginAction.
        ui.showLoginOrRegister(
            stringResource(R.string.zen_login_register_hint1),
            stringResource(R.string.zen_login_register_hint2),
            RegisterScreenLoginAction(viewModel)
        )
        // Only types other than 2 get a 22-unit gap between the hint and the agreement.
        if (registerType.element != 2) {
            Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(22)))
        }
        // Agreement tabs: index 0 posts "personal_information", any other index
        // "account_security".
        ui.showUserAgreementView(AccountTabSelectAction(viewModel))
    }
}
