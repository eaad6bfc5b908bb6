/*
 * Provides the one Retrofit instance that the API interfaces share. Its OkHttp client signs every
 * request through NetInterceptor and allows 30 seconds each to connect, read and write.
 */
package network

import app.network.ApiConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitFactory {
    companion object {
        fun createOkHttpClient(): OkHttpClient {
            return OkHttpClient.Builder()
                .addInterceptor(NetInterceptor()).connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build()
        }

        private var cached: Retrofit? = null

        /** The shared Retrofit, built again when ApiConfig's base URL setting changes. */
        @get:Synchronized
        @get:JvmName("sharedRetrofit")
        val retrofit: Retrofit
            get() = cached?.takeIf { it.baseUrl().toString() == ApiConfig.baseUrl }
                ?: createRetrofit().also { cached = it }

        /**
         * The JvmName on the property getter keeps it from clashing on the JVM with this function,
         * which would otherwise share the name getRetrofit.
         */
        fun getRetrofit(): Retrofit = retrofit

        /**
         * Each build creates a new OkHttpClient, so a change of base URL also replaces the client.
         */
        fun createRetrofit(): Retrofit {
            return Retrofit.Builder().baseUrl(ApiConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).client(createOkHttpClient()).build()
        }
    }
}
