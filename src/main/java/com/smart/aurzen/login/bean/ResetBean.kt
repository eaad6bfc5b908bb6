package com.smart.aurzen.login.bean

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * userAccount is a non-null String, so it cannot be null even when isOk is false.
 */
@a_2
data class ResetBean(
    @c_2("user_account")
    val userAccount: String,
    @c_2("is_ok")
    val isOk: Boolean
)
