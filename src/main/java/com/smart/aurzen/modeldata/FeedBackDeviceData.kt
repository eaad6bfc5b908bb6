package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 反馈问题选择对应设备数据
 */

@Keep
data class FeedBackDeviceData(
    @SerializedName("code")
    val code: String?,
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("data")
    val data: List<FeedBackDeviceItem>?,
)
