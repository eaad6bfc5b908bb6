/*
 * Envelope for a server reply, holding a string code, a message and a payload. Success means the
 * code equals "200" exactly. getErrorMsg turns failure codes into localized strings read through
 * the application context, and ignores msg.
 */
package com.smart.aurzen.common.base

import androidx.annotation.Keep
import app.core.AppContextHolder

/**
 *@Description: 基础返回值
 */
@Keep
data class BaseResult<T>(
        val code: String,
        var msg: String,
        val data: T
) {
    /**
     * This is a string comparison, so "200" passes but "0200" or " 200" fail.
     */
    fun isSuccessful() = code == "200"

    /** The same test, for the callers that read it as a property. */
    @get:JvmName("isSuccessfulValue")
    val isSuccessful: Boolean get() = code == "200"

    /**
     * 请求出错的默认信息
     */
    fun getErrorMsg(defaultMessage: String = ""): String {
        // Several codes share one string. The codes "4015", "4016" and "4025" give an empty
        // string, which the base activities' showToast skips, so no toast appears. Any unlisted
        // code, such as "5000", falls to the same generic resource as "4053". The strings are
        // resolved at call time.
        return when (code) {
            "4040" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_login_failed_to_sign_up)
            "4035", "4036" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_login_account_expired)
            "4038" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_personal_center_account_fail_to_edit)
            "4041" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_personal_center_account_logout_failed)
            "4053" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_error_message_toast)
            "4057", "4058" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_already_update_note)
            "4066" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_feedback_email_iphone_verify)
            "4084" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_frequently_v_code)
            "4085" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_upper_limit_v_code)
            "4006", "4007" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_login_password_wrong_format)
            "4008" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_login_invalid_email)
            "4013", "4026" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_login_pass_attempts_exceeded)
            "4014" -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_login_verify_code_time_out)
            "4015", "4016", "4025" -> ""
            else -> AppContextHolder.getContext()
                    .getString(com.smart.aurzen.R.string.zen_error_message_toast)
        }
    }

}
