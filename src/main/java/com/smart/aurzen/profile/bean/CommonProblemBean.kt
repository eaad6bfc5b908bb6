package com.smart.aurzen.profile.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

@a_2
data class CommonProblemBean(
    @c_2("id")
    val id: String,
    @c_2("title")
    var title: String,
    @c_2("subtitle")
    var subtitle: String,
    @c_2("lang_code")
    var langCode: String,
    @c_2("faq_link")
    var faqLink: String,
    @c_2("created_at")
    val createdAt: String,
    @c_2("updated_at")
    val updatedAt: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }


    /**
     * Writes fields in constructor order. createFromParcel reads them back in that same order, so
     * both must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(title)
        out.writeString(subtitle)
        out.writeString(langCode)
        out.writeString(faqLink)
        out.writeString(createdAt)
        out.writeString(updatedAt)
    }

    class CommonProblemCreator : Parcelable.Creator<CommonProblemBean> {
        override fun createFromParcel(parcel: Parcel): CommonProblemBean {
            // Each string is asserted non-null. A parcel holding fewer strings than were expected
            // throws a NullPointerException here.
            return CommonProblemBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,

                )
        }

        override fun newArray(size: Int): Array<CommonProblemBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommonProblemBean> = CommonProblemCreator()
    }
}
