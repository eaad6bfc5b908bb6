package network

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

        fun createRetrofit(): Retrofit {
            return Retrofit.Builder().baseUrl("https://api.vendor.example/")
                .addConverterFactory(GsonConverterFactory.create()).client(createOkHttpClient()).build()
        }
    }
}
