/*
 * Describes one device offered in the feedback device list; every field is nullable, so callers
 * must handle a missing id, name or image.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FeedBackDeviceItem(
    @SerializedName("product_id")
    val productId: Int?,
    @SerializedName("product_name")
    val productName: String?,
    @SerializedName("product_img")
    val productImg: String?,
)
