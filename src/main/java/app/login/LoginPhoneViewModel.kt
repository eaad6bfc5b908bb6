/*
 * Drives phone-number sign-in: it requests a verification code, logs in with that code, or calls
 * the service's log-out-of-user endpoint with it. Each action sets the loading flag directly, runs
 * the auth service call in a coroutine, publishes the outcome through observable state with
 * postValue, and then clears the loading flag. The login and log-out calls take a codeId argument,
 * which matches the value a code request posts. A successful login stores the account, uid and
 * session locally. Alias members expose the same state and actions under the names the screens
 * use.
 */
package app.login

import app.base.StateLiveData

import com.smart.aurzen.MainApplication

import network.AuthService

import app.base.BaseViewModel

import app.coroutine.launch

import app.network.ApiClient

import app.util.KvStore
import app.util.ValidationUtil

import app.logging.AppLogger
import app.network.TokenHelper

class LoginPhoneViewModel : BaseViewModel() {
    private val tag = "LoginPhoneViewModule"
    val account = StateLiveData<String>()
    private val errorMsg = StateLiveData<String>()
    val loginSuccess = StateLiveData<Boolean>()
    val phone = StateLiveData<String>()
    val codeId = StateLiveData<String>()
    val codeSent = StateLiveData<Boolean>()
    val logOutSuccess = StateLiveData<Boolean>()
    val pending = StateLiveData<Boolean>()
    val loadingFlag = StateLiveData<Boolean>()
    /**
     * Created once on first use; SYNCHRONIZED makes concurrent first calls from coroutines share
     * one instance.
     */
    private val service by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ApiClient.lazyInstance.createService(AuthService::class.java)
    }
    fun getPhoneVerCode(account: String, type: String) {
        // Set before launching so the loading state shows at once; every branch inside the
        // coroutine ends by clearing it.
        loading().value = true
        launch(launchContext()) {
            val lang = MainApplication.AppState.selectedLanguage
            // Any Chinese language code is sent as "zh-Hans"
            val validLang = if (lang.startsWith("zh")) "zh-Hans" else lang
            val codeResult = service.getPhoneVerCode(account, type, validLang)
            AppLogger.tagged(tag).log("LoginViewModule ::::getPhoneVerCode:::account:$account::type:$type::codeResult::$codeResult")
            // A code id is posted only when both the call and the response body report success;
            // otherwise an empty code id is posted so observers still get a result.
            if (codeResult.isSuccessful && codeResult.data.isOk) {
                codeId.postValue(codeResult.data.codeId)
            } else {
                codeId.postValue("")
                errorMessage().postValue(codeResult.getErrorMsg(account))
            }
            loading().postValue(false)
        }
    }

    fun logOutOfUser(account: String, codeId: String, code: String) {
        loading().value = true
        launch(launchContext()) {
            val result = service.logOutOfUser(codeId = codeId, code = code)
            AppLogger.tagged(tag).log("LoginPhoneViewModule ::::logOutOfUser:::account:$account::result:$result")
            if (result.isSuccessful && result.data.isOk) {
                logOutSuccess.postValue(result.data.isOk)
                // The last account is stored only on success, under the same key the login call
                // writes.
                KvStore.put("USER_LAST_ACCOUNT", account)
            } else {
                errorMessage().postValue(result.getErrorMsg())
                logOutSuccess.postValue(false)
            }
            AppLogger.tagged(tag)
                .log("LoginPhoneViewModule ::::logOutOfUser:::codeId:$codeId::code:***:")
            loading().postValue(false)
        }
    }

    fun loginPhoneAccount(account: String, codeId: String, code: String) {
        loading().value = true
        launch(launchContext()) {
            val result = service.loginPhoneAccount(account, codeId, code)
            AppLogger.tagged(tag)
                .log("LoginPhoneViewModule ::::loginPhoneAccount:::account:$account::result:$result")
            // Unlike the other two calls, only isSuccessful is checked here, not data.isOk.
            if (result.isSuccessful) {
                KvStore.put("USER_ACCOUNT", account)
                KvStore.put("USER_LAST_ACCOUNT", account)
                KvStore.put("USER_UID", result.data.vtUserBean.uid)
                TokenHelper.saveSession(result.data.vtUserBean)
                loginSuccess.postValue(result.isSuccessful)
            } else {
                loginSuccess.postValue(false)
                errorMessage().postValue(result.getErrorMsg(account))
            }
            loading().postValue(false)
        }
    }

    fun  getTrimmedAccount(): String {
        // A null account yields an empty string rather than throwing.
        return ValidationUtil.removeWhitespace(account.value ?: "").trim()
    }

    // The members under the names the login screens call them by.

    fun requestPhoneVerCode(account: String, type: String) = getPhoneVerCode(account, type)

    fun loginWithPhone(account: String, codeId: String, code: String) = loginPhoneAccount(account, codeId, code)

    fun logOut(account: String, codeId: String, code: String) = logOutOfUser(account, codeId, code)

    /**
     * Returns the same object as codeId, not a copy, so a post to either is seen through both.
     */
    val codeId2: StateLiveData<String> get() = codeId

    /**
     * Without the JvmName, the property's getter would share the JVM signature getTrimmedAccount()
     * with the function above.
     */
    @get:JvmName("trimmedAccountValue")
    val trimmedAccount: String get() = getTrimmedAccount()

    /** The screen's click events ("click_login", "return", the agreement links). */
    val menuAction: StateLiveData<String> get() = clickEvent

    /** Whether the phone field has the focus. */
    val accountFocused = StateLiveData<Boolean>()

    /** The agreement tick; the screen reads it back as codeSent before requesting a code. */
    fun getAgreeChecked(): StateLiveData<Boolean> = codeSent

    fun goBack() {
        // Writes into clickEvent through the menuAction alias, the same channel the screen's click
        // events use.
        menuAction.value = "return"
    }
}
