package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * 反馈问题提交结果
 */
@a_2
data class FeedBackSubmitData(
    @c_2("is_ok")
    val success: Boolean?,
)
