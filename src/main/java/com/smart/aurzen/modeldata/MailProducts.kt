package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Same module shape as MailBanner; list holds products instead of images.
 */
@a_2
data class MailProducts(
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
     * 具体列表数据，包含产品列表信息
     */
    @c_2("list")
    val list: List<MailProductsItem>?,
)
