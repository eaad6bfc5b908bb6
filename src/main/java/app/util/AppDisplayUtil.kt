/*
 * Collects display and media helpers: the app version name, screen size in px and dp, dp/px
 * conversion, text width in dp, a rounded division, and grabbing a video frame on the IO
 * dispatcher. Screen sizes and conversions come from the current resources' display metrics.
 * Results therefore follow the device's density and orientation at call time.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Paint
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.TypedValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.math.BigDecimal
import java.math.RoundingMode

class AppDisplayUtil {

    companion object {
        // 获取应用程序版本名称
        fun getVersionName(context: Context): String {
            return try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                // The text NA_NULL is returned when the package is not found.
                packageInfo.versionName!!
            } catch (e: PackageManager.NameNotFoundException) {
                "NA_NULL"
            }
        }

        // 获取屏幕高度dp
        fun getScreenHeightDp(context: Context): Int {
            val screenHeightPx = getScreenHeightPx(context)
            return pxToDp(context, screenHeightPx)
        }

        // 获取屏幕宽度dp
        fun getScreenWidthDp(context: Context): Int {
            val screenWidthPx = getScreenWidthPx(context)
            return pxToDp(context, screenWidthPx)
        }

        fun dpToPx(context: Context, dp: Float): Float {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics
            )
        }

        // 获取屏幕宽度px
        fun getScreenWidthPx(context: Context): Int {
            val displayMetrics = context.resources.displayMetrics
            return displayMetrics.widthPixels
        }

        // 获取屏幕高度px
        fun getScreenHeightPx(context: Context): Int {
            val displayMetrics = context.resources.displayMetrics
            return displayMetrics.heightPixels
        }

        /** 将像素转换为Dp（四舍五入）。 */
        fun pxToDp(context: Context, px: Int): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest value for positive input. For
            // example, 1080 px at density 2.75 gives 392.73 + 0.5, which becomes 393.
            return (px / scale + 0.5f).toInt()
        }

        fun measureTextWidthDp(context: Context, text: String, textSize: Float): Float {
            val paint = Paint()
            paint.textSize = textSize

            val widthInPixels = paint.measureText(text)
            // measureText returns pixels for a textSize given in pixels, and dividing by density
            // converts that to dp. For example, 300 px at density 3 gives 100 dp.
            return widthInPixels / context.resources.displayMetrics.density
        }

        // 除法
        fun divide2(float1: Float, float2: Float): Float {
            val bd1 = BigDecimal(float1.toDouble())
            val bd2 = BigDecimal(float2.toDouble())
            // The quotient is rounded half-up to three decimals, so 1 / 3 gives 0.333 and 2 / 3
            // gives 0.667. A zero divisor throws ArithmeticException.
            val out: BigDecimal = bd1.divide(bd2, 3, RoundingMode.HALF_UP)
            return out.toFloat()
        }

        // 从视频中获取第一帧预览图
        suspend fun getVideoThumbnailAsync(context: Context, uri: Uri): Bitmap? {
            return withContext(Dispatchers.IO) {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(context, uri)
                    // getFrameAtTime takes microseconds, so this asks for the frame nearest 1 µs,
                    // which is the start of the video.
                    retriever.getFrameAtTime(1)
                } catch (_: Exception) {
                    null
                } finally {
                    // Any exception gives null, and release runs in every case so the retriever's
                    // native resources are freed.
                    retriever.release()
                }
            }
        }

    }
}
