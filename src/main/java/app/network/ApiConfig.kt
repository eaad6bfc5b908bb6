/*
 * Resolves the API base URL again on every read and builds each web page URL from it. A changed
 * system property or KV value therefore applies to the next request or page open without a
 * restart.
 */
package app.network

import app.util.KvStore

/**
 * Addresses and keys the network layer and the web pages read. The API base URL can be pointed
 * elsewhere (e.g. a loopback server) by the system property [BASE_URL_SETTING] or the KV value of
 * the same name; the code's own host is the default. The page URLs follow the base URL.
 */
object ApiConfig {

    const val BASE_URL_SETTING = "app.api.base_url"

    private const val DEFAULT_BASE_URL = "https://api.vendor.example/"

    /** Ends with "/", as Retrofit requires. */
    val baseUrl: String
        get() {
            // Checked in order: the system property, then the KV value, then the default. An empty
            // value counts as unset and falls through to the next source.
            val url = System.getProperty(BASE_URL_SETTING).takeUnless { it.isNullOrEmpty() }
                ?: KvStore.getString(BASE_URL_SETTING, "").takeUnless { it.isNullOrEmpty() }
                ?: DEFAULT_BASE_URL
            // A value without the trailing slash gets one, so "…/v2" becomes "…/v2/"; a value
            // already ending in "/" is kept as it is.
            return if (url.endsWith("/")) url else "$url/"
        }

    /** Key appended to the signed request parameters (`&skey=`), the one NetInterceptor uses. */
    const val encryptionKey = "YOUR_SIGN_KEY"

    val serviceAgreementUrl: String get() = baseUrl + "pages/user-agreement"

    val privacyPolicyUrl: String get() = baseUrl + "pages/privacy-policy"

    val amUpgradeUrl: String get() = baseUrl + "pages/am-upgrade"

    fun getCancellationUrl(): String = baseUrl + "pages/cancellation-agreement"
}
