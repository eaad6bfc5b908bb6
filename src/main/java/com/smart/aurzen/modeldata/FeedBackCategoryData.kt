package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * 反馈问题分类
 */
@a_2
data class FeedBackCategoryData(
    @c_2("question_category")
    val categoryList: List<CategoryItem>?,
    )
