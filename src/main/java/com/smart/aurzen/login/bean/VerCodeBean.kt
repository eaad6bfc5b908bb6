/*
 * Gson-mapped model holding an is_ok success flag and a code_id string.
 */
package com.smart.aurzen.login.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VerCodeBean(
    @SerializedName("is_ok")
    val isOk: Boolean,
    @SerializedName("code_id")
    val codeId: String
)
