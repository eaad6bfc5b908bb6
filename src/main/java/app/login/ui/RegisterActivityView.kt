package app.login.ui

import androidx.compose.foundation.layout.f_2
import com.smart.aurzen.R
import com.smart.aurzen.login.bean.CountryBean
import component.LoginInputViews
import kotlin.jvm.internal.Ref
import l0.n_2
import l0.u3_2
import l0.w2_2
import l0.z3_2
import util.InputValidator
import util.ScreenAdapter
import viewmodel.LoginViewModel
import y.n0_2

/**
 * Register form body. registerType is read from the shared Ref on every pass, so a changed element
 * takes effect on the next composition. Type 0 skips input checks; type 2 adds the password field
 * and the tip.
 */
class RegisterActivityView(
    private val viewModel: LoginViewModel,
    private val registerType: Ref.IntRef,
    private val ui: LoginActivityUI,
    private val parentChanged: Int,
    private val countryState: u3_2<CountryBean>,
    private val codeState: u3_2<String>,
    private val checkedState: u3_2<Boolean>,
    private val passwordState: u3_2<String>
) : (n_2, Int) -> Unit {
    override fun invoke(composer: n_2, changed: Int) {
        Content(composer, changed)
    }

    private fun Content(composer: n_2, changed: Int) {
        // 11 is 0b1011, so the test holds only when bit 1 is set and bits 0 and 3 are clear, e.g.
        // changed = 2 or 6.
        if ((changed and 11) == 2 && composer.F()) {
            composer.f()
        } else {
            // Paired with the J()-guarded R() at the end of finishRegister, so finishRegister must
            // stay the last step here.
            if (l0.q_2.J()) {
                l0.q_2.S(1562624374, changed, -1, "com.example.projector.compose.LoginActivityUI.RegisterActivityView.<anonymous> (LoginActivityUI.kt:411)")
            }
            val contentModifier = androidx.compose.ui.e_2.a_5
            val fillWidth = f_2.h(contentModifier, 0.0f, 1, null)
            val screen = ScreenAdapter
            n0_2.a(f_2.i(fillWidth, screen.scaleToFloat(25)), composer, 0)
            val rowModifier = androidx.compose.foundation.d_2.e(
                u.f_2.f(
                    androidx.compose.foundation.layout.e_2.m(
                        f_2.b(f_2.h(contentModifier, 0.0f, 1, null), 0.0f, screen.scaleToFloat(52), 1, null),
                        screen.scaleToFloat(31), 0.0f, screen.scaleToFloat(31), 0.0f, 10, null
                    ),
                    screen.scaleToFloat(1),
                    y1.b_2.a(R.color.zen_4d4d4d, composer, 0),
                    d0.g_2.c(screen.scaleToFloat(10))
                ),
                false, null, null, ClickChooseCountryAction(viewModel), 7, null
            )
            val rowHorizontal = y0.b_2.a.i()
            val selectedCountry = countryState
            // Country row
            composer.g(693286680)
            val spacing = y.b_2.a
            val rowPlacement = y.i0_2.a(spacing.e(), rowHorizontal, composer, 48)
            composer.g(-1323940314)
            val measureGroup = l0.k_2.a(composer, 0)
            val composerLocals = composer.t()
            val emitNode = t1.g_2.f_4.a()
            val modifierApplier = r1.w_2.b(rowModifier)
            val invocationKey = composer.Q()
            if (invocationKey !is l0.f_2<*>) {
                l0.k_2.c()
            }
            composer.E()
            if (composer.r()) {
                composer.L(emitNode)
            } else {
                composer.v()
            }
            val nodeUpdater = z3_2.a(composer)
            z3_2.b(nodeUpdater, rowPlacement, t1.g_2.f_4.e())
            z3_2.b(nodeUpdater, composerLocals, t1.g_2.f_4.g())
            val setterBlock = t1.g_2.f_4.b()
            if (nodeUpdater.r() || nodeUpdater.i() != measureGroup) {
                nodeUpdater.D(measureGroup)
                nodeUpdater.h(measureGroup, setterBlock)
            }
            val appliedNode = w2_2.a(w2_2.b(composer))
            modifierApplier(appliedNode, composer, 0)
            composer.g(2058660585)
            val rowScope = y.k0_2.a
            n0_2.a(f_2.p(contentModifier, screen.scaleToFloat(19)), composer, 0)
            val flagTextModifier = y.j0_2.c(rowScope, contentModifier, 1.0f, false, 2, null)
            val flagText = y1.h_2.a(R.string.zen_login_country_region, composer, 0)
            val flagTextSize = screen.scaleToLong(14)
            j0.i0_2.b(flagText, flagTextModifier, y1.b_2.a(R.color.zen_white, composer, 0), flagTextSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131056)
            n0_2.a(f_2.p(contentModifier, screen.scaleToFloat(6)), composer, 0)
            val flagsRowModifier = y.j0_2.c(rowScope, contentModifier, 1.0f, false, 2, null)
            val rowHorizontal2 = spacing.c()
            val rowVertical2 = y0.b_2.a.i()
            // Selected country and arrow
            composer.g(693286680)
            val flagsRowPlacement = y.i0_2.a(rowHorizontal2, rowVertical2, composer, 54)
            composer.g(-1323940314)
            val flagsMeasureGroup = l0.k_2.a(composer, 0)
            val flagsLocals = composer.t()
            val flagsEmitNode = t1.g_2.f_4.a()
            val flagsModifierApplier = r1.w_2.b(flagsRowModifier)
            if (composer.Q() !is l0.f_2<*>) {
                l0.k_2.c()
            }
            composer.E()
            if (composer.r()) {
                composer.L(flagsEmitNode)
            } else {
                composer.v()
            }
            val flagsNodeUpdater = z3_2.a(composer)
            z3_2.b(flagsNodeUpdater, flagsRowPlacement, t1.g_2.f_4.e())
            z3_2.b(flagsNodeUpdater, flagsLocals, t1.g_2.f_4.g())
            val flagSetter = t1.g_2.f_4.b()
            if (flagsNodeUpdater.r() || flagsNodeUpdater.i() != flagsMeasureGroup) {
                flagsNodeUpdater.D(flagsMeasureGroup)
                flagsNodeUpdater.h(flagsMeasureGroup, flagSetter)
            }
            flagsModifierApplier(w2_2.a(w2_2.b(composer)), composer, 0)
            composer.g(2058660585)
            val selectedFlagModifier = y.j0_2.c(rowScope, contentModifier, 1.0f, false, 2, null)
            // Always the English name of the selected country.
            val selectedFlagText = LoginActivityUI.readCountryState(selectedCountry).getNameEnglish()
            val selectedFlagSize = screen.scaleToLong(14)
            j0.i0_2.b(selectedFlagText, selectedFlagModifier, y1.b_2.a(R.color.zen_white, composer, 0), selectedFlagSize, null, null, null, 0L, null, m2.j_2.h(m2.j_2.b.b()), 0L, 0, false, 0, 0, null, null, composer, 0, 0, 130544)
            n0_2.a(f_2.p(contentModifier, screen.scaleToFloat(8)), composer, 0)
            // The arrow passes 0.1 where both texts pass 1.0.
            val arrowModifier = y.j0_2.c(rowScope, contentModifier, 0.1f, false, 2, null)
            u.b0_2.a(y1.e_2.d(R.drawable.right_arrow, composer, 0), "go to", arrowModifier, null, null, 0.0f, null, composer, 56, 120)
            n0_2.a(f_2.p(contentModifier, screen.scaleToFloat(22)), composer, 0)
            // These eight calls close, innermost first, the six g() and two E() calls opened for
            // the outer and inner rows. Adding or removing one breaks that pairing.
            composer.K()
            composer.M()
            composer.K()
            composer.K()
            composer.K()
            composer.M()
            composer.K()
            composer.K()
            n0_2.a(f_2.i(f_2.h(contentModifier, 0.0f, 1, null), screen.scaleToFloat(25)), composer, 0)
            val inputs = LoginInputViews
            inputs.AccountInput(viewModel, true, composer, 440, 0)
            n0_2.a(f_2.i(f_2.h(contentModifier, 0.0f, 1, null), screen.scaleToFloat(4)), composer, 0)
            composer.g(1730510353)
            // Only type 2 shows a password field.
            if (registerType.element == 2) {
                inputs.PasswordInput(viewModel, null, null, true, false, true, composer, 1772552, 22)
            }
            composer.K()
            // The tip shows only for type 2 with a non-empty code or a checked box. Both other
            // paths clear showPasswordTip and keep a 17-unit gap instead.
            if (!(LoginActivityUI.readCodeState(codeState).length > 0) && !LoginActivityUI.readCheckedState(checkedState)) {
                composer.g(1730510992)
                // Written during composition, so the write repeats on every recomposition that
                // takes this path.
                viewModel.showPasswordTip.o(false)
                n0_2.a(f_2.i(f_2.h(contentModifier, 0.0f, 1, null), screen.scaleToFloat(17)), composer, 0)
                composer.K()
            } else if (registerType.element == 2) {
                composer.g(1730510563)
                n0_2.a(f_2.i(f_2.h(contentModifier, 0.0f, 1, null), screen.scaleToFloat(10)), composer, 0)
                inputs.PasswordTip(LoginActivityUI.readCodeState(codeState), composer, 48)
                n0_2.a(f_2.i(f_2.h(contentModifier, 0.0f, 1, null), screen.scaleToFloat(10)), composer, 0)
                composer.K()
            } else {
                composer.g(1730510992)
                viewModel.showPasswordTip.o(false)
                n0_2.a(f_2.i(f_2.h(contentModifier, 0.0f, 1, null), screen.scaleToFloat(17)), composer, 0)
                composer.K()
            }
            finishRegister(composer, screen, contentModifier)
        }
    }

    private fun finishRegister(composer: n_2, screen: ScreenAdapter, contentModifier: androidx.compose.ui.e_2) {
        // Type 0 needs no input check before going on
        val nextButtonEnabled = if (registerType.element != 0) {
            // Type 2 validates both states, passing the password value first and the code value
            // second.
            if (registerType.element == 2) {
                InputValidator.isValidAccountAndPassword(
                    LoginActivityUI.readPasswordState(passwordState),
                    LoginActivityUI.readCodeState(codeState)
                )
            } else {
                // Any other nonzero type checks only the passwordState value, with isValidAccount.
                InputValidator.isValidAccount(LoginActivityUI.readPasswordState(passwordState))
            }
        } else {
            true
        }
        // shl 3 and 7168 move parentChanged bits 7–9 up to bits 10–12, e.g. 896 becomes 7168.
        ui.ActionButton(y1.h_2.a(R.string.zen_login_next, composer, 0), nextButtonEnabled, ClickRegisterAction(viewModel), composer, parentChanged shl 3 and 7168, 0)
        n0_2.a(f_2.i(f_2.h(contentModifier, 0.0f, 1, null), screen.scaleToFloat(17)), composer, 0)
        ui.HintLink(y1.h_2.a(R.string.zen_login_register_hint1, composer, 0), y1.h_2.a(R.string.zen_login_register_hint2, composer, 0), RegisterScreenLoginAction(viewModel), composer, parentChanged shl 3 and 7168, 0)
        composer.g(1730512124)
        // Types other than 2 get an extra 22-unit gap before the policy links.
        if (registerType.element != 2) {
            n0_2.a(f_2.i(f_2.h(contentModifier, 0.0f, 1, null), screen.scaleToFloat(22)), composer, 0)
        }
        composer.K()
        // shr 3 and 112 move parentChanged bits 7–9 down to bits 4–6, e.g. 896 becomes 112.
        ui.PolicyLinks(AccountTabSelectAction(viewModel), composer, parentChanged shr 3 and 112, 0)
        if (l0.q_2.J()) {
            l0.q_2.R()
        }
    }
}
