/*
 * Parcelable user record whose fields map to server JSON keys through Gson's SerializedName. The
 * parcel constructor reads the values back in exactly the order writeToParcel writes them. A field
 * added, removed or reordered must change in both places, or later values read the wrong type.
 */
package com.smart.aurzen.common.base

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 *@Description: 用户实体类
 */
@Keep
data class BaseUserBean(
        @SerializedName("platform_id")
        val platformId: String,
        @SerializedName("platform_name")
        val platformName: String,
        @SerializedName("uid")
        val uid: String,
        @SerializedName("reg_country_identifier")
        val countryId: String,
        @SerializedName("uemail")
        val email: String,
        @SerializedName("code_alpha_2")
        val countryName: String,
        @SerializedName("dial_area_code")
        val countryCode: String,
        @SerializedName("access_token")
        val accessToken: String,
        @SerializedName("access_token_ttl")
        val accessTokenTtl: Int,
        @SerializedName("access_token_expire")
        val accessTokenExpire: Long,
        @SerializedName("refresh_token")
        val refreshToken: String,
        @SerializedName("refresh_token_ttl")
        val refreshTokenTtl: Int,
        @SerializedName("refresh_token_expire")
        val refreshTokenExpire: Long,
) : Parcelable {
    /**
     * Reads eight strings, an int, a long, a string, an int and a long, matching writeToParcel.
     * Each `!!` throws a NullPointerException if the parcel holds a null string.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(platformId)
        parcel.writeString(platformName)
        parcel.writeString(uid)
        parcel.writeString(countryId)
        parcel.writeString(email)
        parcel.writeString(countryName)
        parcel.writeString(countryCode)
        parcel.writeString(accessToken)
        // The TTL fields are written as Int and the expiry fields as Long. The reader must use
        // readInt and readLong in the same places.
        parcel.writeInt(accessTokenTtl)
        parcel.writeLong(accessTokenExpire)
        parcel.writeString(refreshToken)
        parcel.writeInt(refreshTokenTtl)
        parcel.writeLong(refreshTokenExpire)
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * rebuild Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<BaseUserBean> {
        override fun createFromParcel(parcel: Parcel): BaseUserBean {
            return BaseUserBean(parcel)
        }

        /**
         * Returns an array of nulls, which the caller fills.
         */
        override fun newArray(size: Int): Array<BaseUserBean?> {
            return arrayOfNulls(size)
        }
    }
}
