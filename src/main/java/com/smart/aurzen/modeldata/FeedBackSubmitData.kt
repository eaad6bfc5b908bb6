package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 反馈问题提交结果
 */
@Keep
data class FeedBackSubmitData(
    @SerializedName("is_ok")
    val success: Boolean?,
)
