/*
 * Reads and writes the session keys in KvStore on every call and holds no copy of its own, so a
 * value written from any screen is seen at once. saveSession has to run after a login before
 * getUid or getAccessToken return anything. clearSession removes all four keys. The instance
 * accessors and provider all return this same object.
 */
package app.network

import app.util.KvStore
import com.smart.aurzen.common.base.BaseUserBean

/**
 * The signed-in session: the uid and access token the login stores, kept in KvStore (the uid under
 * the app's USER_UID key). A session is valid while both are present; clearSession signs out.
 */
object TokenHelper {

    private const val KEY_UID = "USER_UID"
    private const val KEY_ACCOUNT = "USER_ACCOUNT"
    private const val KEY_ACCESS_TOKEN = "USER_ACCESS_TOKEN"
    private const val KEY_REFRESH_TOKEN = "USER_REFRESH_TOKEN"

    @get:JvmName("instanceField")
    val instance: TokenHelper get() = this

    @get:JvmName("instanceHolderField")
    val instanceHolder: TokenHelper get() = this

    fun getInstance(): TokenHelper = this

    fun getInstanceHolder(): TokenHelper = this

    fun provider(): TokenHelper = this

    /** Stores the session a login or registration returned. */
    fun saveSession(user: BaseUserBean) {
        KvStore.put(KEY_UID, user.uid)
        KvStore.put(KEY_ACCESS_TOKEN, user.accessToken)
        KvStore.put(KEY_REFRESH_TOKEN, user.refreshToken)
    }

    /**
     * A missing key reads as "", so callers test for emptiness rather than null.
     */
    fun getUid(): String = KvStore.getString(KEY_UID, "") ?: ""

    fun getAccessToken(): String = KvStore.getString(KEY_ACCESS_TOKEN, "") ?: ""

    /**
     * Both values must be non-empty; a uid stored without a token still counts as signed out.
     */
    fun isSessionValid(): Boolean = getUid().isNotEmpty() && getAccessToken().isNotEmpty()

    /** Signs out: forgets the uid, the tokens and the current account. */
    fun clearSession() {
        KvStore.remove(KEY_UID)
        KvStore.remove(KEY_ACCESS_TOKEN)
        KvStore.remove(KEY_REFRESH_TOKEN)
        KvStore.remove(KEY_ACCOUNT)
    }
}
