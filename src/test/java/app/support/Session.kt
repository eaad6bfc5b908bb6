/*
 * Test helpers that start the ApiServer and put a logged-in session into the app's storage without
 * driving the login screens.
 */
package app.support

import standin.ApiServer

/** Starts the API stand-in and points the app at it. */
fun startApiServer(): ApiServer = ApiServer().start().also { System.setProperty("app.api.base_url", it.baseUrl) }

/** A server account for [phone] whose session the app holds, as after a phone login. */
fun ApiServer.signedIn(phone: String, password: String = "", nickname: String = ""): ApiServer.Account {
    // The uid is a random 12-character UUID prefix.
    val account = ApiServer.Account(java.util.UUID.randomUUID().toString().take(12), phone, password, "CN")
    account.phone = phone
    account.nickname = nickname
    accounts[phone] = account
    val gson = com.google.gson.Gson()
    // The login result is round-tripped through JSON so it can be read as a UserBean.
    val user = gson.fromJson(gson.toJson(login(account)), com.smart.aurzen.common.bean.UserBean::class.java)
    app.util.KvStore.put("USER_ACCOUNT", phone)
    app.util.KvStore.put("USER_UID", account.uid)
    app.network.TokenHelper.saveSession(user.vtUserBean)
    return account
}
