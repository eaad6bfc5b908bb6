/*
 * Holds a record of text fields and a link that Gson fills from snake_case JSON keys, and moves it
 * between Android components as a Parcelable. writeToParcel writes the seven strings in
 * constructor order. CommonProblemCreator reads them back in that same order to rebuild the
 * object, and CREATOR gives the platform access to that creator.
 */
package com.smart.aurzen.profile.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommonProblemBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("subtitle")
    var subtitle: String,
    @SerializedName("lang_code")
    var langCode: String,
    @SerializedName("faq_link")
    var faqLink: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }


    /**
     * A parcel stores values by position, not by name, so this write order must match the read
     * order in createFromParcel.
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
            // Each !! throws if a null string comes back, so a field that held null when it was
            // written cannot be restored.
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
