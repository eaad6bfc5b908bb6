/*
 * Checks that buildSignedJson adds fixed fields, overwrites a caller's timestamp and sign, and
 * signs every sent field the way expectedSign recomputes it. It also checks that the
 * body-to-string helpers leave a response readable and map null to an empty string.
 */
package app.util

import app.network.ApiConfig
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.MessageDigest

class RequestUtilsTest {

    /** What a receiver checks: sha1 over the body's other fields, sorted, as k=v joined by &, then &skey=key. */
    private fun expectedSign(fields: Map<String, String>): String {
        // Example: fields b=2 and a=1 give a=1&b=2&skey= followed by the key.
        val raw = fields.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + "&skey=" + ApiConfig.encryptionKey
        // Two lowercase hex digits per byte, so a SHA-1 signature is 40 characters long.
        return MessageDigest.getInstance("SHA-1").digest(raw.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    @Test
    fun signedJsonCarriesTheSignatureOfEveryFieldItSends() {
        val before = System.currentTimeMillis() / 1000
        // The special characters, the null value, the zero timestamp and the forged sign check raw
        // values, nulls kept as text, and overwritten fixed fields.
        val json = RequestSigner.buildSignedJson(
            mapOf("uid" to 42, "nick" to "a&b=ç", "avatar" to null, "timestamp" to 0, "sign" to "forged")
        )
        val body = JsonParser.parseString(json).asJsonObject
        // A JSON null is compared as the text null, matching how the signature must have covered
        // it.
        val fields = body.entrySet().filter { it.key != "sign" }
            .associate { (k, v) -> k to if (v.isJsonNull) "null" else v.asString }

        assertEquals(setOf("uid", "nick", "avatar", "timestamp", "nonce_str", "app_os_type", "app_version"), fields.keys)
        assertEquals(expectedSign(fields), body["sign"].asString)
        assertEquals("null", fields["avatar"])
        // The fixed fields win over a caller's: the time is now, in seconds.
        assertTrue(fields.getValue("timestamp").toLong() in before..before + 5)
        assertTrue(fields.getValue("nonce_str").matches(Regex("[A-Za-z0-9]{6,15}")))
        assertEquals("Android", fields["app_os_type"])
    }

    @Test
    fun responseBodyIsReadWithoutConsumingIt() {
        val body = "{\"code\":\"200\"}".toResponseBody("application/json".toMediaType())
        assertEquals("{\"code\":\"200\"}", responseBodyToString(body))
        // Reading the body again afterwards shows that the helper left it unconsumed.
        assertEquals("{\"code\":\"200\"}", body.string())
        assertEquals("", responseBodyToString(null))
        assertEquals("", requestBodyToString(null))
    }
}
