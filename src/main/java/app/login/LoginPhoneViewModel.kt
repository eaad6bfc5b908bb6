package app.login

import app.base.StateLiveData as z_2

import com.smart.aurzen.MainApplication

import network.AuthService

import app.base.BaseViewModel

import app.coroutine.launch

import app.network.ApiClient

import app.util.KvStore
import app.util.ValidationUtil

import app.logging.AppLogger
import app.network.TokenHelper
import androidx.lifecycle.LiveData

class LoginPhoneViewModel : BaseViewModel() {
    private val tag = "LoginPhoneViewModule"
    val account = z_2<String>()
    private val errorMsg = z_2<String>()
    val loginSuccess = z_2<Boolean>()
    val phone = z_2<String>()
    val codeId = z_2<String>()
    val codeSent = z_2<Boolean>()
    val logOutSuccess = z_2<Boolean>()
    val pending = z_2<Boolean>()
    val loadingFlag = z_2<Boolean>()
    /**
     * The service is created once, on first use, even if several threads reach it at once.
     */
    private val service by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ApiClient.lazyInstance.createService(AuthService::class.java)
    }
    fun getPhoneVerCode(account: String, type: String) {
        loading().o(true)
        launch(launchContext()) {
            val lang = MainApplication.AppState.selectedLanguage
            // Any Chinese language code is sent as "zh-Hans"
            val validLang = if (lang.startsWith("zh")) "zh-Hans" else lang
            val codeResult = service.getPhoneVerCode(account, type, validLang)
            AppLogger.tagged(tag).log("LoginViewModule ::::getPhoneVerCode:::account:$account::type:$type::codeResult::$codeResult")
            // Needs both a successful response and an OK body; otherwise codeId is set to an empty
            // string and an error is posted.
            if (codeResult.isSuccessful && codeResult.data.isOk) {
                codeId.l(codeResult.data.codeId)
            } else {
                codeId.l("")
                errorMessage().l(codeResult.getErrorMsg(account))
            }
            loading().l(false)
        }
    }

    fun logOutOfUser(account: String, codeId: String, code: String) {
        loading().o(true)
        launch(launchContext()) {
            val result = service.logOutOfUser(codeId = codeId, code = code)
            AppLogger.tagged(tag).log("LoginPhoneViewModule ::::logOutOfUser:::account:$account::result:$result")
            if (result.isSuccessful && result.data.isOk) {
                logOutSuccess.l(result.data.isOk)
                // Only the last-account key is written here; USER_ACCOUNT and USER_UID are not
                // touched.
                KvStore.put("USER_LAST_ACCOUNT", account)
            } else {
                errorMessage().l(result.getErrorMsg())
                logOutSuccess.l(false)
            }
            // The verification code is masked in this log line.
            AppLogger.tagged(tag)
                .log("LoginPhoneViewModule ::::logOutOfUser:::codeId:$codeId::code:***:")
            loading().l(false)
        }
    }

    fun loginPhoneAccount(account: String, codeId: String, code: String) {
        loading().o(true)
        launch(launchContext()) {
            val result = service.loginPhoneAccount(account, codeId, code)
            AppLogger.tagged(tag)
                .log("LoginPhoneViewModule ::::loginPhoneAccount:::account:$account::result:$result")
            // Success is decided by isSuccessful alone; result.data is then read for the uid.
            if (result.isSuccessful) {
                // Stored before loginSuccess is set, so observers of it can read the saved account
                // and uid.
                KvStore.put("USER_ACCOUNT", account)
                KvStore.put("USER_LAST_ACCOUNT", account)
                KvStore.put("USER_UID", result.data.vtUserBean.uid)
                TokenHelper.saveSession(result.data.vtUserBean)
                loginSuccess.l(result.isSuccessful)
            } else {
                loginSuccess.l(false)
                errorMessage().l(result.getErrorMsg(account))
            }
            loading().l(false)
        }
    }

    fun  getTrimmedAccount(): String {
        // A null account is treated as an empty string.
        return ValidationUtil.removeWhitespace(account.e() ?: "").trim()
    }

    // The members under the names the login screens call them by.

    fun requestPhoneVerCode(account: String, type: String) = getPhoneVerCode(account, type)

    fun loginWithPhone(account: String, codeId: String, code: String) = loginPhoneAccount(account, codeId, code)

    fun logOut(account: String, codeId: String, code: String) = logOutOfUser(account, codeId, code)

    val codeId2: z_2<String> get() = codeId

    @get:JvmName("trimmedAccountValue")
    val trimmedAccount: String get() = getTrimmedAccount()

    /** The screen's click events ("click_login", "return", the agreement links). */
    val menuAction: z_2<String> get() = clickEvent

    /** Whether the phone field has the focus. */
    val accountFocused = z_2<Boolean>()

    fun getPhoneNumber(): LiveData<String> = phone

    /** The agreement tick; the screen reads it back as codeSent before requesting a code. */
    fun getAgreeChecked(): z_2<Boolean> = codeSent

    fun goBack() {
        menuAction.o("return")
    }
}
