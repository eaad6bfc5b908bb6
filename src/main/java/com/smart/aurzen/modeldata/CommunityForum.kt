/*
 * Holds the forum section of the community response; its keys match CommunityFollowAndTutorial,
 * but its list holds CommunityForumItem entries.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommunityForum(
    @field:SerializedName("module_name")
    val moduleName: String?,
    @field:SerializedName("module_type")
    val moduleType: String?,
    @field:SerializedName("sort_order")
    val sortOrder: Int?,
    @field:SerializedName("list")
    val list: List<CommunityForumItem?>?
)
