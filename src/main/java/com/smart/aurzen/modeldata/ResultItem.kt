/*
 * Search result entry parsed by Gson from the title, img and link keys, and made Parcelable so it
 * can be written to and rebuilt from a Parcel. writeToParcel and createFromParcel must keep the
 * same field order, since a Parcel is read back in the order it was written.
 */
package com.smart.aurzen.modeldata

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResultItem(
    @SerializedName("title")
    val modelName: String?,
    @SerializedName("img")
    val imageUrl: String?,
    @SerializedName("link")
    val linkUrl: String?
): Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(modelName)
        out.writeString(imageUrl)
        out.writeString(linkUrl)
    }

    override fun toString(): String = "title: $modelName, imgUrl: $imageUrl, linkUrl: $linkUrl"

    companion object CREATOR : Parcelable.Creator<ResultItem> {
        /**
         * Reads the three strings in the order writeToParcel wrote them; a null that was written
         * comes back as null.
         */
        override fun createFromParcel(parcel: Parcel): ResultItem = ResultItem(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<ResultItem?> = arrayOfNulls(size)
    }
}
