package com.smart.aurzen.modeldata

import androidx.annotation.Keep as JsonModel
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Common response envelope. code is kept as a String, and the type of data is chosen per call.
 */
@JsonModel
data class BaseResponseData<T>(
    @JsonName("code") val code: String,
    @JsonName("msg") val msg: String,
    @JsonName("data") val data: T
)
