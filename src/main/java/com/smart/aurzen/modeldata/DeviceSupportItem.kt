package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 设备保修支持的设备
 * @param deviceModel 设备型号
 * @param deviceName 设备名称
 * @param requestUrl 设备图片
 */
@Keep
data class DeviceSupportItem(
    @SerializedName("device_model")
    val deviceModel: String?,
    @SerializedName("product_name")
    val deviceName: String?,
    @SerializedName("product_main_img")
    val requestUrl: String?,
)
