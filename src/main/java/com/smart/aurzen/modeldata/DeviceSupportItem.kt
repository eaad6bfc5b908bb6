package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * 设备保修支持的设备
 * @param deviceModel 设备型号
 * @param deviceName 设备名称
 * @param requestUrl 设备图片
 */
@a_2
data class DeviceSupportItem(
    @c_2("device_model")
    val deviceModel: String?,
    @c_2("product_name")
    val deviceName: String?,
    @c_2("product_main_img")
    val requestUrl: String?,
)
