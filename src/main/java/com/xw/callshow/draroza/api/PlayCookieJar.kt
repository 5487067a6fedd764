/*
 * Supplies one shared in-memory CookieJar for OkHttp clients, grouping cookies by host. All access
 * to the store locks on it, since calls may come from several threads.
 */
package com.xw.callshow.draroza.api

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** Keeps cookies in memory, per host. */
object PlayCookieJar {
    private val store = mutableMapOf<String, MutableList<Cookie>>()

    private val jar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            synchronized(store) {
            val kept = store.getOrPut(url.host()) { mutableListOf() }
            // A new cookie replaces a kept one of the same name, so each host holds at most one
            // cookie per name.
            kept.removeAll { old -> cookies.any { it.name() == old.name() } }
            kept.addAll(cookies)
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(store) {
            // Expired cookies are filtered out of each answer but stay in the store. Every cookie
            // is lost when the process ends.
            store[url.host()]?.filter { it.expiresAt() > System.currentTimeMillis() } ?: emptyList()
        }
    }

    @JvmStatic
    fun getCookieJar(): CookieJar = jar
}
