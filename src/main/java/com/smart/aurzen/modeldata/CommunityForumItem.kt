/*
 * Describes one forum entry, using the same JSON keys and field types as
 * CommunityFollowAndTutorialItem in a separate class.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommunityForumItem(
    @field:SerializedName("title")
    val title: String?,
    @field:SerializedName("img")
    val imgUrl: String?,
    @field:SerializedName("link")
    val linkUrl: String?,
    @field:SerializedName("sort_order")
    val sortOrder: Int?
)
