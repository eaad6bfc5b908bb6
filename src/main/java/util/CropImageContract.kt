/*
 * Crops synchronously at launch: a bounds-only decode picks a power-of-two sample, a second decode
 * loads the reduced bitmap, and the largest centred region of the requested ratio is cut out,
 * scaled to the output size and saved as a JPEG.
 */
package util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.smart.aurzen.common.bean.CropImageResult
import java.io.File
import java.io.FileOutputStream

/**
 * Crops an image to the requested aspect ratio (centred) and scales it to the requested output
 * size, in the app, without another activity: the result is the Uri of a JPEG in the cache
 * directory, or [Uri.EMPTY] when the image cannot be read.
 */
class CropImageContract : ActivityResultContract<CropImageResult, Uri>() {

    /**
     * getSynchronousResult always returns a value, so the launcher delivers it directly and this
     * intent is never started.
     */
    override fun createIntent(context: Context, input: CropImageResult): Intent =
        Intent().setData(input.uri)

    override fun parseResult(resultCode: Int, intent: Intent?): Uri = intent?.data ?: Uri.EMPTY

    override fun getSynchronousResult(context: Context, input: CropImageResult): SynchronousResult<Uri> =
        SynchronousResult(crop(context, input))

    private fun crop(context: Context, input: CropImageResult): Uri {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // decodeStream returns null when only the bounds are decoded: only a missing stream fails here.
        (resolver.openInputStream(input.uri) ?: return Uri.EMPTY).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return Uri.EMPTY
        // Decode no larger than needed: halve while both sides stay at least twice the output.
        var sample = 1
        // Example: a 4000x3000 source with 500x500 output doubles to 2, then 4, and stops because
        // 3000/8 is under 500, so decoding yields about 1000x750.
        while (bounds.outWidth / (sample * 2) >= input.outputX && bounds.outHeight / (sample * 2) >= input.outputY) {
            sample *= 2
        }
        // A second stream is opened because the bounds pass consumed the first.
        val source = resolver.openInputStream(input.uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: return Uri.EMPTY
        // The largest centred region with the aspectX:aspectY ratio.
        var cropWidth = source.width
        // Example: 1000x750 at 1:1 asks for height 1000, which is too tall, so the crop becomes
        // 750x750 starting at x 125; an aspect value of zero divides by zero.
        var cropHeight = cropWidth * input.aspectY / input.aspectX
        if (cropHeight > source.height) {
            cropHeight = source.height
            cropWidth = cropHeight * input.aspectX / input.aspectY
        }
        val region = Bitmap.createBitmap(
            source, (source.width - cropWidth) / 2, (source.height - cropHeight) / 2, cropWidth, cropHeight
        )
        val output = Bitmap.createScaledBitmap(region, input.outputX, input.outputY, true)
        // One fixed name, so each crop overwrites the file behind any earlier Uri.
        val file = File(context.cacheDir, "crop_image.jpg")
        FileOutputStream(file).use { output.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return Uri.fromFile(file)
    }
}
