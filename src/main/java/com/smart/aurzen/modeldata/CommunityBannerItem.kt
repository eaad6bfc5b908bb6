package com.smart.aurzen.modeldata

import annotations.JsonModel
import serialization.JsonName

/**
 * The JSON keys img and link map to imgUrl and linkUrl. Every field may be null.
 */
@JsonModel
data class CommunityBannerItem(
    @JsonName("img") val imgUrl: String?,
    @JsonName("link") val linkUrl: String?,
    @JsonName("sort_order") val sortOrder: Int?
)
