package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * 设备保修支持的数据列表实体，包含设备的图片、名称和型号
 */
@a_2
data class DeviceSupportListData(
    @c_2("code")
    val code: String?,
    @c_2("msg")
    val msg: String?,
    @c_2("data")
    val data: List<DeviceSupportItem>?,
)
