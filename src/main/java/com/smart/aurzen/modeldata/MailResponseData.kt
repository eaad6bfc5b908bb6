package com.smart.aurzen.modeldata

import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Either section may be absent, since banner and products are both nullable.
 */
@a_2
data class MailResponseData(
    @c_2("banner")
    val banner: MailBanner?,
    @c_2("products")
    val products: MailProducts?
)
