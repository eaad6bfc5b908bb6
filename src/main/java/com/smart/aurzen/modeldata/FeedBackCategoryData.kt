package com.smart.aurzen.modeldata

import g.a_2
import i7.c_2

/**
 * 反馈问题分类
 */
@a_2
data class FeedBackCategoryData(
    @c_2("question_category")
    val categoryList: List<CategoryItem>?,
    )
