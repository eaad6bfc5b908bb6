package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * 邮件页面图数据列表的模块实体，包含模块名称、类型、排序和具体列表数据
 */
@a_2
data class MailBanner(
    /**
     * 模块名称
     */
    @c_2("module_name")
    val moduleName: String?,

    /**
     * 模块类型
     */
    @c_2("module_type")
    val moduleType: String?,

    @c_2("sort_order")
    val sortOrder: Int?,

    /**
     * 具体列表数据，包含图片链接和排序等信息
     */
    @c_2("list")
    val list: List<MailBannerItem>?
)
