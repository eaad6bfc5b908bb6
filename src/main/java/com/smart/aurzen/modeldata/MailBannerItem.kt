package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * 邮件页图片列表图片数据实体，包含图片链接、跳转链接和排序信息
 */
@a_2
data class MailBannerItem(
    @c_2("img")
    val imageUrl: String?,
    @c_2("link")
    val linkUrl: String?,
    @c_2("sort_order")
    val sortOrder: Int?,
)
