/*
 * A Gson model of one community banner module, holding its name, type, sort order and nullable
 * list of banner items.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommunityBanner(
    @SerializedName("module_name") val moduleName: String?,
    @SerializedName("module_type") val moduleType: String?,
    @SerializedName("sort_order") val sortOrder: Int?,
    @SerializedName("list") val list: List<CommunityBannerItem>?
)
