package com.smart.aurzen.login.bean

import g.a_2
import i7.c_2

/**
 * Unlike the country beans, this is not Parcelable and cannot be bundled.
 */
@a_2
data class ExistenceBean(
    @c_2("is_exist")
    val isExist: Boolean
)
