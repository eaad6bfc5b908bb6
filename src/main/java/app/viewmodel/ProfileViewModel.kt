/*
 * Backs the profile screens: the session check and profile load, avatar and nickname changes,
 * logout, app update info and the common problem list. Each request calls an AuthService method in
 * a coroutine and posts its result to a field, or posts an error message to errorLive. logout,
 * changeAvatar and changeName set loading on the calling thread and clear it when done.
 * fetchAppRenewInfo and fetchCommonProblemList start through CoroutineLauncher.launch without the
 * scope and never touch loading. The members at the end return the same LiveData objects under
 * other names.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.network.ApiClient
import app.network.TokenHelper
import app.util.KvStore
import app.base.BaseViewModel
import app.base.StateLiveData
import com.smart.aurzen.MainApplication
import com.smart.aurzen.profile.bean.CommonProblemBean
import app.coroutine.CoroutineLauncher
import kotlinx.coroutines.delay
import app.logging.AppLogger
import network.AuthService

class ProfileViewModel : BaseViewModel() {

    /** -------------------------------- API construction -------------------------------- */

    private val api: Lazy<AuthService> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ApiClient.instance.createService(AuthService::class.java)
    }

    /** Resolved API instance */
    val profileApi: AuthService get() = api.value

    /** -------------------------------- LiveData holders -------------------------------- */

    val nickname = MutableLiveData<String>()
    val phone = MutableLiveData<String>()
    val avatarUrl: MutableLiveData<String> = MutableLiveData()
    val logoutOk: MutableLiveData<Boolean> = MutableLiveData()
    val nameChanged: MutableLiveData<Boolean> = MutableLiveData()
    val loggedIn: MutableLiveData<Boolean> = MutableLiveData()
    val appRenewInfo: MutableLiveData<String> = MutableLiveData()

    /**
     * Filled only by a successful fetchCommonProblemList; a failure leaves the previous list in
     * place.
     */
    val commonProblems : MutableLiveData<List<CommonProblemBean>> = MutableLiveData()
    val selectedProblem : MutableLiveData<CommonProblemBean> = MutableLiveData()


    // calls the loginOut api
    fun logout(){
        // setValue here requires the main thread.
        this.loading.value = true
        CoroutineLauncher.launchWith(this, this.scope) {
            val logoutResults = this@ProfileViewModel.profileApi.loginOut()

            AppLogger.tag("owen>>").log("ProfileViewModel ::::loginOut:::" + "result:"+logoutResults)

            // if success
            if (!logoutResults.isSuccessful || !logoutResults.data.isOk) {
                // Treated as failure when the response failed or data.isOk is false.
                errorLive.postValue(logoutResults.getErrorMsg())
            } else {
                // Only reached when isOk is true, so observers of logoutOk only ever receive true.
                logoutOk.postValue(logoutResults.data.isOk)
            }


            loading.postValue(false)
        }
    }

    /**
     * Launch coroutine
     * */
    fun changeAvatar(img64: String){
        this.loading.value = true
        CoroutineLauncher.launchWith(this, this.scope) {

            AppLogger.tag("owen>>").log("ProfileViewModel ::::changeAvatar:::" + "img64:"+img64)

            val results = this@ProfileViewModel.profileApi.changeAvatar(img64)

            AppLogger.tag("owen>>").log("ProfileViewModel ::::changeAvatar:::" + "result:"+results)


            // if success
            if (!results.isSuccessful || !results.data.isOk) {
                errorLive.postValue(results.getErrorMsg())
            } else {
                // Suspends this coroutine for 500 ms without blocking a thread, so the success
                // values appear half a second after the response arrives.
                delay(500)
                // Avatar success also sets nameChanged, so its observers fire for both nickname
                // and avatar changes.
                nameChanged.postValue(results.data.isOk)
                avatarUrl.postValue(results.data.imgUrl)
            }

            loading.postValue(false)
        }
    }


    /** Launch coroutine + updateNickname, post nameChanged on success */
    fun changeName(name: String){
        this.loading.value = true
        CoroutineLauncher.launchWith(this, this.scope) {
            val results = this@ProfileViewModel.profileApi.updateNickname(name)

            AppLogger.tag("owen>>").log("ProfileViewModel ::::getProfileInfo:::" + "result:"+results)


            // if success
            if (!results.isSuccessful || !results.data.isOk) {
                errorLive.postValue(results.getErrorMsg())
            } else {
                nameChanged.postValue(results.data.isOk)
            }

            loading.postValue(false)
        }
    }

    /**
     * The language is read on the calling thread before the launch, with the same "zh" to
     * "zh-Hans" mapping used elsewhere.
     */
    fun fetchAppRenewInfo(current_version : String){

        val selectedLanguage = MainApplication.AppState.selectedLanguage
        val language = if(selectedLanguage.contains("zh")) "zh-Hans" else selectedLanguage

        CoroutineLauncher.launch(this) {
            val results = this@ProfileViewModel.profileApi.appRenew(current_version, language = language)
            if (results.isSuccessful) {
                // A failed call posts "" instead of an error on errorLive, so observers should
                // treat empty text as "no update info".
                appRenewInfo.postValue(results.data.info())
            } else {
                appRenewInfo.postValue("")
            }

            AppLogger.tag("ProfileViewModel").log("getAppRenewInfo:" + results)

        }

    }

    fun fetchCommonProblemList(){

        val selectedLanguage = MainApplication.AppState.selectedLanguage
        val language = if(selectedLanguage.contains("zh")) "zh-Hans" else selectedLanguage

        CoroutineLauncher.launch(this) {
            val results = this@ProfileViewModel.profileApi.commonProblems(language)
            if (results.isSuccessful) {
                // Posts the server's list as is; on failure, errorLive gets the message and
                // commonProblems stays unchanged.
                commonProblems.postValue(results.data)
            } else {
                errorLive.postValue(results.getErrorMsg())
            }

        }

    }



    /** Loads the profile when the session is valid, otherwise clears it */
    fun loadProfileInfo() {
        // Only the session check decides the path; no request is made when it fails.
        val hasToken = TokenHelper.instanceHolder.isSessionValid()
        // not login
        if (!hasToken) {
            // Clears the shown fields at once with setValue, which requires the main thread.
            this.nickname.value = ""
            this.phone.value = ""
            this.avatarUrl.value = ""
            this.loggedIn.value = false
            return
        }

        // Set before the fetch, so loggedIn stays true even if the profile request then fails.
        this.loggedIn.value = true
        // fetch profile info
        CoroutineLauncher.launchWith(this, this.scope) {
            val profileResults = this@ProfileViewModel.profileApi.getProfileInfo()

            AppLogger.tag("owen>>").log("ProfileViewModel ::::getProfileInfo:::" + "result:"+profileResults)

            // if success
            if (!profileResults.isSuccessful) {
                // Unlike the other requests, only isSuccessful is checked; data.isOk is not.
                errorLive.postValue(profileResults.getErrorMsg())
            } else {
                nickname.postValue(profileResults.data.nickname)
                phone.postValue(profileResults.data.phone)
                avatarUrl.postValue(profileResults.data.avatar)
            }
        }
    }


    // ---- The members under the names the profile screens call them by.

    val nickname2: MutableLiveData<String> get() = nickname
    val phone2: MutableLiveData<String> get() = phone

    /**
     * The property nickname already has the JVM getter getNickname(), so this function needs
     * another JVM name, nicknameLiveData, to avoid a clash; Kotlin callers still call
     * getNickname().
     */
    @JvmName("nicknameLiveData")
    fun getNickname(): MutableLiveData<String> = nickname

    /**
     * Same reason as above: the property phone already has the JVM getter getPhone().
     */
    @JvmName("phoneLiveData")
    fun getPhone(): MutableLiveData<String> = phone

    /** The screens' click events (menu rows, "return", "change_icon", "sign_out", ...). */
    val menuSelection: StateLiveData<String> get() = clickEvent
    /**
     * menuSelection and navigation return the same clickEvent holder.
     */
    val navigation: StateLiveData<String> get() = clickEvent

    /**
     * All three functions set the action on clickEvent in the same way, on the main thread.
     */
    fun sendAction(action: String) = clickEvent.setValue(action)
    fun onAction(action: String) = clickEvent.setValue(action)
    fun onSettingClick(action: String) = clickEvent.setValue(action)

    /**
     * Calls the same fetch: no loading flag, and errors go to errorLive.
     */
    fun loadCommonProblem() = fetchCommonProblemList()
}
