/*
 * Scales integer sizes into Compose Dp or sp by a density read once from MainApplication.AppState,
 * when the object is first used. Every alias forwards to scaleToFloat or scaleToLong. For example,
 * 10 at density 1.5 gives 15.dp or 15.sp.
 */
package app.util

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.smart.aurzen.MainApplication

/**
 * 屏幕像素缩放工具类。
 */
object ScaleUtil {
    @JvmField
    val density: Float = MainApplication.AppState.density

    fun scaleToFloat(dp: Int): Dp = Dp(dp * density)

    fun scaleToLong(dp: Int): TextUnit = (dp * density).sp

    // The same two scalings under the other names the screens call them by.
    fun dp(dp: Int): Dp = scaleToFloat(dp)
    fun toScaleDp(dp: Int): Dp = scaleToFloat(dp)
    fun scaledDp(dp: Int): Dp = scaleToFloat(dp)
    fun scaleDp(dp: Int): Dp = scaleToFloat(dp)

    fun sp(sp: Int): TextUnit = scaleToLong(sp)
    fun scaleToSp(sp: Int): TextUnit = scaleToLong(sp)
    fun scaledSp(sp: Int): TextUnit = scaleToLong(sp)
    fun scaleSp(sp: Int): TextUnit = scaleToLong(sp)

}
