package com.xw.callshow.draroza.api

import okhttp3.OkHttpClient

class PlayCommonRetrofitClient(hostType: Int) : PlayRetrofitClient() {
    override fun handleBuilder(builder: OkHttpClient.Builder) {
        // Attaches the cookie jar from PlayCookieJar to this client's builder.
        builder.cookieJar(PlayCookieJar.getCookieJar())
    }

    // API服务
    val service: PlayApiService by lazy {
        // Built on first access, once per client, for the hostType fixed at construction.
        getService(PlayApiService::class.java, hostType)
    }
}
