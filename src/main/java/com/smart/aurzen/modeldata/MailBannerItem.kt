package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 邮件页图片列表图片数据实体，包含图片链接、跳转链接和排序信息
 */
@Keep
data class MailBannerItem(
    @SerializedName("img")
    val imageUrl: String?,
    @SerializedName("link")
    val linkUrl: String?,
    @SerializedName("sort_order")
    val sortOrder: Int?,
)
