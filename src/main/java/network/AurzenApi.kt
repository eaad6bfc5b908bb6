/*
 * Declares the Retrofit calls for the shop and community home pages, the supported-device list,
 * feedback categories, product list and submission, and shop search. Every call is a suspend
 * form-encoded POST, so its arguments go out as form fields, and the response is converted into
 * the named data class. Most results come wrapped in BaseResponseData, while the device list and
 * the feedback product list are returned as their own types.
 */
package network

import com.smart.aurzen.modeldata.BaseResponseData
import com.smart.aurzen.modeldata.CommunityResponseData
import com.smart.aurzen.modeldata.DeviceSupportListData
import com.smart.aurzen.modeldata.FeedBackCategoryData
import com.smart.aurzen.modeldata.FeedBackDeviceData
import com.smart.aurzen.modeldata.FeedBackSubmitData
import com.smart.aurzen.modeldata.MailResponseData
import com.smart.aurzen.modeldata.SearchResponseData
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AurzenApi {
    /**
     * Each path starts with a slash, so Retrofit resolves it from the host root and drops any path
     * segment that the base URL carries.
     */
    @POST("/shop/v1/homepage")
    @FormUrlEncoded
    suspend fun getShopHomepage(
        @Field("language") language: String
    ): BaseResponseData<MailResponseData>

    @POST("/community/v1/homepage")
    @FormUrlEncoded
    suspend fun getCommunityHomepage(
        @Field("language") language: String
    ): BaseResponseData<CommunityResponseData>

    /**
     * Retrofit rejects a form-encoded method that has no field, so this parameter gives the call
     * one; by default it is sent with an empty value.
     */
    @POST("/common/v1/supported-device/all")
    @FormUrlEncoded
    suspend fun postDeviceSupportList(@Field("placeholder") placeholder: String = ""): DeviceSupportListData

    @FormUrlEncoded
    @POST("/feedback/v1/question/category")
    suspend fun getFeedbackCategories(
        @Field("language") language: String
    ): BaseResponseData<FeedBackCategoryData>

    @FormUrlEncoded
    @POST("/feedback/v1/question/product-list")
    suspend fun getProductList(
        @Field("brand_name") brandName: String,
        @Field("language") language: String
    ): FeedBackDeviceData

    /**
     * The uid and access_token are passed in by the caller here, while the signing fields are
     * added later by NetInterceptor. The file list and the log URL each travel as a single string
     * field.
     */
    @FormUrlEncoded
    @POST("/feedback/v1/feedback/create")
    suspend fun createFeedback(
        @Field("content") content: String,
        @Field("contact") contact: String,
        @Field("brand_name") brandName: String,
        @Field("product_id") productId: Int,
        @Field("question_category_code") questionCategoryCode: String,
        @Field("phone_system") phoneSystem: String,
        @Field("phone_model") phoneModel: String,
        @Field("phone_lang") phoneLang: String,
        @Field("app_version") appVersion: String,
        @Field("mcu_version") mcuVersion: String,
        @Field("wifi_module_version") wifiModuleVersion: String,
        @Field("file_list") fileList: String,
        @Field("applog_url") applogUrl: String,
        @Field("uid") uid: String,
        @Field("access_token") token: String
    ): BaseResponseData<FeedBackSubmitData>

    @POST("/shop/v1/search")
    @FormUrlEncoded
    suspend fun searchShop(
        @Field("language") language: String,
        @Field("search") search: String
    ): BaseResponseData<SearchResponseData>
}
