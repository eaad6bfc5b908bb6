package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field may be null, including sortOrder. No ordering is applied here.
 */
@a_2
data class MailProductsItemListItem(
    @c_2("title")
    val title: String?,
    @c_2("img")
    val imgUrl: String?,
    @c_2("link")
    val linkUrl: String?,
    @c_2("sort_order")
    val sortOrder: Int?
)
