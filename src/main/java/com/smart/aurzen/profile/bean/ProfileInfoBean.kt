package com.smart.aurzen.profile.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

@a_2
data class ProfileInfoBean(
    @c_2("uid")
    val uid: String,
    @c_2("nickname")
    var nickname: String,
    @c_2("avatar")
    var avatar: String,
    @c_2("gender")
    var gender: Int,
    @c_2("birthday")
    var birthday: String,
    @c_2("uemail")
    val email: String,
    @c_2("uphone")
    val phone: String,
    @c_2("reg_code_alpha_2")
    val regCodeAlpha2: String,
    @c_2("dial_area_code")
    val dialAreaCode: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Gender sits as an Int between strings, so createFromParcel must call readInt at exactly this
     * position.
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
            // Mirrors writeToParcel field by field. Reordering either side puts values into the
            // wrong properties or trips a !! assertion.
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
