/*
 * Uploads a file chosen by content URI to S3 under a per-user feedback key and reports the outcome
 * through an optional callback. Only one instance exists, built lazily, and it owns one
 * S3ClientProvider, so its uploads and cancellations share the cached TransferUtility. uploadFile
 * builds the object key from the URI's display name and hands off to uploadStream. uploadStream
 * opens the stream, attaches the content type and a tagging metadata entry, and starts the
 * transfer with a listener that turns COMPLETED into success and onError into failure.
 */
package app.upload

import timber.log.Timber
import android.content.Context
import android.net.Uri
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.mobileconnectors.s3.transferutility.UploadOptions
import com.amazonaws.services.s3.model.ObjectMetadata

class FeedbackUploader private constructor() {

    private val clientHolder = S3ClientProvider()


    /**
     * The first %s is the id and the second is the file name, so id "u1" with file "my photo.png"
     * gives "data/user/u1/feedback/my_photo.png".
     */
    private val pathFormat = "data/user/%s/feedback/%s"

    companion object {

        /**
         * SYNCHRONIZED lazy means threads racing on first access still get a single uploader, and
         * so a single S3ClientProvider.
         */
        val instance: FeedbackUploader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FeedbackUploader()
        }

    }


    /**
     * Cancels every upload-type transfer the cached TransferUtility holds, not only ones started
     * by this class; if no utility can be obtained, nothing happens.
     */
    fun cancelUploads(context: Context) {
        val util: TransferUtility? = clientHolder.getTransferUtility(context)
        util?.cancelAllWithType(TransferType.UPLOAD)
    }

    /*
    uploads the file behind uri as an object tagged public
    the callback receives the S3 key of the uploaded object
    */
    fun uploadFile(context: Context, id:String, uri: Uri, callback: ((success:Boolean, s3Key:String)->Unit)?) {

        // Only spaces are replaced, and any other character passes through as is; the same name
        // uploaded twice for one id targets the same key.
        val fileName = FileUtils.getDisplayName(context, uri).replace(" ", "_")
        val key = String.format(pathFormat, id, fileName)

        // The MIME type comes from the name's extension, so a name without a known extension
        // uploads with no content type set.
        uploadStream(
                context,
                uri,
                FileUtils.getMimeType(fileName),
                key,
                { success:Boolean, key:String ->
                    callback?.invoke(success, key)
                }
        )

    }


    private fun uploadStream(context: Context, uri: Uri, mime:String?, key: String, callback: ((success:Boolean, key:String)->Unit)?) {

        val inStream = context.contentResolver.openInputStream(uri)

        val util = clientHolder.getTransferUtility(context)

        val meta = ObjectMetadata()
        if (mime != null) {
            meta.setContentType(mime)
        }

        // The tag travels as a user-metadata entry carrying the tagging header's name, with the
        // value public=yes.
        meta.addUserMetadata("x-amz-tagging", "public=yes")

        // With a null utility no transfer starts and the callback is never invoked.
        util?.upload(
                key,
                inStream,
                UploadOptions.builder()
                        .bucket(AWSConfiguration(context).optJsonObject("S3TransferUtility").getString("Bucket"))
                        .objectMetadata(meta)
                        .transferListener(
                                object : TransferListener {
                                    override fun onStateChanged(id: Int, state: TransferState) {
                                        Timber.tag("AwsS3Helper").d("name--%s, key--%s", state.name, key)
                                        // Only COMPLETED reports success; every other state only
                                        // logs, so a cancelled transfer never calls back.
                                        if(state == TransferState.COMPLETED) {
                                            callback?.invoke(true, key)
                                        }
                                    }

                                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                                        // For example, 512 of 2048 bytes logs 25.
                                        Timber.tag("AwsS3Helper").d("percentDone--%s", (bytesCurrent.toFloat() / bytesTotal * 100).toInt().toString())
                                    }

                                    override fun onError(id: Int, ex: Exception) {
                                        callback?.invoke(false, key)
                                        Timber.tag("AwsS3Helper").e(ex.message.toString())
                                    }
                                }
                        )
                        .build()
        )

    }

}
