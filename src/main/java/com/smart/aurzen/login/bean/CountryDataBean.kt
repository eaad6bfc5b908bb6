/*
 * Groups the commonly used and full country lists and parcels them as two length-prefixed blocks.
 * writeToParcel emits each list's size followed by its entries through CountryBean's own writer,
 * and CREATOR reads the blocks back in the same order.
 */
package com.smart.aurzen.login.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CountryDataBean(
    @SerializedName("common_used")
    val recommendList: List<CountryBean>,
    @SerializedName("all")
    val allList: List<CountryBean>,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CountryDataBean> {
        override fun createFromParcel(parcel: Parcel): CountryDataBean {
            // Each block starts with its count: with 2 recommended and 3 total countries, the
            // parcel holds 2, then two records, then 3, then three records.
            val recommendSize = parcel.readInt()
            val recommendList = ArrayList<CountryBean>(recommendSize)
            for (index in 0 until recommendSize){
                // Entries are read straight from this parcel with no type marker, which matches
                // how writeToParcel writes them.
                recommendList.add(CountryBean.createFromParcel(parcel))
            }
            val allSize = parcel.readInt()
            val allList = ArrayList<CountryBean>(allSize)
            for (index in 0 until allSize){
                allList.add(CountryBean.createFromParcel(parcel))
            }
            return CountryDataBean(recommendList,allList)
        }

        override fun newArray(size: Int): Array<CountryDataBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        recommendList.apply {
            parcel.writeInt(size)
            forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        allList.apply {
            parcel.writeInt(size)
            forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }
}
