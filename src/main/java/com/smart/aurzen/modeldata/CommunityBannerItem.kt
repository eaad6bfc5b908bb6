package com.smart.aurzen.modeldata

import androidx.annotation.Keep as JsonModel
import com.google.gson.annotations.SerializedName as JsonName

/**
 * The JSON keys img and link map to imgUrl and linkUrl. Every field may be null.
 */
@JsonModel
data class CommunityBannerItem(
    @JsonName("img") val imgUrl: String?,
    @JsonName("link") val linkUrl: String?,
    @JsonName("sort_order") val sortOrder: Int?
)
