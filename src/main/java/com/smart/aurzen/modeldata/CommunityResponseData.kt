/*
 * Top-level community payload: Gson maps the banner, follow_us, device_tutorial and forum keys to
 * sections, with follow-us and device-tutorial sharing one type.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Any section may be null, so callers must check each one before reading its list.
 */
@Keep
data class CommunityResponseData(
    @field:SerializedName("banner")
    val banner: CommunityBanner?,
    @field:SerializedName("follow_us")
    val followUs: CommunityFollowAndTutorial?,
    @field:SerializedName("device_tutorial")
    val deviceTutorial: CommunityFollowAndTutorial?,
    @field:SerializedName("forum")
    val forum: CommunityForum?
)
