package com.smart.aurzen.login.bean

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Unlike the country beans, this is not Parcelable and cannot be bundled.
 */
@a_2
data class ExistenceBean(
    @c_2("is_exist")
    val isExist: Boolean
)
