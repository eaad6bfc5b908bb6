/*
 * Turns OkHttp request and response bodies into UTF-8 text, returning an empty string for a null
 * body or when reading throws an IOException.
 */
package app.util

import java.io.IOException

import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer

/**
 * 请求参数转字符串
 */
fun requestBodyToString(body: RequestBody?): String {
    var requestString = ""
    try{
        val buffer = Buffer()
        body?.writeTo(buffer) ?: return ""
        requestString = buffer.readUtf8()
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return requestString
}

/**
 * 响应参数转字符串
 */
fun responseBodyToString(body: ResponseBody?): String {
    var responseString = ""
    if (body != null) {
        try {
            val source = body.source()
            source.request(Long.MAX_VALUE)
            // Reading from a clone leaves the buffered bytes in the body's own source, so the
            // response can still be consumed afterwards.
            responseString = source.buffer.clone().readUtf8()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    return responseString
}
