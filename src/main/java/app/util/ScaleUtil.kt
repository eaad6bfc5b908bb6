package app.util

import com.smart.aurzen.MainApplication
import t2.h_2
import t2.w_2

/**
 * 屏幕像素缩放工具类。
 */
object ScaleUtil {
    @JvmField
    val density: Float = MainApplication.AppState.density

    fun scaleToFloat(dp: Int): Float = h_2.f(dp * density)

    fun scaleToLong(dp: Int): Long = w_2.e(dp * density)

}
