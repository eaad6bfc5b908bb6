package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields are nullable, so callers must handle a missing category or product list.
 */
@a_2
data class MailProductsItem(
    @c_2("category")
    val category: String?,
    @c_2("product_list")
    val productList: List<MailProductsItemListItem>?
)
