/*
 * Gson root model for a response holding optional banner and products sections.
 */
package com.smart.aurzen.modeldata

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MailResponseData(
    @SerializedName("banner")
    val banner: MailBanner?,
    @SerializedName("products")
    val products: MailProducts?
)
