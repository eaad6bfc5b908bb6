/*
 * A Gson model of a single banner entry, holding its image URL, link URL and sort order, each
 * nullable.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommunityBannerItem(
    @SerializedName("img") val imgUrl: String?,
    @SerializedName("link") val linkUrl: String?,
    @SerializedName("sort_order") val sortOrder: Int?
)
