// Stand-in for Amazon S3, which can't be had here: an HTTP server on loopback for the path-style
// requests the AWS SDK's AmazonS3Client sends when app.s3.endpoint points it here. A PUT stores the
// object under its bucket and key with its Content-Type and its x-amz-tagging header (decoding the SDK's
// signed "aws-chunked" body when it sends one) and answers with the ETag S3 gives, the hex MD5 of the
// content, which the SDK checks; a later GET returns the object. Requests without an AWS signature are
// refused as S3 refuses them.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

class S3Server(port: Int = 0) {
    class S3Object(val bytes: ByteArray, val contentType: String?, val tagging: String?) {
        val etag: String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Stored objects by "bucket/key". */
    val objects = ConcurrentHashMap<String, S3Object>()

    val endpoint get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        val headers = exchange.requestHeaders
        // Only the Authorization header's prefix is checked and its signature is never verified,
        // so a request with a wrong key or secret is still served, unlike S3, which answers 403
        // SignatureDoesNotMatch.
        if (headers.getFirst("Authorization")?.startsWith("AWS4-HMAC-SHA256 Credential=") != true) {
            return reply(exchange, 403, error("AccessDenied", "Access Denied"))
        }
        // Only PUT and GET are served, and any bucket is accepted without being created; S3 also
        // handles DELETE, HEAD and listing, and answers NoSuchBucket for a bucket that does not
        // exist.
        when (exchange.requestMethod) {
            "PUT" -> {
                val chunked = headers.getFirst("x-amz-content-sha256")?.startsWith("STREAMING-") == true
                val bytes = if (chunked) decodeChunks(exchange.requestBody) else exchange.requestBody.readBytes()
                val obj = S3Object(bytes, headers.getFirst("Content-Type"), headers.getFirst("x-amz-tagging"))
                objects[path] = obj
                println("[s3] PUT $path ${bytes.size} bytes, tagging ${obj.tagging}")
                exchange.responseHeaders.add("ETag", "\"${obj.etag}\"")
                reply(exchange, 200, ByteArray(0))
            }
            "GET" -> {
                val obj = objects[path] ?: return reply(exchange, 404, error("NoSuchKey", "The specified key does not exist."))
                obj.contentType?.let { exchange.responseHeaders.add("Content-Type", it) }
                exchange.responseHeaders.add("ETag", "\"${obj.etag}\"")
                reply(exchange, 200, obj.bytes)
            }
            else -> reply(exchange, 405, error("MethodNotAllowed", "The specified method is not allowed."))
        }
    }

    /** The body of a streaming SigV4 upload: chunks of "hex-size;chunk-signature=...\r\n<data>\r\n", ending with size 0. */
    private fun decodeChunks(input: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        while (true) {
            val size = readLine(input).substringBefore(';').trim().toInt(16)
            if (size == 0) break
            out.write(input.readNBytes(size))
            readLine(input)
        }
        return out.toByteArray()
    }

    private fun readLine(input: InputStream): String {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c == -1 || c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }

    private fun error(code: String, message: String) =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>$code</Code><Message>$message</Message></Error>".toByteArray()

    private fun reply(exchange: HttpExchange, status: Int, body: ByteArray) {
        if (body.isEmpty()) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            if (status != 200) exchange.responseHeaders.add("Content-Type", "application/xml")
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.write(body)
        }
    }
}
