/*
 * Converts dp to whole pixels with the display density. toInt truncates, so 10 dp at density 2.625
 * gives 26 px.
 */
package app.util

import android.content.Context
import android.util.TypedValue

object DensityUtil {
    fun dpToPx(context: Context, dp: Float): Int {
        val displayMetrics = context.resources.displayMetrics
        val px =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
        return px.toInt()
    }
}
