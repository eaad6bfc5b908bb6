package com.smart.aurzen.modeldata

import androidx.annotation.Keep as JsonModel
import com.google.gson.annotations.SerializedName as JsonName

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
