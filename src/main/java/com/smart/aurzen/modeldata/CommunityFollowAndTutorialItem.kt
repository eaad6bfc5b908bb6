/*
 * Describes one entry in a follow-us or device-tutorial section, carrying its title, image URL,
 * link URL and its own sort_order value.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommunityFollowAndTutorialItem(
    @field:SerializedName("title")
    val title: String?,
    @field:SerializedName("img")
    val imgUrl: String?,
    @field:SerializedName("link")
    val linkUrl: String?,
    @field:SerializedName("sort_order")
    val sortOrder: Int?
)
