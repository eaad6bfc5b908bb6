/*
 * Asks the auth service to send a verification code to an account and reports the result through
 * LiveData. requestPhoneVerCode sets loading on the calling thread, then runs the request in a
 * coroutine. On success it posts the returned code id to verCodeId; on failure it posts an empty
 * id and an error message to errorLive. It clears loading in both cases. The phone and navigation
 * getters return the errorMsg and clickEvent holders themselves, so a write through either name
 * reaches the same object.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.network.ApiClient
import network.AuthService
import app.base.BaseViewModel
import app.base.StateLiveData
import com.smart.aurzen.MainApplication
import com.smart.aurzen.common.bean.UserBean
import app.coroutine.CoroutineLauncher
import app.logging.AppLogger

class AccountSecurityViewModel : BaseViewModel() {

    /** -------------------------------- API construction -------------------------------- */
    // created lazily via ApiClient
    private val loginApi: Lazy<AuthService> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Built on the first read of api; SYNCHRONIZED makes concurrent first reads share one
        // instance.
        ApiClient.instance.createService(AuthService::class.java)
    }

    /** Resolved API instance */
    private val api: AuthService get() = loginApi.value

    /** -------------------------------- LiveData holders -------------------------------- */
    val userInfo      = MutableLiveData<UserBean>()
    val errorMsg      = MutableLiveData<String>()
    val verCodeId     = MutableLiveData<String>()       // id returned for the requested verification code
    val codeSent      = MutableLiveData<Boolean>()
    val countdown     = MutableLiveData<Int>()


    /** request phone verification code */
    fun requestPhoneVerCode(account: String, type: String) {
        // setValue must run on the main thread, so callers must call from there; the coroutine
        // below uses postValue instead.
        this.loading.value = true
        CoroutineLauncher.launchWith(this, this.scope) {
            val selectedLanguage = MainApplication.AppState.selectedLanguage
            // Any language string containing "zh", such as "zh-TW", is sent as "zh-Hans"; "en" is
            // sent unchanged.
            val language = if(selectedLanguage.contains("zh")) "zh-Hans" else selectedLanguage
            val codeResult = this@AccountSecurityViewModel.api
                .sendVerCode(account, type, language)

            AppLogger.tag("AccountSecurityViewModel")
            .log("LoginViewModule ::::getPhoneVerCode:::" + "account:"+account+"::type:"+type + "::codeResult::" + codeResult)
            // Success needs both a successful response and data.isOk.
            if (codeResult.isSuccessful && codeResult.data.isOk) {
                verCodeId.postValue(codeResult.data.codeId)
            } else {
                // Posting an empty id lets verCodeId observers react to a failure, not only to a
                // success.
                verCodeId.postValue("")
                errorLive.postValue(codeResult.getErrorMsg(account))
            }

            loading.postValue(false)

        }
    }

    /** The account the screen shows (masked); the activity keeps it in [errorMsg]. */
    val phone: MutableLiveData<String> get() = errorMsg

    /** The screens' click events ("return", "login_out", "cancellation_agreement"). */
    val navigation: StateLiveData<String> get() = clickEvent

    /**
     * Both methods do the same thing: set the action on clickEvent, which needs the main thread.
     */
    fun navigationLogin(action: String) = clickEvent.setValue(action)
    fun handleAction(action: String) = clickEvent.setValue(action)
}
