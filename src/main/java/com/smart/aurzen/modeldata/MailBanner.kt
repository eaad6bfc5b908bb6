package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 邮件页面图数据列表的模块实体，包含模块名称、类型、排序和具体列表数据
 */
@Keep
data class MailBanner(
    /**
     * 模块名称
     */
    @SerializedName("module_name")
    val moduleName: String?,

    /**
     * 模块类型
     */
    @SerializedName("module_type")
    val moduleType: String?,

    @SerializedName("sort_order")
    val sortOrder: Int?,

    /**
     * 具体列表数据，包含图片链接和排序等信息
     */
    @SerializedName("list")
    val list: List<MailBannerItem>?
)
