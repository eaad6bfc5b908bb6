package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * No field has a default, so every value must be supplied.
 */
@a_2
data class ControlDeviceListBean(
    @c_2("is_ok")
    val isOk: Boolean,
    @c_2("current_page")
    val currentPage: Int,
    @c_2("total_page")
    val totalPage: Int,
    @c_2("list")
    val list: List<ControlDeviceDetailsBean>
)
