package com.smart.aurzen.modeldata

import app.state.DeviceState
import androidx.annotation.Keep as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field has a default, so the class can be built with no arguments. Fields tagged c_2 carry
 * a key name that can differ from the property (had_new_am_version is hasNewAmVersion). The last
 * five have no key; the state starts as DEVICE_NOT_CONNECT and the port as 0.
 */
@a_2
data class ControlDeviceDetailsBean(
    @c_2("device_id")
    var deviceId: String = "",//设备ID
    @c_2("mac_addr")
    var macAddress: String = "",//MAC地址
    @c_2("device_name")
    var deviceName: String = "", // 设备名称
    @c_2("device_nickname")
    var deviceNickname: String = "",//设备昵称
    @c_2("model_builtin")
    var modelBuiltin: String = "", //型号 -内置
    @c_2("device_model")
    var deviceModel: String = "", //设备型号
    @c_2("sn")
    var sn: String = "",//SN码
    @c_2("resolution")
    var resolution: String = "",//产品分辨率
    @c_2("device_os_version")
    var deviceOsVersion: String = "",//设备操作系统版本
    @c_2("thumbnail")
    var thumbnail: String = "",//缩略图
    @c_2("product_main_img")
    var productImg: String = "",//产品主图
    @c_2("product_detail_img")
    var productDetailImg: String = "",//产品详情图
    @c_2("frequently_asked_question_link")
    var frequentlyAskedQuestionLink: String = "",//常见问题链接
    @c_2("electronic_manual_link")
    var electronicManualLink: String = "",//电子说明书链接
    @c_2("bssid")
    var bssid: String = "",
    @c_2("am_version")
    var deviceAmVersion: String = "",//AM版本
    @c_2("had_new_am_version")
    var hasNewAmVersion: Boolean = false, //是否有新版本
    @c_2("new_am_version")
    var newAmVersion: String = "",//新版本号


    var devState: DeviceState = DeviceState.DEVICE_NOT_CONNECT, //设备状态
    var deviceOs: String = "", //操作系统
    var deviceFeatures: String = "", //功能集合
    var connectIp: String = "", //连接时的 ip
    var connectPort: Int = 0,//连接时的 端口


    ) {

}
