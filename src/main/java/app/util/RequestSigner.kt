package app.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.smart.aurzen.MainApplication

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom

import app.network.ApiConfig

/**
 * Request signature generation utilities.
 * Provides automatic signature allocation, nonce generation, and timestamp management.
 */
class RequestSigner {

    companion object {

        private class KeyComparator : Comparator<String> {
            override fun compare(k1: String?, k2: String?): Int {
                return compareValues(k1, k2)
            }
        }

        /**
         * Every key is written in ascending order as "key=value&", then "skey=" plus the
         * encryption key, and the whole string is hashed with SHA-1. Example: {b=2, a=x} gives
         * "a=x&b=2&skey=<key>". Null values appear as the text "null".
         */
        private fun buildSignString(parameters: Map<String, Any?>): String {
            val sortedKeys = ArrayList(parameters.keys)
            var nameValue: Any?
            val queryBuilder = StringBuilder()
            for (key: String in sortedKeys.sortedWith(KeyComparator())) {
                nameValue = parameters[key]
                queryBuilder.append(String.format("%s=%s&", key, nameValue))
            }
            queryBuilder.append(String.format("skey=%s", ApiConfig.encryptionKey))
            return sha1Hex(queryBuilder.toString())
        }

        /**
         * Build signed JSON request body with automatic signature and metadata.
         *
         * @return JSON string with all required parameters including sign
         */
        fun buildDefaultSignedJson(): String {
            return buildSignedJson(null)
        }

        /**
         * Build signed JSON request body with custom parameters.
         * Automatically adds nonce_str, timestamp, and sign.
         *
         * @param customParams Custom parameters to include in request
         * @return JSON string with all required parameters including sign
         */
        fun buildSignedJson(customParams: Map<String, Any?>?): String {
            // Custom entries go in first, so the fixed fields below replace any same-named ones. A
            // caller's "sign" is removed so it never feeds its own hash.
            val params = mutableMapOf<String, Any?>().apply {
                customParams?.let { putAll(it) }
                // Nonce length is 6 plus the floor of a value in [0,10), i.e. 6 to 15 characters.
                put("nonce_str", AppUtils.randomAlphanumeric((6 + SecureRandom().nextDouble() * 10).toInt()))
                // Unix time in seconds, not milliseconds.
                put("timestamp", System.currentTimeMillis() / 1000)
                put("app_os_type", "Android")
                put("app_version", MainApplication.versionName)
                remove("sign")
                put("sign", buildSignString(this))
            }
            // Null values are sent as JSON nulls, since they are signed as "key=null".
            return GsonBuilder().serializeNulls().create().toJson(params)
        }

        /**
         * Yields 40 lowercase hex characters, or an empty string if the digest cannot be created.
         */
        private fun sha1Hex(`in`: String): String {
            try {
                val stringBuilder = StringBuilder()
                val messageDigest = MessageDigest.getInstance("SHA-1")
                val resultBytes = messageDigest.digest(
                    `in`.toByteArray(StandardCharsets.UTF_8)
                )
                for (item in resultBytes) {
                    // %02x on a Byte prints its unsigned value, e.g. -1 becomes "ff".
                    stringBuilder.append(String.format("%02x", item))
                }
                return stringBuilder.toString()
            } catch (s: Exception) {
                s.printStackTrace()
            }
            return ""
        }
    }
}
