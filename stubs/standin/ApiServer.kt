// Stand-in for the app's HTTP API server, which can't be had here. It serves, on loopback, every
// endpoint the app calls, with real state kept in memory: accounts, verification codes (generated per
// request and shown in its own log), sessions, profiles (and the avatar images uploaded to them),
// user devices, feedback, and the shop, community, search and FAQ data of the catalog file it ships
// (catalog.json beside it). Each request must carry the signature the app's NetInterceptor adds. Run
// it alone with `mvn -q -pl android-libs,app compile exec:java -Dexec.mainClass=standin.ApiServer
// -Dexec.arguments=8080`, and point the app at it with the system property app.api.base_url.
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ApiServer(port: Int = 0) {
    class Account(val uid: String, var account: String, var password: String, val country: String) {
        var nickname = ""
        var avatar = ""
        var email = ""
        var phone = ""
    }

    private class Code(val account: String, val type: String, val code: String)

    private val gson = Gson()
    private val catalog: JsonObject = JsonParser.parseString(
        ApiServer::class.java.getResource("catalog.json")!!.readText()
    ).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val routes = HashMap<String, (Map<String, String>) -> Any>()

    val accounts = ConcurrentHashMap<String, Account>()
    val sessions = ConcurrentHashMap<String, String>()
    private val codes = ConcurrentHashMap<String, Code>()
    private val verifications = ConcurrentHashMap<String, Code>()
    val avatars = ConcurrentHashMap<String, String>()
    val devices = ConcurrentHashMap<String, MutableList<MutableMap<String, Any>>>()
    val feedbacks = mutableListOf<Map<String, String>>()
    val log = mutableListOf<String>()

    /** Paths that answer HTTP 503, as a server that is down for them. */
    val failing: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The newest app version published, the catalog's until a new one is published. */
    @Volatile
    var latestAppVersion: String = catalog.get("latest_app_version").asString

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    init {
        accountRoutes()
        deviceRoutes()
        contentRoutes()
        server.createContext("/") { exchange -> handle(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun say(line: String) {
        synchronized(log) { log += line }
        println("[api] $line")
    }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = LinkedHashMap<String, String>()
        body.split('&').filter { it.isNotEmpty() }.forEach {
            val (k, v) = (it.split('=', limit = 2) + "").let { p -> p[0] to p[1] }
            params[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
        }
        val path = exchange.requestURI.path
        if (exchange.requestMethod == "GET" && path.startsWith("/avatar/")) return serveAvatar(exchange, path.removePrefix("/avatar/"))
        val route = routes[path]
        if (path in failing) { exchange.sendResponseHeaders(503, -1); exchange.close(); return }
        val answer: Any = when {
            route == null -> { exchange.sendResponseHeaders(404, -1); exchange.close(); return }
            params["sign"] != sign(params) -> fail("4001", "bad signature")
            else -> route(params)
        }
        say("$path ${params.filterKeys { it !in COMMON }.mapValues { it.value.take(80) }} -> ${gson.toJson(answer).take(300)}")
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The image an avatar URL (img_url, the profile's avatar) names: the JPEG the app uploaded. */
    private fun serveAvatar(exchange: HttpExchange, uid: String) {
        val bytes = avatars[uid]?.substringAfter("base64,")?.let { java.util.Base64.getMimeDecoder().decode(it) }
        if (bytes == null) exchange.sendResponseHeaders(404, -1) else {
            exchange.responseHeaders.add("Content-Type", "image/jpeg")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        exchange.close()
    }

    /** The signature NetInterceptor computes: sha1 of the sorted k=v pairs and the shared key. */
    private fun sign(params: Map<String, String>): String {
        val raw = params.filterKeys { it != "sign" }.entries.sortedBy { it.key }.joinToString("&") { "${it.key}=${it.value}" }
        return MessageDigest.getInstance("SHA-1").digest("$raw&skey=$SIGN_KEY".toByteArray()).joinToString("") { "%02x".format(it) }
    }

    fun route(path: String, handler: (Map<String, String>) -> Any) { routes[path] = handler }

    fun ok(data: Any?) = mapOf("code" to "200", "msg" to "success", "data" to data)

    fun fail(code: String, msg: String) = mapOf("code" to code, "msg" to msg, "data" to null)

    /** The account a request's uid and access_token belong to, or null for no valid session. */
    fun session(p: Map<String, String>): Account? =
        sessions[p["access_token"] ?: ""]?.takeIf { it == p["uid"] || p["uid"].isNullOrEmpty() }
            ?.let { uid -> accounts.values.firstOrNull { it.uid == uid } }

    /** A new verification code for account and type; the code itself is shown only in the log. */
    fun newCode(account: String, type: String): String {
        val id = UUID.randomUUID().toString()
        val code = (100000..999999).random().toString()
        codes[id] = Code(account, type, code)
        say("verification code for $account ($type): $code")
        return id
    }

    /** Checks a code; on success returns a verification id that later calls may present. */
    fun checkCode(account: String, codeId: String, code: String, type: String? = null): String? {
        val c = codes[codeId]?.takeIf { it.account == account && it.code == code && (type == null || it.type == type) } ?: return null
        codes.remove(codeId)
        return UUID.randomUUID().toString().also { verifications[it] = c }
    }

    fun verified(verificationId: String, account: String): Boolean =
        verifications.remove(verificationId)?.account == account

    fun lastCode(account: String): String? = synchronized(log) {
        log.lastOrNull { it.startsWith("verification code for $account ") }?.substringAfterLast(": ")
    }

    fun login(a: Account): Map<String, Any> {
        val token = UUID.randomUUID().toString()
        sessions[token] = a.uid
        return mapOf(
            "vantop" to mapOf(
                "platform_id" to "1", "platform_name" to "app", "uid" to a.uid, "reg_country_identifier" to a.country,
                "uemail" to a.email, "code_alpha_2" to a.country, "dial_area_code" to "", "access_token" to token,
                "access_token_ttl" to 7200, "access_token_expire" to System.currentTimeMillis() / 1000 + 7200,
                "refresh_token" to UUID.randomUUID().toString()
            ),
            "thirdparty_auth" to emptyList<Any>()
        )
    }

    private fun list(name: String) = gson.fromJson(catalog.get(name), List::class.java)

    private fun profile(a: Account) = mapOf(
        "uid" to a.uid, "nickname" to a.nickname, "avatar" to a.avatar, "gender" to 0, "birthday" to "",
        "uemail" to a.email, "uphone" to a.phone, "reg_code_alpha_2" to a.country, "dial_area_code" to ""
    )

    private fun newAccount(account: String, password: String, country: String) =
        Account(UUID.randomUUID().toString().take(12), account, password, country).also {
            if (account.contains('@')) it.email = account else it.phone = account
            accounts[account] = it
        }

    private fun accountRoutes() {
        val sendCode: (Map<String, String>) -> Any = { p ->
            val account = p["account"].orEmpty()
            if (account.isBlank()) fail("4008", "no account") else ok(mapOf("is_ok" to true, "code_id" to newCode(account, p["type"].orEmpty())))
        }
        route("/user/v1/verification-code/phone/send", sendCode)
        route("/user/v1/verification-code/send", sendCode)
        route("/user/v1/verification-code/verify") { p ->
            val id = checkCode(p["account"].orEmpty(), p["code_id"].orEmpty(), p["code"].orEmpty())
                ?: return@route fail("4014", "wrong or expired code")
            ok(mapOf("is_ok" to true, "verification_id" to id))
        }
        route("/user/v1/login/phone") { p ->
            val account = p["account"].orEmpty()
            checkCode(account, p["code_id"].orEmpty(), p["code"].orEmpty(), "regorlogin") ?: return@route fail("4014", "wrong or expired code")
            ok(login(accounts[account] ?: newAccount(account, "", "CN")))
        }
        route("/user/v1/account/exist") { p -> ok(mapOf("is_exist" to accounts.containsKey(p["account"].orEmpty()))) }
        route("/user/v1/login/password") { p ->
            val a = accounts[p["account"].orEmpty()]?.takeIf { it.password.isNotEmpty() && it.password == p["password"] }
                ?: return@route fail("4006", "wrong account or password")
            ok(login(a))
        }
        route("/user/v1/register") { p ->
            val account = p["account"].orEmpty()
            if (account.isBlank() || p["password"].isNullOrEmpty() || accounts.containsKey(account)) return@route fail("4040", "cannot register")
            ok(login(newAccount(account, p["password"]!!, p["country_code_identifier"].orEmpty())))
        }
        route("/user/v1/password/reset") { p ->
            val a = accounts[p["account"].orEmpty()] ?: return@route fail("4053", "no such account")
            if (!verified(p["verification_id"].orEmpty(), a.account)) return@route fail("4014", "not verified")
            a.password = p["password"].orEmpty()
            ok(mapOf("user_account" to a.account, "is_ok" to true))
        }
        route("/user/v1/email/bind") { p ->
            val a = session(p) ?: return@route fail("4035", "session expired")
            val email = p["account"].orEmpty()
            if (!email.contains('@') || accounts.containsKey(email)) return@route fail("4008", "invalid e-mail")
            a.email = email
            a.password = p["password"].orEmpty()
            accounts[email] = a
            ok(mapOf("is_ok" to true))
        }
        route("/user/v1/account/cancel") { p ->
            val a = session(p) ?: return@route fail("4035", "session expired")
            checkCode(a.account, p["code_id"].orEmpty(), p["code"].orEmpty(), "cancelacct") ?: return@route fail("4014", "wrong or expired code")
            delete(a)
        }
        route("/user/v1/account/delete") { p ->
            val a = session(p) ?: return@route fail("4035", "session expired")
            if (!verified(p["verification_id"].orEmpty(), a.account)) return@route fail("4014", "not verified")
            delete(a)
        }
        route("/user/v1/profile/info") { p -> session(p)?.let { ok(profile(it)) } ?: fail("4035", "session expired") }
        route("/user/v1/profile/nickname/update") { p ->
            val a = session(p) ?: return@route fail("4035", "session expired")
            val name = p["nickname"].orEmpty()
            if (name.isBlank() || name.length > 18) return@route fail("4038", "invalid nickname")
            a.nickname = name
            ok(mapOf("is_ok" to true))
        }
        route("/user/v1/profile/avatar/update") { p ->
            val a = session(p) ?: return@route fail("4035", "session expired")
            if (!p["avatar"].orEmpty().startsWith("data:image/")) return@route fail("4038", "not an image")
            avatars[a.uid] = p["avatar"]!!
            a.avatar = "${baseUrl}avatar/${a.uid}?v=${System.nanoTime()}"
            ok(mapOf("is_ok" to true, "img_url" to a.avatar))
        }
        route("/user/v1/logout") { p ->
            session(p) ?: return@route fail("4035", "session expired")
            sessions.remove(p["access_token"])
            ok(mapOf("is_ok" to true))
        }
        route("/common/v1/app/renew") { p ->
            val latest = latestAppVersion
            ok(mapOf("info" to if (newer(latest, p["current_version"].orEmpty())) "Version $latest is available" else ""))
        }
        route("/common/v1/common-problems") { ok(list("faq")) }
    }

    /** Whether dotted version [a] is above [b], number by number ("1.10.0" > "1.9"). */
    private fun newer(a: String, b: String): Boolean {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    private fun delete(a: Account): Any {
        accounts.values.removeIf { it.uid == a.uid }
        sessions.values.removeIf { it == a.uid }
        devices.remove(a.uid)
        return ok(mapOf("is_ok" to true))
    }

    private fun deviceRoutes() {
        route("/common/v1/supported-device/all") { ok(list("supported_devices")) }
        route("/recommended/v1/products") { p ->
            ok(list("recommended").map { it as Map<*, *> }.filter { p["device_model"].isNullOrEmpty() || it["device_model"] == p["device_model"] })
        }
        route("/device/v1/query/user-device-list") { p ->
            val a = session(p) ?: return@route fail("4035", "session expired")
            val mine = devices[a.uid].orEmpty()
            ok(mapOf("is_ok" to true, "current_page" to (p["current_page"]?.toIntOrNull() ?: 1), "total_page" to 1, "list" to mine))
        }
        route("/device/v1/report/specification/by-user") { p ->
            val a = session(p) ?: return@route fail("4035", "session expired")
            val mine = devices.getOrPut(a.uid) { mutableListOf() }
            val device = mine.firstOrNull { it["mac_addr"] == p["mac_addr"] }
                ?: mutableMapOf<String, Any>("device_id" to UUID.randomUUID().toString()).also { mine += it }
            for (k in DEVICE_FIELDS) p[k]?.let { device[k] = it }
            val model = p["device_model"] ?: ""
            device["product_main_img"] = (list("supported_devices").map { it as Map<*, *> }
                .firstOrNull { it["device_model"] == model }?.get("product_main_img") ?: "") as Any
            ok(mapOf("is_ok" to true, "device_id" to device["device_id"]))
        }
        route("/device/v1/delete/user-device-association") { p ->
            val a = session(p) ?: return@route fail("4035", "session expired")
            ok(mapOf("is_ok" to (devices[a.uid]?.removeIf { it["device_id"] == p["device_id"] } == true)))
        }
        route("/device/v1/query/device-detail") { p ->
            val a = session(p) ?: return@route fail("4035", "session expired")
            val device = devices[a.uid]?.firstOrNull { it["device_id"] == p["device_id"] }
                ?: return@route fail("4053", "no such device")
            val newest = catalog.getAsJsonObject("am_version").get(device["device_model"] as? String ?: "")?.asString
            ok(device + mapOf(
                "frequently_asked_question_link" to "${baseUrl}faq?model=${device["device_model"]}&language=${p["language"]}",
                "electronic_manual_link" to "${baseUrl}manual?model=${device["device_model"]}&language=${p["language"]}",
                "had_new_am_version" to (newest != null && newest != (device["am_version"] ?: "")),
                "new_am_version" to (newest ?: "")
            ))
        }
    }

    private fun contentRoutes() {
        route("/shop/v1/homepage") {
            ok(mapOf(
                "banner" to mapOf("module_name" to "Banner", "module_type" to "banner", "sort_order" to 1, "list" to list("shop_banner")),
                "products" to mapOf("module_name" to "Products", "module_type" to "products", "sort_order" to 2, "list" to list("shop_products"))
            ))
        }
        route("/shop/v1/search") { p ->
            val all = list("shop_products").flatMap { ((it as Map<*, *>)["product_list"] as List<*>).map { item -> item as Map<*, *> } }
            val query = p["search"].orEmpty().trim()
            val found = all.filter { query.isNotEmpty() && (it["title"] as String).contains(query, ignoreCase = true) }
            ok(mapOf("search_result" to found, "recommend_products" to all.filter { it !in found }.take(4)))
        }
        route("/community/v1/homepage") { ok(catalog.get("community")) }
        route("/feedback/v1/question/category") { ok(mapOf("question_category" to list("feedback_categories"))) }
        route("/feedback/v1/question/product-list") { ok(list("feedback_products")) }
        route("/feedback/v1/feedback/create") { p ->
            session(p) ?: return@route fail("4035", "session expired")
            if (p["content"].isNullOrBlank()) return@route fail("4053", "empty content")
            synchronized(feedbacks) { feedbacks += p.filterKeys { it !in COMMON } }
            ok(mapOf("is_ok" to true))
        }
    }

    companion object {
        const val SIGN_KEY = "YOUR_SIGN_KEY"
        private val COMMON = setOf("sign", "nonce_str", "timestamp", "app_os_type", "access_token")
        private val DEVICE_FIELDS = listOf(
            "mac_addr", "device_name", "device_nickname", "model_builtin", "device_model", "sn", "resolution",
            "device_os", "device_os_version", "device_features", "bssid", "am_version"
        )

        @JvmStatic
        fun main(args: Array<String>) {
            val server = ApiServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("API stand-in at ${server.baseUrl}")
        }
    }
}
