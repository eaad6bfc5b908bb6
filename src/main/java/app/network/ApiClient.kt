/*
 * Hands out Retrofit service implementations built on RetrofitFactory's shared Retrofit. Every
 * instance accessor returns this same object, for callers written against a singleton getter.
 */
package app.network

import network.RetrofitFactory

/** Creates the Retrofit services of the app, over [RetrofitFactory]'s shared Retrofit. */
object ApiClient {

    @get:JvmName("instanceField")
    val instance: ApiClient get() = this

    @get:JvmName("lazyInstanceField")
    val lazyInstance: ApiClient get() = this

    fun getInstance(): ApiClient = this

    fun getLazyInstance(): ApiClient = this

    fun <T> createService(service: Class<T>): T = RetrofitFactory.retrofit.create(service)

    fun <T> create(service: Class<T>): T = createService(service)
}
