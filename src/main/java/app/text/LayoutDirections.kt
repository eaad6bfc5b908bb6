/*
 * Passes the locale straight to the platform's TextUtils and returns its layout direction constant
 * unchanged.
 */
package app.text

import android.text.TextUtils
import java.util.Locale

/** Layout direction of a locale: 0 left-to-right, 1 right-to-left (View.LAYOUT_DIRECTION_*). */
object LayoutDirections {
    fun fromLocale(locale: Locale?): Int = TextUtils.getLayoutDirectionFromLocale(locale)
}
