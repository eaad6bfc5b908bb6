/*
 * Gson fills updateInfo from "info", and info() maps a missing value to "", so an empty string
 * alone means there is no update.
 */
package com.smart.aurzen.profile.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Answer of the app-update check: the text describing the newer version, empty or absent when the
 * installed one is current.
 */
@Keep
data class AppRenewBean(
    @SerializedName("info")
    val updateInfo: String?
) {
    fun info(): String = updateInfo.orEmpty()
}
