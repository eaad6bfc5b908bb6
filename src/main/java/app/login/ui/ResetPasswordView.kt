/*
 * Builds the reset-password form as a Compose content lambda: a centered title, a new-password
 * input, then either an error tip fed by the new password's text or a plain 35-unit gap, a Confirm
 * button and the user agreement. newPasswordState is read inside Form, so each change to it
 * redraws the tip and re-runs ValidationUtil.isValidPassword, which sets whether Confirm is
 * enabled. Confirm posts "click_login", and the agreement tabs post "personal_information" for
 * index 0 or "account_security" otherwise.
 */
package app.login.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.smart.aurzen.R
import app.login.LoginViewModule
import app.login.widget.LoginInputViews
import app.util.ScaleUtil
import app.util.ValidationUtil

class ResetPasswordView(
    private val title: String,
    private val parentChanged: Int,
    private val viewModel: LoginViewModule,
    private val ui: LoginActivityUi,
    private val newPasswordState: State<String>
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        Content(composer, changed)
    }

    private fun Content(composer: Composer, changed: Int) {
        // Same skip rule as RegisterActivityView: changed masked with 11 equal to 2 while the
        // composer is skipping keeps the earlier output without running Form.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // Paired with the guarded traceEventEnd at the end of this branch.
                traceEventStart(-1422123816, changed, -1, "com.example.projector.compose.LoginActivityUI.ResetPasswordView.<anonymous> (LoginActivityUI.kt:276)")
            }
            composer.composeContent { Form() }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    @Composable
    private fun Form() {
        Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(6)))
        Text(
            title,
            modifier = Modifier.fillMaxWidth().padding(start = ScaleUtil.scaleToFloat(40), end = ScaleUtil.scaleToFloat(40)),
            color = colorResource(R.color.zen_white),
            fontSize = ScaleUtil.scaleToLong(14),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(6)))
        LoginInputViews.PasswordInput(
            viewModel,
            stringResource(R.string.zen_login_new_password),
            stringResource(R.string.zen_entert_newt_password),
            true, false, true
        )
        // Non-empty text gives 10 units, the tip, then 10 units; empty text gives one 35-unit gap,
        // so the button keeps a fixed offset when nothing is typed.
        if (newPasswordState.value.isNotEmpty()) {
            Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(10)))
            LoginInputViews.errorTipView(newPasswordState.value)
            Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(10)))
        } else {
            Spacer(Modifier.fillMaxWidth().height(ScaleUtil.scaleToFloat(35)))
        }
        // The enabled flag is isValidPassword on the current new password, an empty value
        // included; a tap runs ResetPasswordClickAction.
        ui.showUnifiedEventButton(
            stringResource(R.string.zen_confirm),
            ValidationUtil.isValidPassword(newPasswordState.value),
            ResetPasswordClickAction(viewModel)
        )
        ui.showUserAgreementView(ResetPasswordTabAction(viewModel))
    }
}
