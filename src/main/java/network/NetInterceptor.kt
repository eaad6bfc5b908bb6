/*
 * An OkHttp interceptor that rebuilds each form request body so the server can verify it. The
 * interceptor copies the original fields, then adds a timestamp, a random nonce, the OS type and
 * the app version. It computes a SHA-1 signature over all of these and appends it as sign. The new
 * body replaces the old one and keeps the original method. The signature depends on the exact
 * key=value set the server receives, so any field added after signing is not covered.
 */
package network

import com.smart.aurzen.MainApplication
import app.logging.AppLogger
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.security.MessageDigest

class NetInterceptor : Interceptor {
    // 生成随机串（12位，大小写字母）
    fun generateNonce(): String {
        // The nonce draws 12 times from these 52 letters, and repeats are allowed.
        val chars = ('A'..'Z') + ('a'..'z')
        return (1..12).map { chars.random() }.joinToString("")
    }

    // 生成签名
    fun generateSign(params: Map<String, Any>): String {
        // Keys sort by plain string order, so the fields language, timestamp, nonce_str,
        // app_os_type and app_version are joined as
        // app_os_type=…&app_version=…&language=…&nonce_str=…&timestamp=….
        val rawStr = params.entries
            .sortedBy { it.key }
            .joinToString("&") { "${it.key}=${it.value}" }

        val signStr = "$rawStr&skey=YOUR_SIGN_KEY"
        // The session's token is left out of the log.
        AppLogger.logger.tag("NetInterceptor").debug("generateRequestSign --${rawStr.replace(Regex("access_token=[^&]*"), "access_token=***")}")

        val messageDigest =
            MessageDigest.getInstance("SHA-1").digest(signStr.toByteArray(Charsets.UTF_8))

        // Java's formatter treats a negative Byte as unsigned under %x, so -1 becomes "ff". The 20
        // digest bytes therefore give 40 lowercase hex characters.
        return messageDigest.joinToString("") { "%02x".format(it) }
    }

    // 生成当前时间戳
    fun currentTimestamp(): String {
        // The timestamp is in whole seconds, so 1234567 ms becomes "1234".
        return (System.currentTimeMillis() / 1000).toString()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val body = request.body
        val newBody = FormBody.Builder()
        val params = mutableMapOf<String, Any>()

        // 复制所有原始参数（表单格式）
        if (body != null) {
            body as FormBody
            for (i in 0 until body.size) {
                val k = body.name(i)
                val v = body.value(i)
                params[k] = v
                newBody.add(body.name(i), body.value(i))
            }
        }

        // 添加公共参数
        val nonceStr = generateNonce()
        val timestamp = currentTimestamp()

        val appOsType = "Android"
        val appVersion = MainApplication.AppState.versionName

        // These fields are set before signing, so the signature covers them; sign itself is never
        // part of the signed string.
        params["timestamp"] = timestamp
        params["nonce_str"] = nonceStr
        params["app_os_type"] = appOsType
        params["app_version"] = appVersion

        // 生成签名
        val sign = generateSign(params)

        // 创建表单并添加新参数
        newBody.add("nonce_str", nonceStr)
        newBody.add("timestamp", timestamp)
        // A request that already carries these fields (uploadDeviceData) is not sent them twice.
        if (body !is FormBody || (0 until body.size).none { body.name(it) == "app_os_type" }) newBody.add("app_os_type", appOsType)
        if (body !is FormBody || (0 until body.size).none { body.name(it) == "app_version" }) newBody.add("app_version", appVersion)
        // 添加签名参数
        newBody.add("sign", sign)

        // 构建新请求
        val newRequest = request.newBuilder()
            .method(request.method, newBody.build())
            .build()

        return chain.proceed(newRequest)
    }

    companion object
}
