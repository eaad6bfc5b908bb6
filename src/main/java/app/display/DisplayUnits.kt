/*
 * Scales by the system display density. For example, 10 dp at density 2.0 gives 20.0 px.
 */
package app.display

import android.content.res.Resources
import android.util.TypedValue

/** dp to px with the screen's density, for callers without a context. */
object DisplayUnits {
    fun dpToPx(dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics)
}
