package com.smart.aurzen.modeldata

import androidx.annotation.Keep as JsonModel
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Categories nest through children, each itself a CategoryItem. Every field may be null.
 */
@JsonModel
data class CategoryItem(
    @JsonName("category_number") val categoryNumber: Int?,
    @JsonName("parent_category_number") val parentCategoryNumber: Int?,
    @JsonName("category_name") val categoryName: String?,
    @JsonName("category_code") val categoryCode: String?,
    @JsonName("children") val childrenList: List<CategoryItem>?
)
