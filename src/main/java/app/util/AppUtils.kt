/*
 * Gathers app helpers: image loading and Base64 encoding, capture URI creation, version text,
 * random strings, and connectivity checks that toast on failure. encodeImageToBase64 relies on
 * loadBitmap. Both toast helpers rely on isNetworkAvailable, which calls isNetworkConnected only
 * after it has seen an active network. The members keep no state of their own and read the
 * application context from AppContextHolder or MainApplication when none is passed in.
 */
package app.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64

import androidx.core.content.FileProvider

import com.smart.aurzen.MainApplication
import com.smart.aurzen.R

import app.core.AppContextHolder

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.security.SecureRandom

object AppUtils {
    /** The object itself, for the `AppUtils.instance.x()` form. */
    val instance: AppUtils get() = this

    /** The app's version name (as sent in app_version). */
    fun getVersionName(): String = MainApplication.AppState.versionName

    /**
     * Returns null when loadBitmap cannot decode the image. Otherwise the bitmap is stretched to
     * exactly 200 by 200 pixels whatever its aspect ratio, so a 400 by 100 photo is distorted. It
     * is then compressed as JPEG at quality 100 and returned as a data URI string.
     */
    fun encodeImageToBase64(contentResolver: ContentResolver, uri: Uri): String? {
        val originalBitmap = loadBitmap(contentResolver, uri)

        return originalBitmap?.let { bitmap ->
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true)
            ByteArrayOutputStream().use { outputStream ->
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                "data:image/jpg;base64," + Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
            }
        }
    }

    /**
     * Makes the same check and shows the same message as checkNetworkOrToast, but gives the caller
     * no result.
     */
    fun showNetworkRetryToast() {
        val context = AppContextHolder.context
        if (!isNetworkAvailable(context)) {
            ToastUtils.showToast(
                context,
                context.getString(R.string.zen_other_unstable_network_retry)
            )
        }
    }

    /**
     * On Android Q and later a MediaStore row is inserted under DCIM, named by the current
     * millisecond time, and insert may yield null. Earlier versions create an empty temp file and
     * return a FileProvider URI whose authority is the package name plus ".provider".
     */
    fun createImageUri(context: Context): Uri? {
        val filename = System.currentTimeMillis().toString()
        var uri: Uri? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            }
            uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } else {
            val imageFile = createTempImageFile(filename,context)
            uri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", imageFile)
        }
        return uri
    }

    private fun createTempImageFile(filename: String,context: Context): File {
        // createTempFile puts random characters between the timestamp prefix and ".jpeg". If
        // getExternalFilesDir returns null, the JVM temp directory is used instead.
        return File.createTempFile(filename, ".jpeg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
    }
    fun getVersionInfo(): String {
        val context = MainApplication.appContext
        var versionInfo = "Version info not available"

        try {
            // API 33 needs the PackageInfoFlags overload; older levels take the plain int flag.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0L))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            val versionName = packageInfo.versionName
            val versionCode = packageInfo.versionCode
            versionInfo = "Version Name: $versionName, Version Code: $versionCode"
        } catch (e: PackageManager.NameNotFoundException) {
            // Keep the default text when the package info could not be retrieved
        }
        return versionInfo
    }

    /**
     * Each position is a digit with chance 1/2, and an upper or lower case letter with chance 1/4
     * each, so digits turn up more often than any single letter. A length of zero or less yields
     * an empty string.
     */
    fun randomAlphanumeric(length: Int): String {
        val stringBuilder = StringBuilder()
        val random = SecureRandom()
        for (i in 0 until length) {
            if (random.nextInt(2) % 2 == 0) {
                if (random.nextInt(2) % 2 == 0) {
                    // A-Z ASCII : [65, 90]
                    val index = random.nextInt(26)
                    stringBuilder.append(('A'.code + index).toChar())
                } else {
                    // a-z ASCII: [97, 122]
                    val index = random.nextInt(26)
                    stringBuilder.append(('a'.code + index).toChar())
                }
            } else {
                // 0-9
                stringBuilder.append(random.nextInt(10))
            }
        }
        return stringBuilder.toString()
    }

    fun isNetworkConnected(context: Context?): Boolean {
        if (context != null) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.getActiveNetworkInfo()!!
            return networkInfo.isConnected && networkInfo.state == NetworkInfo.State.CONNECTED
        }
        return false
    }

    /**
     * 网络是否可用
     *
     * @param context context used to look up the connectivity service
     * @return true: can connect internet
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context != null) {
            val connManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val connNetInfo =
                connManager.activeNetworkInfo
            // isNetworkConnected dereferences the active network info with !!, so it is only
            // reached here once that info is known to be non-null and available.
            if (connNetInfo != null && connNetInfo.isAvailable) {
                return isNetworkConnected(context)
            }
        }
        return false
    }

    /**
     * Returns false and shows the unstable network toast when no network is available, so callers
     * can stop before making a request.
     */
    fun checkNetworkOrToast(): Boolean {
        val context = AppContextHolder.context
        if (!isNetworkAvailable(context)) {
            ToastUtils.showToast(
                context,
                context.getString(R.string.zen_other_unstable_network_retry)
            )
            return false
        }
        return true
    }

    /**
     * API 28 and later decode through ImageDecoder, earlier levels through the deprecated
     * MediaStore call. An IOException is printed and turned into null, which encodeImageToBase64
     * passes on.
     */
    fun loadBitmap(resolver: ContentResolver, uri: Uri): Bitmap? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val source = ImageDecoder.createSource(resolver, uri)
                ImageDecoder.decodeBitmap(source)
            } else {
                @Suppress("DEPRECATION")
                MediaStore.Images.Media.getBitmap(resolver, uri)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
