/*
 * Creates a Retrofit service with a fresh OkHttp client on every call, using Gson conversion and
 * 15-second connect and read timeouts. Subclasses may change the client through handleBuilder
 * before it is built.
 */
package com.xw.callshow.draroza.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds a service for a host type. The system property `play.host`, when set, is the base URL of
 * every host type (it points the app at a server on this machine); otherwise getHost decides.
 */
abstract class PlayRetrofitClient {

    /**
     * Runs after the timeouts are set, so a subclass can override them or add interceptors or a
     * cookie jar.
     */
    open fun handleBuilder(builder: OkHttpClient.Builder) {}

    fun <S> getService(serviceClass: Class<S>, hostType: Int): S {
        val builder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
        handleBuilder(builder)
        return Retrofit.Builder()
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(System.getProperty("play.host") ?: getHost(hostType))
            .build()
            .create(serviceClass)
    }
}
