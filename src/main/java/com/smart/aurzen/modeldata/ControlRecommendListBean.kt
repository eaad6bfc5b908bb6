package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

@a_2
data class ControlRecommendListBean(
    @c_2("product_name")
    val productName: String,
    @c_2("image_url")
    val imageUrl: String,
    @c_2("link")
    val link: String,
    @c_2("sort_order")
    val sortOrder: Int
) {
    fun toCommunityBannerItem(): CommunityBannerItem {
        // Positional arguments; productName is not carried over, only image, link and sort order.
        return CommunityBannerItem(
            imageUrl,
            link,
            sortOrder
        )
    }
}
