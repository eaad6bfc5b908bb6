/*
 * Lazily builds and caches the AWS objects an upload needs: credentials from AWSMobileClient, an
 * AmazonS3Client for the configured region, and a TransferUtility around that client.
 * getTransferUtility is the entry point and pulls in the others in order, since the utility needs
 * the client and the client needs credentials. Each object is created once per provider and then
 * reused. An endpoint override, if set, is applied to the client right after the utility is built.
 */
package app.upload

import timber.log.Timber
import android.content.Context
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserStateDetails
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import app.util.KvStore
import org.json.JSONException
import java.util.concurrent.CountDownLatch

class S3ClientProvider {

    companion object {
        /**
         * Points the S3 client at another endpoint (e.g. a stand-in server on loopback): the system
         * property of this name, else the KV value of the same name. Unset, the client uses the
         * configured region's endpoint.
         */
        const val ENDPOINT_SETTING = "app.s3.endpoint"

        /**
         * The system property wins over the KV value, and an empty value at either source counts
         * as unset, so the result is null only when both are empty or absent.
         */
        fun endpointSetting(): String? =
            System.getProperty(ENDPOINT_SETTING).takeUnless { it.isNullOrEmpty() }
                ?: KvStore.getString(ENDPOINT_SETTING, "").takeUnless { it.isNullOrEmpty() }
    }

    private var s3Client: AmazonS3Client? = null

    private var credentialsProvider: AWSCredentialsProvider? = null

    private var transferUtility: TransferUtility? = null

    private fun getCredentialsProvider(context: Context): AWSCredentialsProvider? {
        if (credentialsProvider == null) {
            // Blocks the calling thread until initialization reports back; both onResult and
            // onError count down, so the wait ends either way.
            val latch = CountDownLatch(1)
            AWSMobileClient.getInstance().initialize(context, object : Callback<UserStateDetails> {
                override fun onResult(userState: UserStateDetails?) {
                    latch.countDown()
                }

                override fun onError(e: Exception?) {
                    Timber.tag("AwsS3Helper").e("onError: >>>> ${e?.message}")
                    latch.countDown()
                }
            })
            try {
                latch.await()
                // Stored even when onError fired, so later calls do not retry; only an interrupted
                // wait leaves the field null, and the next call then initializes again.
                credentialsProvider = AWSMobileClient.getInstance()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        return credentialsProvider
    }

    private fun getS3Client(context: Context): AmazonS3Client? {
        if (s3Client == null) {
            try {
                // Region comes from the S3TransferUtility section of the configuration; a
                // JSONException leaves s3Client null, and the next call tries again.
                val regionString = AWSConfiguration(context).optJsonObject("S3TransferUtility").getString("Region")
                val region = Region.getRegion(regionString)
                s3Client = AmazonS3Client(getCredentialsProvider(context), region)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return s3Client
    }

    fun getTransferUtility(context: Context): TransferUtility? {
        // The endpoint setting is read only when the utility is first built, so changing it later
        // has no effect on this provider.
        if (transferUtility == null) {
            transferUtility = TransferUtility
                    .builder()
                    .context(context)
                    .s3Client(getS3Client(context))
                    .awsConfiguration(AWSConfiguration(context))
                    .build()
            // After build, which sets the client's region (and so its endpoint) from the configuration.
            endpointSetting()?.let { endpoint ->
                // A stand-in server on this machine has no per-bucket host names.
                s3Client?.setEndpoint(endpoint)
                // Path-style access puts the bucket name in the request path instead of the host.
                s3Client?.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
            }
        }
        return transferUtility
    }

}
