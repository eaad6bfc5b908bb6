package com.smart.aurzen.login.bean

import g.a_2
import i7.c_2

/**
 * userAccount is a non-null String, so it cannot be null even when isOk is false.
 */
@a_2
data class ResetBean(
    @c_2("user_account")
    val userAccount: String,
    @c_2("is_ok")
    val isOk: Boolean
)
