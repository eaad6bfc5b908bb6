/*
 * A Gson model of a category tree node, with a number, name, code and parent number, plus nested
 * children of the same type; every field is nullable.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CategoryItem(
    @SerializedName("category_number") val categoryNumber: Int?,
    @SerializedName("parent_category_number") val parentCategoryNumber: Int?,
    @SerializedName("category_name") val categoryName: String?,
    @SerializedName("category_code") val categoryCode: String?,
    @SerializedName("children") val childrenList: List<CategoryItem>?
)
