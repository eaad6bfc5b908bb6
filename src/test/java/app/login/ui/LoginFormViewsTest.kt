/*
 * Shows the register and reset forms in a Robolectric activity through ComposeProbe. By tapping
 * their visible texts, it checks which click event each tap leaves in the shared LoginViewModule.
 * The state handles passed to the forms are changed directly and the UI settled, instead of
 * typing.
 */
package app.login.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import app.login.LoginViewModule
import app.support.ComposeProbe
import com.smart.aurzen.login.bean.CountryBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.jvm.internal.Ref

/** The register and reset form bodies, composed as their callers compose them, and the events their taps post. */
@RunWith(RobolectricTestRunner::class)
class LoginFormViewsTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val vm = LoginViewModule()
    private val ui = ComposeProbe(activity)
    private val tip = "Your password must have:"

    /**
     * body is called with the current composer and a changed mask of 0, inside a full-size Column.
     */
    private fun show(body: (Composer, Int) -> Unit) {
        activity.setContent { Column(Modifier.fillMaxSize()) { body(currentComposer, 0) } }
        ui.settle()
    }

    /** The event a tap on [text] posts, or null. */
    private fun tap(text: String): String? {
        // Cleared first so an event left by an earlier tap is not mistaken for this one's.
        vm.clickEvent.value = null
        ui.click(text)
        return vm.clickEvent.value
    }

    @Test
    fun registerFormEnablesNextOnlyForAValidPairAndPostsEachTap() {
        val code = mutableStateOf("")
        val account = mutableStateOf("")
        val country = mutableStateOf(CountryBean("1", "CN", "中国", "China", "86", "cn"))
        vm.showPasswordTip.value = true
        show(RegisterActivityView(vm, Ref.IntRef().apply { element = 2 }, LoginActivityUi, 0, country, code, mutableStateOf(false), account))
        // Composing the register form resets showPasswordTip, so the tip stays hidden until the
        // fields are filled.
        assertFalse(vm.showPasswordTip.value!!)
        assertFalse(ui.texts.contains(tip))
        // With empty fields, Next posts nothing.
        assertNull(tap("Next"))

        account.value = "13800138000"
        code.value = "abc123"
        ui.settle()
        // Filling the account and code brings the password tip back.
        assertTrue(ui.texts.contains(tip))
        assertEquals("click_login_register", tap("Next"))
        // Each remaining tap posts its own fixed event name, checked one by one.
        assertEquals("click_login_choose_country", tap("China"))
        assertEquals("click_login", tap("Log in"))
        assertEquals("personal_information", tap("User Agreement"))
        assertEquals("account_security", tap("Privacy Policy"))
    }

    @Test
    fun resetFormShowsTheTipOnceTypedAndConfirmsOnlyAValidPassword() {
        val password = mutableStateOf("")
        show(ResetPasswordView("Reset it", 0, vm, LoginActivityUi, password))
        // The title passed in comes first, followed by the field's text and then the button.
        assertEquals(listOf("Reset it", "Enter a new password", "Confirm"), ui.texts.take(3))

        password.value = "abc"
        ui.settle()
        assertTrue(ui.texts.contains(tip))
        // abc shows the tip but Confirm posts nothing; abc123 below is accepted.
        assertNull(tap("Confirm"))

        password.value = "abc123"
        ui.settle()
        assertEquals("click_login", tap("Confirm"))
        assertEquals("account_security", tap("Privacy Policy"))
    }
}
