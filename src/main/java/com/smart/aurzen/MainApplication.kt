/*
 * Prepares process-wide state at startup. It stores the context, resolves the UI language, plants
 * the log tree, records the version name and initialises KvStore. It then restores cached
 * community and mall JSON on a background coroutine, computes a screen scale factor and configures
 * the BLE manager. Every result lands in AppState, which the companion, Screen, Holder and
 * AppSettings objects expose under other names; density, widthRatio and every scale accessor
 * return the same value. The BLE manager is released on low memory and on terminate.
 */
package com.smart.aurzen

import android.app.Application
import android.content.Context
import ble.BleManager
import bledevice.BleDeviceFactoryBase
import com.smart.aurzen.device.BleExtendDevice
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.logging.AppLogger
import support.LogTree
import cache.MallLocalCache
import app.util.AppCacheUtil
import app.util.AppDisplayUtil
import app.util.KvStore
import app.ble.BleUuidUtil

class MainApplication : Application() {

    internal object AppState {
        /**
         * Set first in onCreate; reading appContext or Holder.context() before that throws because
         * the field is lateinit.
         */
        lateinit var MainAppContext: Application
        /**
         * These defaults stay in effect until initScreenMetrics overwrites them.
         */
        var screenWidth = 375
        var screenHeight = 812
        var density: Float = 1f
        var versionName: String = ""
        var selectedLanguage: String = ""
        var defaultLanguage = "en"
    }

    /** AppState's values under the names other callers use. */
    companion object {
        val appContext: Application get() = AppState.MainAppContext
        val versionName: String get() = AppState.versionName
        val density: Float get() = AppState.density
        val widthRatio: Float get() = AppState.density
        fun scale(): Float = AppState.density
    }

    object Screen {
        /**
         * Renames the property getter on the JVM, because its default name getScale would clash
         * with the getScale() function below.
         */
        @get:JvmName("scaleValue")
        val scale: Float get() = AppState.density
        fun scale(): Float = AppState.density
        fun getScale(): Float = AppState.density
    }

    object Holder {
        fun context(): Application = AppState.MainAppContext
    }

    object AppSettings {
        val language: String get() = AppState.selectedLanguage
    }

    private val designWidth = 375
    private val bleManager: BleManager<BleExtendDevice> = BleManager.getInstance()

    override fun onCreate() {
        super.onCreate()
        // Assigned before initJsonData runs, because that coroutine reads MainAppContext.
        AppState.MainAppContext = this
        initLanguage()
        initLogger()
        AppState.versionName = packageManager.getPackageInfo(packageName, 0).versionName
        KvStore.init(this)
        initJsonData()
        initScreenMetrics()
        initBle(this)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        bleManager.release()
    }

    override fun onTerminate() {
        super.onTerminate()
        bleManager.release()
    }

    private fun initBle(context: Context) {
        // The short ids ae30 for the service, ae01 for writing and ae02 for both reading and
        // notifying are expanded to full UUIDs by BleUuidUtil. Connection by MAC, caching and the
        // connect callback are switched off, and the retry count is capped at 3.
        val config = BleManager.options()
            .setConnectCallbackEnabled(false)
            .setLogEnabled(true)
            .setTag("BLE")
            .setConnectByMac(false)
            .setCacheEnabled(false)
            .setMaxRetryCount(3)
            .setConnectTimeout(10000L)
            .setScanTimeout(20000L)
            .setOperationInterval(3)
            .setServiceUuid(UUID.fromString(BleUuidUtil.toFullUuid("ae30")))
            .setWriteUuid(UUID.fromString(BleUuidUtil.toFullUuid("ae01")))
            .setReadUuid(UUID.fromString(BleUuidUtil.toFullUuid("ae02")))
            .setNotifyUuid(UUID.fromString(BleUuidUtil.toFullUuid("ae02")))
            .setDeviceFactory(BleDeviceFactory())

        config.create(context, BleInitCallback())
    }

    private class BleDeviceFactory : BleDeviceFactoryBase<BleExtendDevice>() {
        /**
         * Lets the manager create its devices as BleExtendDevice from a name and an address.
         */
        override fun createDevice(name: String, address: String,): BleExtendDevice {
            return BleExtendDevice(name, address)
        }
    }

    private class BleInitCallback : BleManager.InitCallback {
        override fun onInitSucceeded() {
            AppLogger.tag("MainApplication")
                .debug("初始化成功")
        }

        override fun onInitFailed(errorCode: Int) {
            AppLogger.tag("MainApplication")
                .error("初始化失败：$errorCode")
        }
    }

    private fun initJsonData() {
        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so onCreate returns
        // before the cache is filled. A null or empty stored string leaves that part of
        // MallLocalCache untouched.
        GlobalScope.launch {
            // 缓存中获取JSON数据
            val savedCommunityJson = AppCacheUtil.getPreferenceString(
                AppState.MainAppContext, "SP_COMMUNITY_DATA", ""
            )
            val savedMallJson =
                AppCacheUtil.getPreferenceString(AppState.MainAppContext, "SP_MALL_DATA", "")

            // 更新缓存的data model
            if (!savedCommunityJson.isNullOrEmpty()) {
                MallLocalCache.updateCommunityData(savedCommunityJson)
            }

            if (!savedMallJson.isNullOrEmpty()) {
                MallLocalCache.updateMallData(savedMallJson)
            }

        }
    }

    private fun initLanguage() {
        // 初始化默认语言
        AppState.defaultLanguage = Locale.getDefault().language
        // 初始化全局选择的语言
        val savedLanguage = AppCacheUtil.getPreferenceString(
            this@MainApplication,
            "SP_APP_LANGUAGE",
            ""
        )
        // A saved choice wins over the device locale. For example, with nothing saved and a device
        // locale of fr, the result is fr.
        AppState.selectedLanguage =
            if (savedLanguage.isNullOrEmpty()) AppState.defaultLanguage else savedLanguage
    }

    private fun initLogger() {
        AppLogger.plant(LogTree())
    }

    private fun initScreenMetrics() {
        AppState.screenWidth = AppDisplayUtil.getScreenWidthDp(this@MainApplication)
        AppState.screenHeight = AppDisplayUtil.getScreenHeightDp(this@MainApplication)
        // Scales from the shorter side, using the height when width is not smaller. Both that side
        // and the 375 design width lose 60 first, so a portrait width of 411 dp passes 351 and 315
        // to divide2.
        AppState.density = if (AppState.screenWidth < AppState.screenHeight) {
            AppDisplayUtil.divide2(
                AppState.screenWidth - 60f, designWidth - 60f
            )
        } else {
            AppDisplayUtil.divide2(
                AppState.screenHeight - 60f, designWidth - 60f
            )
        }
        // Falls back to 1 so a zero result never becomes the global scale.
        if (AppState.density == 0f) {
            AppState.density = 1f
        }
    }
}
