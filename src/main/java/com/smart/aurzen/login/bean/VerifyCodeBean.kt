/*
 * Gson-mapped model holding an is_ok success flag and a verification_id string.
 */
package com.smart.aurzen.login.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VerifyCodeBean(
    @SerializedName("is_ok")
    val isOk: Boolean,
    @SerializedName("verification_id")
    val verificationId: String
)
