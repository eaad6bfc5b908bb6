package app.login.ui

import androidx.compose.foundation.layout.f_2
import com.smart.aurzen.R
import component.LoginInputViews
import l0.n_2
import l0.u3_2
import util.InputValidator
import util.ScreenAdapter
import viewmodel.LoginViewModel
import y.n0_2

/**
 * Reset-password body: title, new-password field, password tip, and a confirm button enabled only
 * when isValidPassword accepts the input.
 */
class ResetPasswordView(
    private val title: String,
    private val parentChanged: Int,
    private val viewModel: LoginViewModel,
    private val ui: LoginActivityUI,
    private val newPasswordState: u3_2<String>
) : (n_2, Int) -> Unit {
    override fun invoke(composer: n_2, changed: Int) {
        Content(composer, changed)
    }

    private fun Content(composer: n_2, changed: Int) {
        // Same 0b1011 test as RegisterActivityView: bit 1 set, bits 0 and 3 clear.
        if ((changed and 11) == 2 && composer.F()) {
            composer.f()
        } else {
            if (l0.q_2.J()) {
                // Paired with the J()-guarded R() at the end of this branch.
                l0.q_2.S(-1422123816, changed, -1, "com.example.projector.compose.LoginActivityUI.ResetPasswordView.<anonymous> (LoginActivityUI.kt:276)")
            }
            val contentModifier = androidx.compose.ui.e_2.a_5
            val contentSpacing = ScreenAdapter
            val fullWidth = f_2.h(contentModifier, 0.0f, 1, null)
            val topSpace = contentSpacing.scaleToFloat(6)
            n0_2.a(f_2.i(fullWidth, topSpace), composer, 0)
            val titleModifier = androidx.compose.foundation.layout.e_2.m(f_2.h(contentModifier, 0.0f, 1, null), contentSpacing.scaleToFloat(40), 0.0f, contentSpacing.scaleToFloat(40), 0.0f, 10, null)
            val titleSize = contentSpacing.scaleToLong(14)
            val titleColor = y1.b_2.a(R.color.zen_white, composer, 0)
            val titleLineHeight = m2.j_2.b.a()
            // parentChanged and 14 keeps only bits 1–3 and forwards them along with title.
            j0.i0_2.b(title, titleModifier, titleColor, titleSize, null, null, null, 0L, null, m2.j_2.h(titleLineHeight), 0L, 0, false, 0, 0, null, null, composer, parentChanged and 14, 0, 130544)
            val gap = contentSpacing.scaleToFloat(6)
            n0_2.a(f_2.i(f_2.h(contentModifier, 0.0f, 1, null), gap), composer, 0)
            val passwordViewState = newPasswordState
            val prompt = y1.h_2.a(R.string.zen_login_new_password, composer, 0)
            val hint = y1.h_2.a(R.string.zen_entert_newt_password, composer, 0)
            val submitAction = viewModel
            LoginInputViews.PasswordInput(submitAction, prompt, hint, true, false, true, composer, 1797128, 0)
            // The tip appears only once at least one character is typed. Empty input keeps a
            // single 35-unit gap in place of 10 + tip + 10.
            if (LoginActivityUI.readNewPasswordState(passwordViewState).length > 0) {
                composer.g(-1774350846)
                n0_2.a(f_2.i(f_2.h(contentModifier, 0.0f, 1, null), contentSpacing.scaleToFloat(10)), composer, 0)
                LoginInputViews.PasswordTip(LoginActivityUI.readNewPasswordState(passwordViewState), composer, 48)
                n0_2.a(f_2.i(f_2.h(contentModifier, 0.0f, 1, null), contentSpacing.scaleToFloat(10)), composer, 0)
                composer.K()
            } else {
                composer.g(-1774350417)
                n0_2.a(f_2.i(f_2.h(contentModifier, 0.0f, 1, null), contentSpacing.scaleToFloat(35)), composer, 0)
                composer.K()
            }
            // Enablement is re-evaluated on every recomposition; the click posts "click_login",
            // the same event as login.
            this.ui.ActionButton(y1.h_2.a(R.string.zen_confirm, composer, 0), InputValidator.isValidPassword(LoginActivityUI.readNewPasswordState(passwordViewState)), ResetPasswordClickAction(this.viewModel), composer, this.parentChanged shl 3 and 7168, 0)
            this.ui.PolicyLinks(ResetPasswordTabAction(this.viewModel), composer, this.parentChanged shr 3 and 112, 0)
            if (l0.q_2.J()) {
                l0.q_2.R()
            }
        }
    }
}
