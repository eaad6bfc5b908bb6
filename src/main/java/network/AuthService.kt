/*
 * Declares the account endpoints as suspend Retrofit calls, each a form-encoded POST that returns
 * a BaseResult. The signed-in calls default uid to the KvStore USER_UID value and access_token to
 * TokenHelper's token. Both defaults are read when each call is made, so they use whatever session
 * is stored then and send empty strings when signed out. Code flows take two steps: a send call
 * returns a code id, and that id goes with the typed code to login, verify or the account calls.
 */
package network

import app.network.TokenHelper
import app.util.KvStore
import com.smart.aurzen.common.base.BaseResult
import com.smart.aurzen.common.bean.UserBean
import com.smart.aurzen.login.bean.ExistenceBean
import com.smart.aurzen.login.bean.IsOkBean
import com.smart.aurzen.login.bean.ResetBean
import com.smart.aurzen.login.bean.VerCodeBean
import com.smart.aurzen.login.bean.VerifyCodeBean
import com.smart.aurzen.profile.bean.AppRenewBean
import com.smart.aurzen.profile.bean.AvatarBean
import com.smart.aurzen.profile.bean.CommonProblemBean
import com.smart.aurzen.profile.bean.ProfileInfoBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Account and profile calls: verification codes, phone and password login, registration, password
 * reset, e-mail binding, account deletion, the profile and the help/update lookups. Calls made for
 * the signed-in user carry its uid and access token, as DeviceApi's do.
 */
interface AuthService {

    /** Sends an SMS code to a phone account; type is "regorlogin" or "cancelacct". */
    @FormUrlEncoded
    @POST("/user/v1/verification-code/phone/send")
    suspend fun getPhoneVerCode(
        @Field("account") account: String,
        @Field("type") type: String,
        @Field("language") language: String,
    ): BaseResult<VerCodeBean>

    /** The same SMS code request, under the name the account-security screen uses. */
    @FormUrlEncoded
    @POST("/user/v1/verification-code/phone/send")
    suspend fun sendVerCode(
        @Field("account") account: String,
        @Field("type") type: String,
        @Field("language") language: String,
    ): BaseResult<VerCodeBean>

    /** Logs in (or registers) a phone account with the SMS code. */
    @FormUrlEncoded
    @POST("/user/v1/login/phone")
    suspend fun loginPhoneAccount(
        @Field("account") account: String,
        @Field("code_id") codeId: String,
        @Field("code") code: String,
    ): BaseResult<UserBean>

    /** Deletes the signed-in account, confirmed by an SMS code of type "cancelacct". */
    @FormUrlEncoded
    @POST("/user/v1/account/cancel")
    suspend fun logOutOfUser(
        @Field("code_id") codeId: String,
        @Field("code") code: String,
        @Field("uid") uid: String = KvStore.getString("USER_UID") ?: "",
        @Field("access_token") accessToken: String = TokenHelper.getInstance().getAccessToken(),
    ): BaseResult<IsOkBean>

    /**
     * An unsigned lookup that sends only the account, with no uid or token. The ExistenceBean in
     * the result tells the caller whether that account is already registered, which can be checked
     * before asking for a code or a password.
     */
    @FormUrlEncoded
    @POST("/user/v1/account/exist")
    suspend fun isAccountExist(
        @Field("account") account: String,
    ): BaseResult<ExistenceBean>

    /** Sends a code to an account (type "resetpwd" or "cancelacct"). */
    @FormUrlEncoded
    @POST("/user/v1/verification-code/send")
    suspend fun requestVerCode(
        @Field("account") account: String,
        @Field("type") type: String,
        @Field("language") language: String,
    ): BaseResult<VerCodeBean>

    /** Checks a code; the verification id it returns authorises the reset or deletion. */
    @FormUrlEncoded
    @POST("/user/v1/verification-code/verify")
    suspend fun verifyCode(
        @Field("account") account: String,
        @Field("code_id") codeId: String,
        @Field("code") code: String,
    ): BaseResult<VerifyCodeBean>

    /**
     * Password login for an existing account, with no code step. Unlike the signed-in calls it
     * carries no session fields, and the UserBean in a successful result is where the new uid and
     * tokens come from.
     */
    @FormUrlEncoded
    @POST("/user/v1/login/password")
    suspend fun login(
        @Field("account") account: String,
        @Field("password") password: String,
    ): BaseResult<UserBean>

    /**
     * Creates a password account in one call, with no code step. country_code_identifier, account
     * and password are sent exactly as the caller passes them, and the answer is a UserBean, as
     * with the login calls.
     */
    @FormUrlEncoded
    @POST("/user/v1/register")
    suspend fun registerAccount(
        @Field("country_code_identifier") countryCode: String,
        @Field("account") account: String,
        @Field("password") password: String,
    ): BaseResult<UserBean>

    /**
     * Final step of a password reset, sent without a session. codeId is the id the resetpwd code
     * request returned, and verificationId is the one verifyCode returned for the typed code, so
     * requestVerCode and verifyCode must both succeed first.
     */
    @FormUrlEncoded
    @POST("/user/v1/password/reset")
    suspend fun resetPassword(
        @Field("account") account: String,
        @Field("password") password: String,
        @Field("code_id") codeId: String,
        @Field("verification_id") verificationId: String,
    ): BaseResult<ResetBean>

    /** Binds an e-mail address with a password to the signed-in account. */
    @FormUrlEncoded
    @POST("/user/v1/email/bind")
    suspend fun setupMainAccountEmail(
        @Field("account") account: String,
        @Field("password") password: String,
        @Field("uid") uid: String = KvStore.getString("USER_UID") ?: "",
        @Field("access_token") accessToken: String = TokenHelper.getInstance().getAccessToken(),
    ): BaseResult<IsOkBean>

    /** Deletes the signed-in account with a verified code. */
    @FormUrlEncoded
    @POST("/user/v1/account/delete")
    suspend fun deleteAccountFromEmail(
        @Field("code_id") codeId: String,
        @Field("verification_id") verificationId: String,
        @Field("uid") uid: String = KvStore.getString("USER_UID") ?: "",
        @Field("access_token") accessToken: String = TokenHelper.getInstance().getAccessToken(),
    ): BaseResult<IsOkBean>

    /**
     * Both session fields have defaults, so getProfileInfo() with no arguments asks for the stored
     * user's profile; with no session stored, uid and token go out as empty strings.
     */
    @FormUrlEncoded
    @POST("/user/v1/profile/info")
    suspend fun getProfileInfo(
        @Field("uid") uid: String = KvStore.getString("USER_UID") ?: "",
        @Field("access_token") accessToken: String = TokenHelper.getInstance().getAccessToken(),
    ): BaseResult<ProfileInfoBean>

    /**
     * Callers pass only the new nickname. uid and access_token default to the stored session, read
     * when the call is made, so a later sign-in changes whose nickname is updated.
     */
    @FormUrlEncoded
    @POST("/user/v1/profile/nickname/update")
    suspend fun updateNickname(
        @Field("nickname") nickname: String,
        @Field("uid") uid: String = KvStore.getString("USER_UID") ?: "",
        @Field("access_token") accessToken: String = TokenHelper.getInstance().getAccessToken(),
    ): BaseResult<IsOkBean>

    /** avatar is a `data:image/jpg;base64,...` string. */
    @FormUrlEncoded
    @POST("/user/v1/profile/avatar/update")
    suspend fun changeAvatar(
        @Field("avatar") avatar: String,
        @Field("uid") uid: String = KvStore.getString("USER_UID") ?: "",
        @Field("access_token") accessToken: String = TokenHelper.getInstance().getAccessToken(),
    ): BaseResult<AvatarBean>

    /** Signs the session out on the server. */
    @FormUrlEncoded
    @POST("/user/v1/logout")
    suspend fun loginOut(
        @Field("uid") uid: String = KvStore.getString("USER_UID") ?: "",
        @Field("access_token") accessToken: String = TokenHelper.getInstance().getAccessToken(),
    ): BaseResult<IsOkBean>

    /** Whether a newer app version is out; the data's info is empty when there is none. */
    @FormUrlEncoded
    @POST("/common/v1/app/renew")
    suspend fun appRenew(
        @Field("current_version") currentVersion: String,
        @Field("language") language: String,
    ): BaseResult<AppRenewBean>

    /** The help center's frequently asked questions. */
    @FormUrlEncoded
    @POST("/common/v1/common-problems")
    suspend fun commonProblems(
        @Field("language") language: String,
    ): BaseResult<List<CommonProblemBean>>
}
