package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * 反馈问题选择对应设备数据
 */

@a_2
data class FeedBackDeviceData(
    @c_2("code")
    val code: String?,
    @c_2("msg")
    val msg: String?,
    @c_2("data")
    val data: List<FeedBackDeviceItem>?,
)
