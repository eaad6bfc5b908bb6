/*
 * Maps one recommended product from snake_case JSON via Gson and can convert it into a community
 * banner item.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ControlRecommendListBean(
    @SerializedName("product_name")
    val productName: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("link")
    val link: String,
    @SerializedName("sort_order")
    val sortOrder: Int
) {
    /**
     * Drops productName; the arguments are positional, so their order must match
     * CommunityBannerItem's parameters.
     */
    fun toCommunityBannerItem(): CommunityBannerItem {
        return CommunityBannerItem(
            imageUrl,
            link,
            sortOrder
        )
    }
}
