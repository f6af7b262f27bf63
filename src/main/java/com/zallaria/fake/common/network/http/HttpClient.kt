/*
 * One shared holder of an OkHttp client whose interceptor stamps every outgoing request, and of
 * Retrofit instances built on it with Gson parsing and RxJava 2 call adapting.
 */
package com.zallaria.fake.common.network.http

import android.os.Handler
import android.os.Looper
import com.zallaria.fake.activity.UserProfile
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit every ApiService comes from. The base URL is the system property "fake.baseUrl"
 * (default http://127.0.0.1:8080/), read each time mRetrofit is taken, and the stored login
 * token goes out on every request in the "token" header.
 */
class HttpClient private constructor() {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The token is read from UserProfile for each request, so a new or cleared login applies to
     * the next call without rebuilding the client.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("token", UserProfile.instance.token).build())
        }
        .build()

    /**
     * Each read builds a new Retrofit, but all of them share the one client and its interceptor.
     */
    val mRetrofit: Retrofit
        get() = Retrofit.Builder()
            .baseUrl(System.getProperty("fake.baseUrl", "http://127.0.0.1:8080/"))
            .client(client)
            // Callbacks of plain Calls run on the main thread, on the JVM too.
            .callbackExecutor { mainHandler.post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    companion object {
        val INSTANCE = HttpClient()
    }
}
