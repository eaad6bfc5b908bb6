/*
 * Declares the device-account calls: listing a user's devices page by page, removing a device from
 * the account, reporting a device's specification, reading one device's details and fetching
 * recommended products. Like the other APIs, these are suspend form-encoded POSTs whose results
 * are wrapped in BaseResult. Most calls fill uid and access_token by default, so callers pass only
 * the device-specific fields.
 */
package network

import app.network.TokenHelper
import app.util.AppUtils
import app.util.KvStore
import com.smart.aurzen.common.base.BaseResult
import com.smart.aurzen.login.bean.IsOkBean
import com.smart.aurzen.login.bean.IsUpdateDeviceOkBean
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import com.smart.aurzen.modeldata.ControlDeviceListBean
import com.smart.aurzen.modeldata.ControlRecommendListBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DeviceApi {
    /**
     * Kotlin evaluates default arguments on every call, so the uid stored under USER_UID and the
     * current access token are read at request time. When no uid is stored, the field is sent
     * empty. Because currentPage comes after the defaulted parameters, callers must pass it by
     * name.
     */
    @FormUrlEncoded
    @POST("/device/v1/query/user-device-list")
    suspend fun getDeviceList(
        @Field("uid") uid: String = KvStore.getString("USER_UID") ?: "",
        @Field("access_token") accessToken: String = TokenHelper.getInstance().getAccessToken(),
        @Field("current_page") currentPage: Int,
    ): BaseResult<ControlDeviceListBean>

    @FormUrlEncoded
    @POST("/device/v1/delete/user-device-association")
    suspend fun deleteDevice(
        @Field("uid") uid: String = KvStore.getString("USER_UID") ?: "",
        @Field("access_token") accessToken: String = TokenHelper.getInstance().getAccessToken(),
        @Field("device_id") deviceId: String,
    ): BaseResult<IsOkBean>

    /**
     * The app_os_type and app_version fields given here are the ones sent, because NetInterceptor
     * adds its own copies only when a field of that name is absent. brand_name is sent as VENDOR
     * unless the caller supplies another value, and the optional specification fields go out empty
     * when they are not given.
     */
    @FormUrlEncoded
    @POST("/device/v1/report/specification/by-user")
    suspend fun uploadDeviceData(
        @Field("uid") uid: String = KvStore.getString("USER_UID") ?: "",
        @Field("access_token") accessToken: String = TokenHelper.getInstance().getAccessToken(),
        @Field("brand_name") brandName: String = "VENDOR",
        @Field("model_builtin") modelBuiltin: String,
        @Field("device_model") deviceModel: String,
        @Field("mac_addr") macAddr: String,
        @Field("device_name") deviceName: String,
        @Field("device_nickname") deviceNickname: String,
        @Field("sn") sn: String = "",
        @Field("resolution") resolution: String = "",
        @Field("device_os") deviceOS: String = "",
        @Field("device_os_version") deviceOSVersion: String = "",
        @Field("device_features") deviceFeatures: String = "",
        @Field("app_os_type") appOSType: String = "Android",
        @Field("app_version") appVersion: String = AppUtils.getVersionName(),
        @Field("bssid") bssid: String = "",
        @Field("am_version") amVersion: String = "",
    ): BaseResult<IsUpdateDeviceOkBean>

    @FormUrlEncoded
    @POST("/device/v1/query/device-detail")
    suspend fun getDeviceDetails(
        @Field("uid") uid: String = KvStore.getString("USER_UID") ?: "",
        @Field("access_token") accessToken: String = TokenHelper.getInstance().getAccessToken(),
        @Field("device_id") deviceID: String,
        @Field("language") language: String,
    ): BaseResult<ControlDeviceDetailsBean>

    /**
     * This call has no uid or access_token fields and returns a plain list instead of a single
     * bean.
     */
    @FormUrlEncoded
    @POST("/recommended/v1/products")
    suspend fun getRecommendedProducts(
        @Field("language") language: String,
        @Field("device_model") deviceModel: String,
    ): BaseResult<List<ControlRecommendListBean>>
}
