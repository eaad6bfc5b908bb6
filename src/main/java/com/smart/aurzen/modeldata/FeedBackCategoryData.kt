package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 反馈问题分类
 */
@Keep
data class FeedBackCategoryData(
    @SerializedName("question_category")
    val categoryList: List<CategoryItem>?,
    )
