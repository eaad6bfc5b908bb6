/*
 * Holds one page of a paged device list, mapped by Gson from snake_case keys, with each entry a
 * ControlDeviceDetailsBean.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming these members, which Gson matches by
 * reflection.
 */
@Keep
data class ControlDeviceListBean(
    @SerializedName("is_ok")
    val isOk: Boolean,
    @SerializedName("current_page")
    val currentPage: Int,
    @SerializedName("total_page")
    val totalPage: Int,
    @SerializedName("list")
    val list: List<ControlDeviceDetailsBean>
)
