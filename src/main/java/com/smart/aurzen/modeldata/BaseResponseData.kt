/*
 * A generic response envelope that Gson fills from JSON: a code and message string around a typed
 * data payload.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BaseResponseData<T>(
    @SerializedName("code") val code: String,
    @SerializedName("msg") val msg: String,
    @SerializedName("data") val data: T
)
