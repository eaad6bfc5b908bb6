/*
 * Maps one third-party authorization record from JSON through the Gson serialized names and moves
 * it between Android components as a Parcelable, writing four strings in a fixed order that the
 * nested creator reads back in the same order.
 */
package com.smart.aurzen.common.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ThirdAuthBean(
    @SerializedName("auth_user_id")
    val userId: String,
    @SerializedName("thirdparty_name")
    val thirdName: String,
    @SerializedName("thirdparty_unique_id")
    val thirdUId: String,
    @SerializedName("thirdparty_email")
    val thirdEmail: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThirdAuthBean> = ThirdAuthCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(userId)
        out.writeString(thirdName)
        out.writeString(thirdUId)
        out.writeString(thirdEmail)
    }

    class ThirdAuthCreator : Parcelable.Creator<ThirdAuthBean> {
        override fun createFromParcel(parcel: Parcel): ThirdAuthBean {
            // Strings are read in the order writeToParcel wrote them, and a null string in the
            // parcel throws here.
            return ThirdAuthBean(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ThirdAuthBean?> {
            return arrayOfNulls(size)
        }

    }
}
