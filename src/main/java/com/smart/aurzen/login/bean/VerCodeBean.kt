package com.smart.aurzen.login.bean

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * codeId is a non-null String, so it cannot be null even when isOk is false.
 */
@a_2
data class VerCodeBean(
    @c_2("is_ok")
    val isOk: Boolean,
    @c_2("code_id")
    val codeId: String
)
