/*
 * Gson-mapped model holding a single is_ok success flag.
 */
package com.smart.aurzen.login.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IsOkBean(
    @SerializedName("is_ok")
    val isOk: Boolean
)
