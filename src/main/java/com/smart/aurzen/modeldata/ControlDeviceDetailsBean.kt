package com.smart.aurzen.modeldata

import app.state.DeviceState
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so it can be built with no arguments. SerializedName fields carry
 * a key name that can differ from the property (had_new_am_version is hasNewAmVersion). The last
 * five have no key; the state starts as DEVICE_NOT_CONNECT and the port as 0.
 */
@Keep
data class ControlDeviceDetailsBean(
    @SerializedName("device_id")
    var deviceId: String = "",//设备ID
    @SerializedName("mac_addr")
    var macAddress: String = "",//MAC地址
    @SerializedName("device_name")
    var deviceName: String = "", // 设备名称
    @SerializedName("device_nickname")
    var deviceNickname: String = "",//设备昵称
    @SerializedName("model_builtin")
    var modelBuiltin: String = "", //型号 -内置
    @SerializedName("device_model")
    var deviceModel: String = "", //设备型号
    @SerializedName("sn")
    var sn: String = "",//SN码
    @SerializedName("resolution")
    var resolution: String = "",//产品分辨率
    @SerializedName("device_os_version")
    var deviceOsVersion: String = "",//设备操作系统版本
    @SerializedName("thumbnail")
    var thumbnail: String = "",//缩略图
    @SerializedName("product_main_img")
    var productImg: String = "",//产品主图
    @SerializedName("product_detail_img")
    var productDetailImg: String = "",//产品详情图
    @SerializedName("frequently_asked_question_link")
    var frequentlyAskedQuestionLink: String = "",//常见问题链接
    @SerializedName("electronic_manual_link")
    var electronicManualLink: String = "",//电子说明书链接
    @SerializedName("bssid")
    var bssid: String = "",
    @SerializedName("am_version")
    var deviceAmVersion: String = "",//AM版本
    @SerializedName("had_new_am_version")
    var hasNewAmVersion: Boolean = false, //是否有新版本
    @SerializedName("new_am_version")
    var newAmVersion: String = "",//新版本号


    var devState: DeviceState = DeviceState.DEVICE_NOT_CONNECT, //设备状态
    var deviceOs: String = "", //操作系统
    var deviceFeatures: String = "", //功能集合
    var connectIp: String = "", //连接时的 ip
    var connectPort: Int = 0,//连接时的 端口


    ) {

}
