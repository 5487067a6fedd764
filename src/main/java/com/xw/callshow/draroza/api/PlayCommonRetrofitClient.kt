package com.xw.callshow.draroza.api

import u3055u3055u3054u3051.u3052u3055u3053u3055u3052

class PlayCommonRetrofitClient(hostType: Int) : PlayRetrofitClient() {
    override fun handleBuilder(builder: u3052u3055u3053u3055u3052.u3052u3051u3051u3053u3053u3052u3051u3052) {
        // Attaches the cookie jar from PlayCookiejClass to this client's builder.
        builder.げげけごごけげさ(PlayCookiejClass.getCookieJar())
    }

    // API服务
    val service: PlayApiService by lazy {
        // Built on first access, once per client, for the hostType fixed at construction.
        getService(PlayApiService::class.java, hostType)
    }
}
