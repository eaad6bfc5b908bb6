/*
 * Runs the account features end to end on Robolectric against an API server started fresh for each
 * test. The features covered are SMS and password login, registration, password reset, email
 * binding, the profile tab, nickname and avatar edits, sign out and account deletion. Each test
 * drives the screens through AccountUi and opens every started intent with next. Results are
 * checked on both sides: in the server's accounts, sessions, avatars and log, and in the app's
 * KvStore and TokenHelper. Setup marks the agreement as accepted in KvStore so flows are not held
 * at the privacy prompt, and the server is stopped after every test.
 */
package com.smart.aurzen.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.network.TokenHelper
import app.support.signedIn
import app.support.startApiServer
import app.util.KvStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.smart.aurzen.MainActivity
import com.smart.aurzen.ProfileFragment
import com.smart.aurzen.R
import com.smart.aurzen.account.AccountUi.click
import com.smart.aurzen.account.AccountUi.dialog
import com.smart.aurzen.account.AccountUi.enterCode
import com.smart.aurzen.account.AccountUi.next
import com.smart.aurzen.account.AccountUi.open
import com.smart.aurzen.account.AccountUi.shows
import com.smart.aurzen.account.AccountUi.type
import com.smart.aurzen.account.AccountUi.waitFor
import com.smart.aurzen.activity.AboutActivity
import com.smart.aurzen.activity.FeedBackActivity
import com.smart.aurzen.activity.HelpCenterActivity
import com.smart.aurzen.activity.LanguageSetActivity
import com.smart.aurzen.login.LoginMainCPActivity
import com.smart.aurzen.login.SendVCodeVMActivity
import com.smart.aurzen.login.activity.BindEmailCPActivity
import com.smart.aurzen.login.activity.BindEmailPasswordActivity
import com.smart.aurzen.login.activity.ForgetPasswordCPActivity
import com.smart.aurzen.login.activity.LoginCPActivity
import com.smart.aurzen.login.activity.RegisterCPActivity
import com.smart.aurzen.login.activity.ResetPasswordCPActivity
import com.smart.aurzen.login.activity.SendPhoneCodeVMActivity
import com.smart.aurzen.login.view.VerifyInputView
import com.smart.aurzen.profile.activity.AccountSecurityActivity
import com.smart.aurzen.profile.activity.ChangeNickNameActivity
import com.smart.aurzen.profile.activity.LogOutAccountActivity
import com.smart.aurzen.profile.activity.SettingActivity
import com.smart.aurzen.profile.activity.UserInformationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import standin.ApiServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private lateinit var server: ApiServer
    /**
     * The profile and security screens are expected to show this number masked as 138****5678,
     * keeping its first three and last four digits.
     */
    private val phone = "13812345678"

    @Before fun start() { server = startApiServer(); KvStore.put("AGREE_AGREEMENT", true) }

    @After fun stop() = server.stop()

    /**
     * Opens the app and switches the bottom navigation to the profile tab, then settles so the
     * tab's compose content exists before any click looks for it.
     */
    private fun main(): MainActivity = open(MainActivity::class.java).also {
        it.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.zen_profileFragment
        AccountUi.settle()
    }

    /**
     * Always types the newest code the server sent to the account; the `!!` fails the test if no
     * code was sent yet.
     */
    private fun code(screen: Activity, account: String = phone) =
        enterCode(screen.findViewById<VerifyInputView>(R.id.input_verification), server.lastCode(account)!!)

    /**
     * Screens opened with this extra already know the account, which is why tests using it type
     * only into the second field (index 1), the password.
     */
    private fun accountIntent(cls: Class<*>, account: String) =
        Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtra("AccountKey", account)

    @Test
    fun phoneLoginWithSmsCode() {
        val main = main()
        click(main, "user_icon")
        val login = next(main) as LoginMainCPActivity
        type(login, 0, phone)
        click(login, login.getString(R.string.zen_login_agreement_text))
        click(login, login.getString(R.string.zen_login_next))
        // The label only names the wait in a timeout message.
        val send = next(login, "code screen") as SendPhoneCodeVMActivity
        val resend = send.findViewById<TextView>(R.id.tv_countdown)
        // The resend link starts disabled while its countdown runs; settle(60_000) moves the main
        // looper clock a minute ahead so the countdown can finish without real waiting.
        assertFalse(resend.isEnabled)
        AccountUi.settle(60_000)
        assertTrue(resend.isEnabled)
        val first = server.lastCode(phone)
        resend.performClick()
        // Two code messages in the server log for this phone prove the resend reached the server,
        // not just the tap.
        waitFor("second code") { server.log.count { it.startsWith("verification code for $phone") } == 2 }
        code(send) // the newest code, checked against the newest code id
        // waitFor keeps the looper moving while the login request runs on other threads.
        waitFor("login") { TokenHelper.isSessionValid() }
        assertEquals(phone, KvStore.getString("USER_ACCOUNT"))
        assertEquals(phone, KvStore.getString("USER_LAST_ACCOUNT"))
        assertEquals(server.accounts[phone]!!.uid, KvStore.getString("USER_UID"))
        // startedNext pops the intent, so it can be read only once per started activity.
        assertEquals(MainActivity::class.java.name, AccountUi.startedNext(send)!!.component!!.className)
        // The resend must have produced a different code from the first one.
        assertTrue(first != server.lastCode(phone))
    }

    @Test
    fun accountAndPasswordLogin() {
        // Seeds an existing account with uid "u1" and password "secret1" so only the password step
        // is exercised.
        server.accounts[phone] = ApiServer.Account("u1", phone, "secret1", "CN")
        val login = open(LoginCPActivity::class.java, accountIntent(LoginCPActivity::class.java, phone))
        type(login, 1, "secret1")
        click(login, login.getString(R.string.zen_confirm))
        waitFor("login") { TokenHelper.isSessionValid() }
        assertEquals("u1", KvStore.getString("USER_UID"))
        assertEquals(MainActivity::class.java.name, AccountUi.startedNext(login)!!.component!!.className)
    }

    @Test
    fun registerFromTheUnknownAccountTip() {
        // No account exists on the server, so the password login is answered with the
        // not-registered tip, and confirming that tip leads to registration with the phone carried
        // over.
        val login = open(LoginCPActivity::class.java)
        type(login, 0, phone)
        type(login, 1, "secret1")
        click(login, login.getString(R.string.zen_confirm))
        waitFor("not-registered tip") { dialog(login) != null }
        dialog(login)!!.requireDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val register = next(login) as RegisterCPActivity
        type(register, 1, "newpass1")
        click(register, register.getString(R.string.zen_confirm))
        waitFor("registration") { TokenHelper.isSessionValid() }
        // The server must store the password chosen on the register screen, and the app must save
        // the new account's uid.
        assertEquals("newpass1", server.accounts[phone]!!.password)
        assertEquals(server.accounts[phone]!!.uid, KvStore.getString("USER_UID"))
        assertEquals(MainActivity::class.java.name, AccountUi.startedNext(register)!!.component!!.className)
    }

    @Test
    fun forgotPasswordResetsItWithACode() {
        server.accounts[phone] = ApiServer.Account("u1", phone, "oldpass", "CN")
        val login = open(LoginCPActivity::class.java, accountIntent(LoginCPActivity::class.java, phone))
        click(login, login.getString(R.string.zen_login_forget_password))
        val forget = next(login) as ForgetPasswordCPActivity
        // The page's title repeats the link text that opened it.
        assertTrue(shows(forget, forget.getString(R.string.zen_login_forget_password))) // the page's title
        click(forget, forget.getString(R.string.zen_confirm))
        val send = next(forget, "code screen") as SendVCodeVMActivity
        code(send)
        val reset = next(send, "reset screen") as ResetPasswordCPActivity
        // The reset screen is already open, but the code screen's check must finish before the new
        // password is typed.
        waitFor("the code check's loading ends") { send.viewModel.loading.value == false }
        type(reset, 0, "newpass1")
        click(reset, reset.getString(R.string.zen_confirm))
        waitFor("reset") { server.accounts[phone]!!.password == "newpass1" }
        // The intent is captured inside the wait because nextStartedActivity removes it from the
        // queue; calling startedNext again afterwards would return null.
        var back: Intent? = null
        waitFor("login screen") { AccountUi.startedNext(reset)?.also { back = it } != null }
        assertEquals(LoginCPActivity::class.java.name, back!!.component!!.className)
        // Login is reopened for the same account after the reset.
        assertEquals(phone, back!!.getStringExtra("AccountKey"))
    }

    @Test
    fun bindEmailAndSetPassword() {
        // signedIn returns the server's own account record, so the assertions below see
        // server-side changes directly.
        val account = server.signedIn(phone)
        val bind = open(BindEmailCPActivity::class.java)
        type(bind, 0, "me@mail.example")
        click(bind, bind.getString(R.string.zen_confirm))
        val password = next(bind, "password screen") as BindEmailPasswordActivity
        // The password screen must echo the email entered on the previous screen.
        assertTrue(shows(password, "me@mail.example"))
        type(password, 0, "mailpass1")
        click(password, password.getString(R.string.zen_confirm))
        waitFor("bind") { account.email == "me@mail.example" }
        assertEquals("mailpass1", account.password)
        // After binding, the flow returns to the account security screen.
        assertEquals(AccountSecurityActivity::class.java.name, AccountUi.startedNext(password)!!.component!!.className)
    }

    @Test
    fun profileTabShowsTheUserAndOpensItsRows() {
        server.signedIn(phone, nickname = "Zed")
        val main = main()
        waitFor("profile") { shows(main, "Zed") }
        assertTrue(shows(main, "138****5678"))
        // Each signed-in row is paired with the screen it must open.
        val rows = mapOf(
            R.string.zen_help_center to HelpCenterActivity::class.java, R.string.zen_user_feedback to FeedBackActivity::class.java,
            R.string.zen_profile_account_security to AccountSecurityActivity::class.java,
            R.string.zen_profile_language to LanguageSetActivity::class.java, R.string.zen_profile_about to AboutActivity::class.java
        )
        // Each click's intent is popped by nextStartedActivity, so each assertion sees only the
        // intent of the row just clicked.
        for ((row, screen) in rows) {
            click(main, main.getString(row))
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // "user_icon" is matched through the avatar's content description.
        click(main, "user_icon")
        assertEquals(UserInformationActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar is decoded with ImageDecoder
    fun editPersonalInfoAndSignOut() {
        val account = server.signedIn(phone, nickname = "Zed")
        val info = open(UserInformationActivity::class.java)
        waitFor("profile") { shows(info, "Zed") }
        click(info, "Zed")
        val nick = next(info) as ChangeNickNameActivity
        type(nick, 0, "Zoe")
        click(nick, nick.getString(R.string.zen_save))
        // Both conditions are needed: the server holds the new nickname, and the edit screen
        // closes itself after saving.
        waitFor("nickname") { account.nickname == "Zoe" && nick.isFinishing }

        click(info, "user_icon")
        // Taking a photo starts an activity for a result, which receiveResult answers below.
        dialog(info)!!.requireView().findViewById<View>(R.id.tv_take_photo).performClick()
        // A real 400×300 JPEG is written so the avatar code has an image it can decode.
        val picked = File(info.cacheDir, "picked.jpg").apply {
            outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val uri = Uri.fromFile(picked)
        val cropped = File(info.cacheDir, "crop_image.jpg") // where CropImageContract writes
        // The shadow content resolver serves both the picked file and the cropped file from disk,
        // so reads through either URI succeed.
        shadowOf(info.contentResolver).registerInputStreamSupplier(uri) { picked.inputStream() }
        shadowOf(info.contentResolver).registerInputStreamSupplier(Uri.fromFile(cropped)) { cropped.inputStream() }
        // Answers the pending activity-for-result with RESULT_OK and the picked image's URI, as a
        // camera or picker would.
        shadowOf(info).receiveResult(shadowOf(info).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor("avatar upload") { server.avatars[account.uid] != null }
        // The upload is sent as a data URL, so the stored avatar starts with the JPEG base64
        // prefix.
        assertTrue(server.avatars[account.uid]!!.startsWith("data:image/jpg;base64,"))

        // The token is kept before sign out so the logs can be searched for it afterwards.
        val token = TokenHelper.getAccessToken()
        click(info, info.getString(R.string.zen_profile_sign_out))
        dialog(info)!!.requireDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor("sign out") { !TokenHelper.isSessionValid() }
        // Signing out must also end the session on the server.
        assertTrue(server.sessions.isEmpty())
        assertTrue(info.isFinishing)
        assertTrue(ShadowLog.getLogs().none { token in it.msg }) // the session's token is not logged
    }

    @Test
    fun profileRowsOpenOnceAfterTheTabViewIsRebuilt() {
        // A bare FragmentActivity hosts the profile fragment, so only the fragment's own behaviour
        // is under test.
        val host = open(FragmentActivity::class.java)
        val profile = ProfileFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, profile).commitNow()
        // Detaching and re-attaching destroys and rebuilds the fragment's view while the fragment
        // instance stays.
        fun rebuild() {
            host.supportFragmentManager.beginTransaction().detach(profile).commitNow()
            host.supportFragmentManager.beginTransaction().attach(profile).commitNow()
            AccountUi.settle()
        }
        rebuild()
        click(host, host.getString(R.string.zen_profile_about))
        assertEquals(AboutActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // One click must start exactly one activity.
        assertNull(shadowOf(host).nextStartedActivity)
        rebuild()
        assertNull(shadowOf(host).nextStartedActivity) // the last choice is not replayed
    }

    @Test
    fun accountSecurityFromSettingsKnowsTheSignedInAccount() {
        server.signedIn(phone)
        val settings = open(SettingActivity::class.java)
        click(settings, settings.getString(R.string.zen_profile_account_security))
        val security = next(settings) as AccountSecurityActivity
        assertTrue(shows(security, "138****5678"))
        click(security, security.getString(R.string.zen_profile_Log_out))
        // Tapping the log-out row must start a screen carrying the signed-in phone in the
        // "login_out" extra.
        assertEquals(phone, AccountUi.startedNext(security)!!.getStringExtra("login_out"))
    }

    @Test
    fun deleteAccountFromAccountSecurity() {
        server.signedIn(phone)
        // Here the account is passed explicitly in the "USER_ACCOUNT" extra.
        val security = open(AccountSecurityActivity::class.java,
            Intent(org.robolectric.RuntimeEnvironment.getApplication(), AccountSecurityActivity::class.java).putExtra("USER_ACCOUNT", phone))
        assertTrue(shows(security, "138****5678"))
        click(security, security.getString(R.string.zen_profile_Log_out))
        val logOut = next(security) as LogOutAccountActivity
        // The confirm text on the log-out screen opens the code screen, and entering the code
        // triggers the deletion.
        click(logOut, logOut.getString(R.string.zen_profile_logout_tip))
        val send = next(logOut, "code screen") as SendPhoneCodeVMActivity
        code(send)
        // The server account must be gone and the local session cleared before the restart is
        // checked.
        waitFor("deletion") { server.accounts[phone] == null }
        waitFor("session cleared") { !TokenHelper.isSessionValid() }
        val restart = AccountUi.startedNext(send)!!
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // The FLAG_ACTIVITY_CLEAR_TASK bit must be set on the restart, so nothing from the deleted
        // account's back stack remains.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
