/*
 * Holds a reply's success flag and image address, mapped from JSON keys by Gson.
 */
package com.smart.aurzen.profile.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AvatarBean(
    @SerializedName("is_ok")
    val isOk: Boolean,
    @SerializedName("img_url")
    val imgUrl: String
)
