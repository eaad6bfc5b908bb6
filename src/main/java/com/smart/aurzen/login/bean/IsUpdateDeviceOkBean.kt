package com.smart.aurzen.login.bean

import g.a_2
import i7.c_2

/**
 * deviceId is a non-null String, so it cannot be null even when isOk is false.
 */
@a_2
data class IsUpdateDeviceOkBean(
    @c_2("is_ok")
    val isOk: Boolean,
    @c_2("device_id")
    val deviceId: String
)
