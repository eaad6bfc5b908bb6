/*
 * Gson model for one product entry, mapping the JSON keys title, img, link and sort_order; any
 * missing key leaves null.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MailProductsItemListItem(
    @SerializedName("title")
    val title: String?,
    @SerializedName("img")
    val imgUrl: String?,
    @SerializedName("link")
    val linkUrl: String?,
    @SerializedName("sort_order")
    val sortOrder: Int?
)
