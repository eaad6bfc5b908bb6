/*
 * Gson model pairing a category name with its product entries; either field may be null.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MailProductsItem(
    @SerializedName("category")
    val category: String?,
    @SerializedName("product_list")
    val productList: List<MailProductsItemListItem>?
)
