package com.smart.aurzen.modeldata

import g.a_2
import i7.c_2

/**
 * 反馈问题提交结果
 */
@a_2
data class FeedBackSubmitData(
    @c_2("is_ok")
    val success: Boolean?,
)
