package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable; check id, name and image before use.
 */
@a_2
data class FeedBackDeviceItem(
    @c_2("product_id")
    val productId: Int?,
    @c_2("product_name")
    val productName: String?,
    @c_2("product_img")
    val productImg: String?,
)
