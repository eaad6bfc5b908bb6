package com.smart.aurzen.profile.bean

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Pairs a success flag with an image URL.
 */
@a_2
data class AvatarBean(
    @c_2("is_ok")
    val isOk: Boolean,
    @c_2("img_url")
    val imgUrl: String
)
