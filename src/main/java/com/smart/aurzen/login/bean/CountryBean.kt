package com.smart.aurzen.login.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Fields are parceled in declaration order, and createFromParcel reads them back in that same
 * order, so change both together.
 */
@a_2
data class CountryBean(
    @c_2("country_code_identifier")
    val countryCodeIdentifier: String,
    @c_2("code_alpha_2")
    val codeAlpha2: String,
    @c_2("name_chinese")
    val nameChinese: String,
    @c_2("name_english")
    val nameEnglish: String,
    @c_2("dial_area_code")
    val dialAreaCode: String,
    @c_2("data_center")
    val dataCenter: String,
    var isSelect: Boolean = false
):Parcelable{
    companion object CREATOR : Parcelable.Creator<CountryBean> {
        override fun createFromParcel(parcel: Parcel): CountryBean {
            // Every field is non-null, so each readString()!! throws if a null string was written.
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
            // isSelect is stored as an int, 1 for true and 0 for false; any nonzero value reads
            // back as true.
            writeInt(if (isSelect) 1 else 0)
        }
    }

}
