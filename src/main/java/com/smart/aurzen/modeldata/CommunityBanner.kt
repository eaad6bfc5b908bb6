package com.smart.aurzen.modeldata

import annotations.JsonModel
import serialization.JsonName

/**
 * Every field may be null. list holds the module's banner entries.
 */
@JsonModel
data class CommunityBanner(
    @JsonName("module_name") val moduleName: String?,
    @JsonName("module_type") val moduleType: String?,
    @JsonName("sort_order") val sortOrder: Int?,
    @JsonName("list") val list: List<CommunityBannerItem>?
)
