/*
 * Turns a server error code into display text by wrapping it in an otherwise empty BaseResult and
 * reading that result's message.
 */
package app.network

import android.content.Context
import com.smart.aurzen.common.base.BaseResult

/** Server error code to the user-facing text, by the table of [BaseResult.getErrorMsg]. */
object ErrorMessageMapper {
    fun toLocalizedMessage(code: String, context: Context): String =
        BaseResult<Any?>(code, "", null).getErrorMsg()
}
