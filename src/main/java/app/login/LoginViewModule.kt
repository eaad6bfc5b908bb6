/*
 * Backs the login, registration, password-reset, email-binding and account-deletion screens with
 * one Android ViewModel. Each request method sets showLoading on the caller's thread and runs an
 * AuthService call inside launchRequest with the base exceptionHandler. Results and errors go out
 * through postValue, and showLoading is cleared on every path that returns normally. Login,
 * registration and getVerCode first ask whether the account exists and stop early on that answer.
 * The codeId from getVerCode feeds verifyCode, whose verificationId then feeds resetPassword or
 * deleteAccountFromEmail; the members after deleteAccountFromEmail re-expose this state under the
 * names the screens use and turn button taps into clickEvent strings.
 */
package app.login

import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.coroutine.launchRequest
import app.logging.AppLogger
import app.network.ApiClient
import network.AuthService
import androidx.lifecycle.LiveData
import app.base.StateLiveData
import app.network.TokenHelper
import app.util.KvStore
import app.util.ValidationUtil
import com.smart.aurzen.MainApplication
import com.smart.aurzen.login.bean.CountryBean

class LoginViewModule : BaseViewModel() {
    /**
     * Prefix for every AppLogger entry this class writes.
     */
    val tag = "LoginViewModule"
    /**
     * The typed account; phoneInput hands out this same object as a MutableLiveData, so the field
     * and the request methods share one value.
     */
    val account = StateLiveData<String>()
    val password = MutableLiveData<String>()
    val codeSent = MutableLiveData<Boolean>()
    val accountFlag = MutableLiveData<Boolean>()
    val accountExists = MutableLiveData<Boolean>()
    val registerSuccess = MutableLiveData<Boolean>()
    val loginSuccess = MutableLiveData<Boolean>()
    /**
     * Holds result.code, set only when a login fails; screens read it through accountMessage().
     */
    val errorCode = MutableLiveData<String>()
    /**
     * Set by getVerCode: the server's codeId on success, an empty string on failure, so observers
     * see a change on every attempt.
     */
    val codeId = MutableLiveData<String>()
    /**
     * Set by verifyCode the same way as codeId: the server id on success, an empty string on
     * failure.
     */
    val verificationId = MutableLiveData<String>()
    val resetSuccess = MutableLiveData<Boolean>()
    val deleteSuccess = MutableLiveData<Boolean>()         //删除账户成功
    val setupEmailSuccess = MutableLiveData<Boolean>()         //设置邮箱成功
    val verifySuccess = MutableLiveData<Boolean>()
    val verified = MutableLiveData<Boolean>()
    /**
     * The chosen country; registerAccount stores its value under USER_COUNTRY after a successful
     * sign-up.
     */
    val country = StateLiveData<CountryBean?>()

    /**
     * Computed on each read: a null value becomes an empty string before
     * ValidationUtil.removeWhitespace runs, and the result is then trimmed.
     */
    val trimmedAccount: String
        get() = ValidationUtil.removeWhitespace(account.value.orEmpty()).trim().toString()

    val trimmedPassword: String
        get() = ValidationUtil.removeWhitespace(password.value.orEmpty()).trim().toString()


    /**
     * The service is built on first use; the SYNCHRONIZED mode makes concurrent first calls share
     * one instance.
     */
    private val repository: AuthService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ApiClient.instance.create(AuthService::class.java)
    }


    /**
     * Reads back what registerAccount saved with putParcelable under the same key.
     */
    fun loadCountry(): CountryBean? {
        return KvStore.getObject("USER_COUNTRY", CountryBean::class.java)
    }

    fun getVerCode(account: String, type: String) {
        // Set with value rather than postValue, so this must be called on the main thread; inside
        // the coroutine only postValue is used.
        showLoading.value = true
        launchRequest(this, exceptionHandler) {
            val language = MainApplication.AppSettings.language
            // Any Chinese locale is sent as "zh-Hans"; e.g. "zh-TW" becomes "zh-Hans" while "en"
            // is sent unchanged.
            val lan = if (language.startsWith("zh")) "zh-Hans" else language
            val resultE = repository.isAccountExist(account)
            // If the existence check itself fails, the error is shown and no code is requested.
            if (!resultE.isSuccessful) {
                errorMsg.postValue(resultE.getErrorMsg(account))
                showLoading.postValue(false)
                return@launchRequest
            }
            val isExist = resultE.data.isExist
            // A code is only sent to an existing account; an unknown one posts accountExists false
            // instead.
            if (!isExist) {
                accountExists.postValue(false)
                showLoading.postValue(false)
                return@launchRequest
            }

            val result = repository.requestVerCode(account, type, lan)
            // The whole result object is written to the log along with the account and type.
            AppLogger.tag(tag).log("LoginViewModule ::::getVerCode:::account:$account::type:$type::codeResult::$result")

            // 根据返回结果分别处理
            if (result.isSuccessful && result.data.isOk) {
                codeId.postValue(result.data.codeId)
            } else {
                // The empty codeId is posted before the error so screens waiting on codeId also
                // learn of the failure.
                codeId.postValue("")
                errorMsg.postValue(result.getErrorMsg(account))
            }
            showLoading.postValue(false)
        }
    }

    // 登录账号
    fun loginAccount(account: String, pwd: String) {
        showLoading.value = true
        launchRequest(this, exceptionHandler) {
            // Same existence gate as getVerCode: a failed check or an unknown account ends the
            // login before the password is sent.
            val resultE = repository.isAccountExist(account)
            if (!resultE.isSuccessful) {
                errorMsg.postValue(resultE.getErrorMsg(account))
                showLoading.postValue(false)
                return@launchRequest
            }
            val isExist = resultE.data.isExist
            if (!isExist) {
                accountExists.postValue(false)
                showLoading.postValue(false)
                return@launchRequest
            }

            val result = repository.login(account, pwd)
            AppLogger.tag(tag).log("LoginViewModule ::::registerAccount:::account:$account::result:$result")
            // 根据返回结果分别处理
            if (result.isSuccessful) {
                // 成功，比如保存数据到本地
                KvStore.put("USER_ACCOUNT", account)
                // A successful login is taken to carry a UserBean. Account and UID
                // are saved before loginSuccess is posted, so observers can read them.
                KvStore.put("USER_UID", result.data.vtUserBean.uid)
                TokenHelper.saveSession(result.data.vtUserBean)
                // Always true in this branch, since it runs only when result.isSuccessful holds.
                loginSuccess.postValue(result.isSuccessful)
            } else {   //失败，比如显示错误
                // On failure loginSuccess, errorCode and errorMsg are posted in that order.
                loginSuccess.postValue(false)
                errorCode.postValue(result.code)
                errorMsg.postValue(result.getErrorMsg(account))
            }
            // 请求结束
            showLoading.postValue(false)
        }
    }

    // 注册账号
    fun registerAccount(countryCode: String, account: String, pwd: String) {
        showLoading.value = true
        launchRequest(this, exceptionHandler) {
            val resultE = repository.isAccountExist(account)
            if (!resultE.isSuccessful) {
                errorMsg.postValue(resultE.getErrorMsg(account))
                showLoading.postValue(false)
                return@launchRequest
            }
            val isExist = resultE.data.isExist
            // The reverse of the login gate: an existing account posts accountExists true and
            // stops the sign-up.
            if (isExist) {
                accountExists.postValue(true)
                showLoading.postValue(false)
                return@launchRequest
            }

            val result = repository.registerAccount(countryCode, account, pwd)
            AppLogger.tag(tag).log("LoginViewModule ::::registerAccount:::account:$account::result:$result")
            // 根据返回结果分别处理
            if (result.isSuccessful) {
                // 成功，比如保存数据到本地
                KvStore.put("USER_ACCOUNT", account)
                // A successful registration is taken to carry a UserBean too.
                KvStore.put("USER_UID", result.data.vtUserBean.uid)
                TokenHelper.saveSession(result.data.vtUserBean)
                // The country registered with becomes the one preselected next time (loadCountry).
                country.value?.let { KvStore.putParcelable("USER_COUNTRY", it) }
                // On failure only errorMsg is posted; registerSuccess keeps its previous value.
                registerSuccess.postValue(result.isSuccessful)
            } else {   //失败，比如显示错误
                errorMsg.postValue(result.getErrorMsg(account))
            }
            // 请求结束
            showLoading.postValue(false)
        }
    }

    //重置密码
    fun resetPassword(account: String, password: String, codeId: String, verId: String) {
        showLoading.value = true
        launchRequest(this, exceptionHandler) {
            // 2. 发起网络请求
            val result = repository.resetPassword(account, password, codeId, verId)

            // 3. 根据返回结果分别处理
            if (result.isSuccessful && result.data.isOk) {
                // Only success is posted to resetSuccess; a failure shows up through errorMsg
                // alone.
                resetSuccess.postValue(result.data.isOk)
            } else {
                errorMsg.postValue(result.getErrorMsg(account))
            }

            // The password is masked in the log; codeId and verId are written as given.
            AppLogger.tag(tag).log("LoginViewModule ::::getVerCode:::account:$account::codeId:$codeId::verId$verId::password::***")
            // 4. 请求结束
            showLoading.postValue(false)
        }
    }

    // 设置主账号邮箱
    fun setupMainAccountEmail(account: String, password: String) {
        showLoading.value = true
        launchRequest(this, exceptionHandler) {
            // 2. 发起网络请求
            val result = repository.setupMainAccountEmail(
                account = account,
                password = password
            )

            // 3. 根据返回结果分别处理
            if (result.isSuccessful && result.data.isOk) {
                setupEmailSuccess.postValue(result.data.isOk)
            } else {
                errorMsg.postValue(result.getErrorMsg(account))
            }

            AppLogger.tag(tag).log("LoginViewModule ::::setupMainAccountEmail:::account:${account}:::password::***")
            // 4. 请求结束
            showLoading.postValue(false)
        }
    }

    //重置密码 验证验证码
    fun verifyCode(account: String, codeId: String, code: String) {
        showLoading.value = true
        launchRequest(this, exceptionHandler) {
            // codeId is the one getVerCode posted; code is what the user typed.
            val result = repository.verifyCode(account, codeId, code)
            // 根据返回结果分别处理
            if (result.isSuccessful && result.data.isOk) {
                verificationId.postValue(result.data.verificationId)
            } else {
                // Unlike the other methods, the account is not passed to getErrorMsg here.
                errorMsg.postValue(result.getErrorMsg())
                verificationId.postValue("")
            }
            AppLogger.tag(tag).log("LoginViewModule ::::getVerCode:::account:$account::codeId:$codeId::code$code::codeResult::$result")
            showLoading.postValue(false)
        }
    }

    // 检查账号是否存在
    fun checkAccountExist(account: String) {
        showLoading.value = true
        launchRequest(this, exceptionHandler) {
            // No loading gate or early return: both true and false from the server are posted to
            // accountExists.
            val result = repository.isAccountExist(account)
            AppLogger.tag(tag).log("LoginViewModule ::::checkAccountExist:::account:$account::result:$result")

            // 根据返回结果分别处理
            if (result.isSuccessful) {
                accountExists.postValue(result.data.isExist)
            } else {   //失败，比如显示错误
                errorMsg.postValue(result.getErrorMsg(account))
            }
            // 请求结束
            showLoading.postValue(false)
        }
    }

    fun deleteAccountFromEmail(codeId: String, verId: String) {
        showLoading.value = true
        launchRequest(this, exceptionHandler) {
            val result = repository.deleteAccountFromEmail(codeId, verId)
            if (result.isSuccessful && result.data.isOk) {
                // Unlike resetPassword, failure also posts deleteSuccess false, so observers get
                // an answer either way.
                deleteSuccess.postValue(result.data.isOk)
            } else {
                errorMsg.postValue(result.getErrorMsg())
                deleteSuccess.postValue(false)
            }
            AppLogger.tag(tag).log("LoginViewModule ::::deleteAccountFromEmail:::codeId:$codeId::verId:$verId:")
            showLoading.postValue(false)
        }
    }

    // ---- The members under the names the login, register, reset and bind screens call them by.

    /** Errors go to the toast stream the base activities show. */
    val errorMsg: StateLiveData<String> get() = errorMessage

    /**
     * The account property already generates a JVM getter with this name and signature; JvmName
     * moves this function to another JVM name to avoid the clash.
     */
    @JvmName("accountLiveData")
    fun getAccount(): StateLiveData<String> = account
    /**
     * Another name for the same account object.
     */
    fun defaultAccount(): StateLiveData<String> = account
    fun accountText(): String = trimmedAccount
    fun passwordText(): String = trimmedPassword

    /**
     * Renamed on the JVM for the same reason as accountLiveData: the trimmedAccount property
     * already produces getTrimmedAccount().
     */
    @JvmName("trimmedAccountValue")
    fun getTrimmedAccount(): String = trimmedAccount

    @JvmName("trimmedPasswordValue")
    fun getTrimmedPassword(): String = trimmedPassword

    /**
     * codeId3 and getCodeId3 both return the codeId object as read-only LiveData, so observing
     * either sees getVerCode's results.
     */
    @JvmName("codeId3LiveData")
    fun getCodeId3(): LiveData<String> = codeId
    val codeId3: LiveData<String> get() = codeId
    /**
     * A read-only view of verificationId.
     */
    val verificationId2: LiveData<String> get() = verificationId

    /**
     * clickEvent comes from BaseViewModel; the click handlers at the end of this class set it.
     */
    fun getClickEvent(): LiveData<String> = clickEvent
    fun getAccountExists(): LiveData<Boolean> = accountExists
    fun accountExists(): LiveData<Boolean> = accountExists
    fun loginSuccess(): LiveData<Boolean> = loginSuccess
    fun registerSuccess(): LiveData<Boolean> = registerSuccess
    fun getSetupEmailSuccess(): LiveData<Boolean> = setupEmailSuccess
    /**
     * Renamed on the JVM so it does not clash with the getter of the verified property.
     */
    @JvmName("verifiedLiveData")
    fun getVerified(): MutableLiveData<Boolean> = verified

    /** The server code of a failed login (e.g. "4026": too many attempts). */
    fun accountMessage(): LiveData<String> = errorCode

    /**
     * Runs the full checkAccountExist request, loading indicator included.
     */
    fun checkAccount(account: String) = checkAccountExist(account)

    /** The selected country: the one stored under USER_COUNTRY. */
    fun selectedCountry(): CountryBean? = loadCountry()
    fun countryData(): StateLiveData<CountryBean?> = country

    /** The account field's state: the typed account, its error mark and its focus. */
    val phoneInput: MutableLiveData<String> get() = account
    /**
     * Nothing in this class sets it; accountError and accountInvalid return this same object.
     */
    val phoneError: StateLiveData<Boolean> = StateLiveData()
    val phoneFocused = MutableLiveData<Boolean>()
    val phone: String get() = trimmedAccount
    fun accountError(): StateLiveData<Boolean> = phoneError
    fun accountInvalid(): StateLiveData<Boolean> = phoneError

    /** The password field's state: the typed password, its focus and the login error mark. */
    val passwordInput: MutableLiveData<String> get() = password
    /**
     * Focus state for the password field, kept here next to passwordInput.
     */
    val passwordFocused = MutableLiveData<Boolean>()
    /**
     * The same object is returned by passwordInvalid.
     */
    val loginError: StateLiveData<Boolean> = StateLiveData()
    fun passwordInvalid(): StateLiveData<Boolean> = loginError

    /** Whether the password rule tip shows (the register form clears it while nothing is typed). */
    val showPasswordTip: StateLiveData<Boolean> = StateLiveData()

    /** Set while the reset-password page shows. */
    val isResetPassword = MutableLiveData<Boolean>()

    /**
     * The register page draws no agreement tick (only the agreement links), so its confirm button
     * depends on the account alone.
     */
    private val checkedValue = MutableLiveData(true)
    /**
     * Read-only view; checkedValue starts as true and nothing in this class changes it.
     */
    fun getCheckedValue(): LiveData<Boolean> = checkedValue

    // The pages' buttons and links: each posts the click event its activity handles.
    fun login() = clickEvent.setValue("click_login")
    /**
     * Distinct from login's event, so the activity can open the reset-password flow.
     */
    fun forgetPassword() = clickEvent.setValue("click_login_reset_password")
    /**
     * sendResetEmail, resetPassword(email), bindEmail and bindPassword all post the same
     * "click_login" string as login.
     */
    fun sendResetEmail() = clickEvent.setValue("click_login")
    /**
     * An overload of the four-argument resetPassword; this one makes no request and only posts a
     * click event.
     */
    fun resetPassword(email: String) = clickEvent.setValue("click_login")
    fun bindEmail() = clickEvent.setValue("click_login")
    fun bindPassword() = clickEvent.setValue("click_login")
    /**
     * Posts "click_login_register" whatever country is passed, null included.
     */
    fun register(country: CountryBean?) = clickEvent.setValue("click_login_register")
    fun goBack() = clickEvent.setValue("return")
    /**
     * Index 0 opens "personal_information"; any other index, negatives included, opens
     * "account_security".
     */
    fun openAgreement(index: Int) = clickEvent.setValue(if (index == 0) "personal_information" else "account_security")
}
