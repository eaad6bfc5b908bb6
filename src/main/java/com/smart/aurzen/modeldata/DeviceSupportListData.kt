package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 设备保修支持的数据列表实体，包含设备的图片、名称和型号
 */
@Keep
data class DeviceSupportListData(
    @SerializedName("code")
    val code: String?,
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("data")
    val data: List<DeviceSupportItem>?,
)
