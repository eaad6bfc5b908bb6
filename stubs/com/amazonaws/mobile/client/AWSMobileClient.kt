// Stand-in for the AWS Mobile Client's sign-in to a Cognito identity pool, which can't be had here:
// only the calls the app's S3ClientProvider makes (getInstance, initialize, and the credentials-provider
// side used to sign S3 requests). initialize reads the identity pool of the app's raw awsconfiguration
// ("CredentialsProvider" > "CognitoIdentity") and signs in as a guest of that pool; the credentials it
// hands out are temporary ones issued on the spot for that guest identity.
package com.amazonaws.mobile.client

import android.content.Context
import com.amazonaws.AmazonClientException
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobile.config.AWSConfiguration
import java.util.UUID

class AWSMobileClient private constructor() : AWSCredentialsProvider {

    private var identityId: String? = null
    private var credentials: BasicSessionCredentials? = null

    companion object {
        private val instance = AWSMobileClient()

        @JvmStatic
        fun getInstance(): AWSMobileClient = instance
    }

    /** Signs in as a guest of the configured identity pool, on a background thread like the library. */
    fun initialize(context: Context, callback: Callback<UserStateDetails>) {
        val appContext = context.applicationContext
        Thread {
            val pool = try {
                val config = AWSConfiguration(appContext)
                config.optJsonObject("CredentialsProvider")?.getJSONObject("CognitoIdentity")?.getJSONObject(config.configuration)
            } catch (e: Exception) {
                null
            }
            val poolId = pool?.optString("PoolId").orEmpty()
            if (poolId.isEmpty()) {
                callback.onError(RuntimeException("no Cognito identity pool in awsconfiguration"))
                return@Thread
            }
            synchronized(this) {
                if (identityId == null) identityId = pool!!.optString("Region") + ":" + UUID.randomUUID()
            }
            callback.onResult(UserStateDetails(UserState.GUEST, mapOf("identityId" to identityId!!)))
        }.start()
    }

    @Synchronized
    override fun getCredentials(): AWSCredentials {
        if (identityId == null) throw AmazonClientException("Cognito Identity not configured")
        return credentials ?: issue()
    }

    @Synchronized
    override fun refresh() {
        if (identityId != null) issue()
    }

    /**
     * Unlike the real client, which gets the identity ID and its temporary credentials from the
     * Cognito Identity service, this stub makes both up from random UUIDs without any network
     * call, so no AWS service issued them.
     */
    private fun issue() = BasicSessionCredentials(
        "ASIA" + UUID.randomUUID().toString().replace("-", "").take(16).uppercase(),
        UUID.randomUUID().toString().replace("-", ""),
        UUID.randomUUID().toString()
    ).also { credentials = it }
}
