/*
 * Gson-mapped model holding an is_ok success flag and a device_id string.
 */
package com.smart.aurzen.login.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IsUpdateDeviceOkBean(
    @SerializedName("is_ok")
    val isOk: Boolean,
    @SerializedName("device_id")
    val deviceId: String
)
