/*
 * Holds a user's profile that Gson fills from JSON keys, with email and phone taken from the
 * uemail and uphone keys, and passes it through Android parcels. writeToParcel writes eight
 * strings and one int in constructor order. ProfileInfoBeanCreator reads them back in that order,
 * and CREATOR is the static field the platform looks up.
 */
package com.smart.aurzen.profile.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileInfoBean(
    @SerializedName("uid")
    val uid: String,
    @SerializedName("nickname")
    var nickname: String,
    @SerializedName("avatar")
    var avatar: String,
    @SerializedName("gender")
    var gender: Int,
    @SerializedName("birthday")
    var birthday: String,
    @SerializedName("uemail")
    val email: String,
    @SerializedName("uphone")
    val phone: String,
    @SerializedName("reg_code_alpha_2")
    val regCodeAlpha2: String,
    @SerializedName("dial_area_code")
    val dialAreaCode: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * If writes are reordered here without the matching reads, values land in the wrong fields,
     * and moving writeInt would misalign every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uid)
        out.writeString(nickname)
        out.writeString(avatar)
        out.writeInt(gender)
        out.writeString(birthday)
        out.writeString(email)
        out.writeString(phone)
        out.writeString(regCodeAlpha2)
        out.writeString(dialAreaCode)
    }

    class ProfileInfoBeanCreator : Parcelable.Creator<ProfileInfoBean> {
        override fun createFromParcel(parcel: Parcel): ProfileInfoBean {
            // A null read for any string makes its !! throw a NullPointerException.
            return ProfileInfoBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<ProfileInfoBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileInfoBean> = ProfileInfoBeanCreator()
    }
}
