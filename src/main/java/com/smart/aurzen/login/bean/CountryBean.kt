/*
 * Holds one country record that Gson fills from JSON and that Android passes between components as
 * a Parcelable. The six string fields and the local isSelect flag are written and read back in
 * declaration order, so writeToParcel and CREATOR must change together.
 */
package com.smart.aurzen.login.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CountryBean(
    @SerializedName("country_code_identifier")
    val countryCodeIdentifier: String,
    @SerializedName("code_alpha_2")
    val codeAlpha2: String,
    @SerializedName("name_chinese")
    val nameChinese: String,
    @SerializedName("name_english")
    val nameEnglish: String,
    @SerializedName("dial_area_code")
    val dialAreaCode: String,
    @SerializedName("data_center")
    val dataCenter: String,
    var isSelect: Boolean = false
):Parcelable{
    companion object CREATOR : Parcelable.Creator<CountryBean> {
        override fun createFromParcel(parcel: Parcel): CountryBean {
            // Reads the fields by position in writeToParcel's order; the non-null assertions hold
            // because each string field is non-null when it is written.
            return CountryBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<CountryBean?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(countryCodeIdentifier)
            writeString(codeAlpha2)
            writeString(nameChinese)
            writeString(nameEnglish)
            writeString(dialAreaCode)
            writeString(dataCenter)
            // Stored as 1 or 0, and read back as true for any nonzero int.
            writeInt(if (isSelect) 1 else 0)
        }
    }

}
