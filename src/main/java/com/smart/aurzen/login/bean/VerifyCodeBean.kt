package com.smart.aurzen.login.bean

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * verificationId is a non-null String, so it cannot be null even when isOk is false.
 */
@a_2
data class VerifyCodeBean(
    @c_2("is_ok")
    val isOk: Boolean,
    @c_2("verification_id")
    val verificationId: String
)
