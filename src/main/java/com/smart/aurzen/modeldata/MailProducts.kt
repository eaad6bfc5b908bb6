/*
 * Models one product module of the mail page as read by Gson, pairing the module name, type and
 * sort order with its nullable product list.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MailProducts(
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
     * 具体列表数据，包含产品列表信息
     */
    @SerializedName("list")
    val list: List<MailProductsItem>?,
)
