/*
 * Checks the rules the account flows rest on, against the same kind of per-test API server as the
 * flow tests. The rules are: phone format and agreement before a code is sent, refusal of wrong
 * codes, passwords and taken accounts, a resend that can be retried after failing, pasted-code
 * cells, photo-entry cleanup, the login gate and the camera permission prompt. Failures come from
 * two sources: wrong, which turns a real code into one that differs in every digit, and paths
 * added to server.failing. Many checks count requests in server.log through calls. calls reads the
 * log while holding its lock, because requests reach the server on other threads while the test
 * reads it.
 */
package com.smart.aurzen.account

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.network.TokenHelper
import app.support.signedIn
import app.support.startApiServer
import app.util.KvStore
import app.util.ValidationUtil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.smart.aurzen.MainActivity
import com.smart.aurzen.R
import com.smart.aurzen.account.AccountUi.click
import com.smart.aurzen.account.AccountUi.dialog
import com.smart.aurzen.account.AccountUi.enterCode
import com.smart.aurzen.account.AccountUi.next
import com.smart.aurzen.account.AccountUi.open
import com.smart.aurzen.account.AccountUi.type
import com.smart.aurzen.account.AccountUi.waitFor
import com.smart.aurzen.activity.LanguageSetActivity
import com.smart.aurzen.common.base.BaseVMActivity
import com.smart.aurzen.common.view.PrivacyAgreeDialog
import com.smart.aurzen.common.view.TipMessageDialog
import com.smart.aurzen.login.LoginMainCPActivity
import com.smart.aurzen.login.SendVCodeVMActivity
import com.smart.aurzen.login.activity.ForgetPasswordCPActivity
import com.smart.aurzen.login.activity.LoginCPActivity
import com.smart.aurzen.login.activity.RegisterCPActivity
import com.smart.aurzen.login.activity.SendPhoneCodeVMActivity
import com.smart.aurzen.login.view.VerifyInputView
import com.smart.aurzen.profile.activity.UserInformationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ApiServer

/** The rules the account jobs rest on: codes, taken accounts, the agreement and the login gate. */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    private lateinit var server: ApiServer
    private val phone = "13812345678"

    @Before fun start() { server = startApiServer(); KvStore.put("AGREE_AGREEMENT", true) }

    @After fun stop() = server.stop()

    /**
     * Raises each digit by one and wraps 9 to 0, so "4809" becomes "5910". The length stays the
     * same and no digit matches the real code; the input is expected to be digits only.
     */
    private fun wrong(code: String) = code.map { '0' + (it - '0' + 1) % 10 }.joinToString("")

    /**
     * Counts log lines starting with the path, which is the number of requests made to that
     * endpoint.
     */
    private fun calls(path: String) = synchronized(server.log) { server.log.count { it.startsWith(path) } }

    @Test
    fun nextNeedsAValidPhoneAndTheAgreement() {
        val login = open(LoginMainCPActivity::class.java)
        type(login, 0, "12345")
        click(login, login.getString(R.string.zen_login_agreement_text))
        click(login, login.getString(R.string.zen_login_next))
        // With a five-digit number and the agreement ticked, Next leaves pending true instead of
        // moving on.
        assertEquals(true, login.viewModel.pending.value)
        type(login, 0, "")
        // An emptied phone field shows its hint in the zen_fd0404 colour, checked through the
        // laid-out text style.
        assertEquals(login.getColor(R.color.zen_fd0404), AccountUi.textColor(login, login.getString(R.string.zen_phone_number_hint)))
        click(login, login.getString(R.string.zen_login_agreement_text)) // untick
        type(login, 0, phone)
        click(login, login.getString(R.string.zen_login_next))
        // With the agreement unticked, Next opens the privacy dialog instead of sending a code.
        val agree = dialog(login) as PrivacyAgreeDialog
        assertEquals(0, calls("/user/v1/verification-code/phone/send"))
        // Agreeing in the dialog sends the code and opens the code screen without a second tap on
        // Next.
        agree.requireView().findViewById<View>(R.id.tv_agree_positive).performClick()
        assertTrue(next(login, "code screen") is SendPhoneCodeVMActivity)
        assertTrue(server.lastCode(phone) != null)
    }

    @Test
    fun wrongSmsCodeIsRefused() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginMainCPActivity::class.java).putExtra("AccountKey", phone)
        val login = open(LoginMainCPActivity::class.java, intent)
        click(login, login.getString(R.string.zen_login_agreement_text))
        click(login, login.getString(R.string.zen_login_next))
        val send = next(login, "code screen")
        enterCode(send.findViewById<VerifyInputView>(R.id.input_verification), wrong(server.lastCode(phone)!!))
        // Waiting for exactly one login request first makes sure the error line reflects the
        // server's answer.
        waitFor("login answer") { calls("/user/v1/login/phone") == 1 }
        waitFor("error line") { send.findViewById<View>(R.id.ll_code_error).visibility == View.VISIBLE }
        assertFalse(TokenHelper.isSessionValid())
        // A failed code login must not create an account.
        assertNull(server.accounts[phone])
        assertNull(shadowOf(send).nextStartedActivity)
    }

    @Test
    fun aResendThatFailedCanBeAskedForAgain() {
        server.accounts[phone] = ApiServer.Account("u1", phone, "oldpass", "CN")
        fun codes() = synchronized(server.log) { server.log.count { it.startsWith("verification code for $phone") } }
        // Each code screen is paired with its code type and with the endpoint its resend depends
        // on, which is the one made to fail.
        for ((screen, type, path) in listOf(
            Triple(SendVCodeVMActivity::class.java, "resetpwd", "/user/v1/account/exist"),
            Triple(SendPhoneCodeVMActivity::class.java, "regorlogin", "/user/v1/verification-code/phone/send"))) {
            // The unchecked cast lets open accept both screens and exposes the common viewModel.
            @Suppress("UNCHECKED_CAST") val cls = screen as Class<BaseVMActivity<*, *>>
            val send = open(cls, Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("AccountKey", phone).putExtra("CODE_ID", server.newCode(phone, type)))
            val resend = send.findViewById<TextView>(R.id.tv_countdown)
            // Baseline count of code messages for this phone before any resend.
            val sent = codes()
            server.failing += path
            // Three minutes of looper time let the countdown end so the resend link is enabled.
            AccountUi.settle(180_000)
            resend.performClick()
            // The request is failed on purpose; the wait lasts until the loading flag falls back
            // to false.
            waitFor("the failed request") { send.viewModel.getLoading().value == false }
            server.failing.clear()
            // The clock is advanced again in case the failed attempt restarted the countdown.
            AccountUi.settle(180_000)
            resend.performClick()
            // Exactly one new code is expected, which also proves the failed attempt sent none.
            waitFor("a new code") { codes() == sent + 1 }
        }
    }

    @Test
    fun aPastedCodeFillsOneCellPerDigit() {
        val send = open(SendPhoneCodeVMActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SendPhoneCodeVMActivity::class.java)
            .putExtra("AccountKey", phone).putExtra("CODE_ID", server.newCode(phone, "regorlogin")))
        val input = send.findViewById<VerifyInputView>(R.id.input_verification)
        val cells = (0 until input.childCount).map { input.getChildAt(it) }
        // Appending "12" at once imitates a paste into the single hidden field.
        cells.filterIsInstance<EditText>().single().append("12")
        // EditText is itself a TextView, so it is filtered out; the first three visible cells must
        // hold "1", "2" and an empty cell.
        assertEquals(listOf("1", "2", ""), cells.filterIsInstance<TextView>().filter { it !is EditText }.take(3).map { it.text.toString() })
    }

    @Test
    fun theProfileScreenLeavesNoEmptyPhotoEntryBehind() {
        server.signedIn(phone)
        // The controller is kept so the lifecycle can be driven down to destroy below.
        val screen = Robolectric.buildActivity(UserInformationActivity::class.java).setup()
        val media = shadowOf(screen.get().contentResolver)
        // The test waits for two profile requests before tearing down.
        waitFor("profile") { calls("/user/v1/profile/info") == 2 }
        screen.pause().stop().destroy()
        AccountUi.settle()
        assertTrue(media.insertStatements.isNotEmpty())
        // Every MediaStore insert made for the photo must be matched by a delete once the screen
        // is destroyed.
        assertEquals(media.insertStatements.size, media.deletedUris.size)
    }

    @Test
    fun wrongResetCodeIsRefused() {
        server.accounts[phone] = ApiServer.Account("u1", phone, "oldpass", "CN")
        val forget = open(ForgetPasswordCPActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ForgetPasswordCPActivity::class.java).putExtra("AccountKey", phone))
        click(forget, forget.getString(R.string.zen_confirm))
        val send = next(forget, "code screen") as SendVCodeVMActivity
        enterCode(send.findViewById<VerifyInputView>(R.id.input_verification), wrong(server.lastCode(phone)!!))
        waitFor("error line") { send.findViewById<View>(R.id.ll_code_error).visibility == View.VISIBLE }
        assertNull(shadowOf(send).nextStartedActivity)
        // A refused code leaves the password unchanged and opens no reset screen.
        assertEquals("oldpass", server.accounts[phone]!!.password)
    }

    @Test
    fun takenAccountIsRefusedAtRegister() {
        server.accounts[phone] = ApiServer.Account("u1", phone, "oldpass", "CN")
        val register = open(RegisterCPActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RegisterCPActivity::class.java).putExtra("AccountKey", phone))
        type(register, 1, "newpass1")
        click(register, register.getString(R.string.zen_confirm))
        // The taken account is caught before registering: the tip appears and no register request
        // is made.
        waitFor("already-registered tip") { dialog(register) is TipMessageDialog }
        assertEquals(0, calls("/user/v1/register"))
        assertFalse(TokenHelper.isSessionValid())
        // Confirming the tip must open login for the same account.
        dialog(register)!!.requireDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val login = shadowOf(register).nextStartedActivity
        assertEquals(LoginCPActivity::class.java.name, login.component!!.className)
        assertEquals(phone, login.getStringExtra("AccountKey"))
    }

    @Test
    fun wrongPasswordIsRefused() {
        server.accounts[phone] = ApiServer.Account("u1", phone, "secret1", "CN")
        val login = open(LoginCPActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LoginCPActivity::class.java).putExtra("AccountKey", phone))
        type(login, 1, "secret2")
        click(login, login.getString(R.string.zen_confirm))
        waitFor("login answer") { calls("/user/v1/login/password") == 1 }
        // The view model's accountError flag must be set after the server's refusal.
        waitFor("account error") { login.viewModel.accountError().value == true }
        assertFalse(TokenHelper.isSessionValid())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun loginGateOpensLoginUntilSignedIn() {
        val main = open(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.zen_profileFragment
        AccountUi.settle()
        // While signed out, these rows open login instead of their own screens, but the language
        // row still opens directly.
        for (row in listOf(R.string.zen_user_feedback, R.string.zen_profile_account_security)) {
            click(main, main.getString(row))
            assertEquals(LoginMainCPActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        click(main, main.getString(R.string.zen_profile_language))
        assertEquals(LanguageSetActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        server.signedIn(phone)
        // requireLogin returns true and starts nothing while signed in. After the session is
        // cleared, it returns false and opens login.
        assertTrue(ValidationUtil.requireLogin(main))
        assertNull(shadowOf(main).nextStartedActivity)
        TokenHelper.clearSession()
        assertFalse(ValidationUtil.requireLogin(main))
        assertEquals(LoginMainCPActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun avatarFromTheCameraExplainsAndAsksForThePermissionFirst() {
        server.signedIn(phone, nickname = "Zed")
        val info = open(UserInformationActivity::class.java)
        click(info, "user_icon")
        dialog(info)!!.requireView().findViewById<View>(R.id.tv_take_avatar).performClick()
        AccountUi.settle()
        // The explanation dialog must appear, found by its "tip_message" tag, before any
        // permission request.
        val tip = info.supportFragmentManager.findFragmentByTag("tip_message") as TipMessageDialog
        tip.requireDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val ask = shadowOf(info).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), ask.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The permission result is delivered by calling the callback directly, after granting the
        // permission in the shadow application.
        info.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        AccountUi.settle()
        // Once the permission is granted, the camera capture intent is started for a result.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(info).nextStartedActivityForResult.intent.action)
    }
}
