/*
 * Gson-mapped model holding a user_account string and an is_ok success flag.
 */
package com.smart.aurzen.login.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResetBean(
    @SerializedName("user_account")
    val userAccount: String,
    @SerializedName("is_ok")
    val isOk: Boolean
)
