/*
 * Holds one community section decoded by Gson: its name, type, sort_order number and entry list,
 * where every field and list element may be null.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommunityFollowAndTutorial(
    @field:SerializedName("module_name")
    val moduleName: String?,
    @field:SerializedName("module_type")
    val moduleType: String?,
    @field:SerializedName("sort_order")
    val sortOrder: Int?,
    @field:SerializedName("list")
    val list: List<CommunityFollowAndTutorialItem?>?
)
