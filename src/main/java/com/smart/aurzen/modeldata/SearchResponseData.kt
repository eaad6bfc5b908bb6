/*
 * Gson model for a search response with matched results and recommended products, also Parcelable.
 * Each list is written as a presence flag, then its size, then each ResultItem through that item's
 * own writeToParcel; createFromParcel reads them back in that order.
 */
package com.smart.aurzen.modeldata

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SearchResponseData(
    @SerializedName("search_result")
    val resultList: List<ResultItem>?,
    @SerializedName("recommend_products")
    val recommendList: List<ResultItem>?
): Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Flag 0 means null, with nothing written after it, so an empty list stays distinct: it
        // writes 1 then size 0.
        if (resultList == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(resultList.size)
            resultList.forEach {
                it.writeToParcel(out, flags)
            }
        }
        if (recommendList == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(recommendList.size)
            recommendList.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    override fun toString(): String = "resultList: = $resultList, recommendList=$recommendList)"

    companion object CREATOR : Parcelable.Creator<SearchResponseData> {
        /**
         * Kotlin evaluates these arguments left to right, so the result list's flag, size and
         * items are consumed before the recommend list's flag is read.
         */
        override fun createFromParcel(parcel: Parcel): SearchResponseData = SearchResponseData(
            if (parcel.readInt() == 0) null else parcel.readInt().let { itemSize ->
                val items = ArrayList<ResultItem>(itemSize)
                for (i in 0 until itemSize) {
                    // Each call consumes the three strings that one ResultItem wrote.
                    items.add(ResultItem.CREATOR.createFromParcel(parcel))
                }
                items
            },
            if (parcel.readInt() == 0) null else parcel.readInt().let { itemSize ->
                val items = ArrayList<ResultItem>(itemSize)
                for (i in 0 until itemSize) {
                    items.add(ResultItem.CREATOR.createFromParcel(parcel))
                }
                items
            }
        )

        override fun newArray(size: Int): Array<SearchResponseData?> = arrayOfNulls(size)
    }
}
