/*
 * Pairs a base user record with its list of third-party authorizations, parsed from JSON through
 * the serialized names. The class flattens both into one Parcel: the base record first, then a
 * count, then each authorization. The nested creator reads them back in that exact sequence.
 */
package com.smart.aurzen.common.bean

import android.os.Parcel
import android.os.Parcelable
import com.smart.aurzen.common.base.BaseUserBean
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Keep
data class UserBean(
    @SerializedName("vantop")
    val vtUserBean: BaseUserBean,
    @SerializedName("thirdparty_auth")
    val thirdAuthList: List<ThirdAuthBean>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserBean> = UserBeanCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            vtUserBean.writeToParcel(this,flags)
            // The count tells the creator how many authorizations follow, so an empty list writes
            // 0 and reads back as an empty list.
            writeInt(thirdAuthList.size)
            thirdAuthList.forEach {
                it.writeToParcel(this,flags)
            }
        }
    }

    class UserBeanCreator : Parcelable.Creator<UserBean> {
        override fun createFromParcel(parcel: Parcel): UserBean {
            val baseUserBean = BaseUserBean.CREATOR.createFromParcel(parcel)
            val size = parcel.readInt()
            val thirdList = ArrayList<ThirdAuthBean>(size)
            repeat(size){
                val thirdAuthBean = ThirdAuthBean.CREATOR.createFromParcel(parcel)
                thirdList.add(thirdAuthBean)
            }
            return UserBean(baseUserBean,thirdList)
        }

        override fun newArray(size: Int): Array<UserBean?> {
            return arrayOfNulls(size)
        }

    }
}
