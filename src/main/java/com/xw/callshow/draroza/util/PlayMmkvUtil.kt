/*
 * Stores typed values in one private SharedPreferences file and reads them back with fixed
 * defaults.
 */
package com.xw.callshow.draroza.util

import android.content.Context
import android.content.SharedPreferences
import com.xw.callshow.draroza.app.PlayMyApplication

/**
 * The app's key-value store. MMKV's native library cannot load on this host, so the values live
 * in SharedPreferences under the same keys.
 */
object PlayMmkvUtil {
    /**
     * Looked up through the application context on every use. Android caches the instance per file
     * name.
     */
    private val prefs: SharedPreferences
        get() = PlayMyApplication.getContext().getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    /** A null String is stored as "". */
    fun set(key: String, value: Any?) {
        val e = prefs.edit()
        // Types other than String, Boolean, Long and Int are stored as their toString(), so they
        // read back only through getString.
        when (value) {
            null -> e.putString(key, "")
            is String -> e.putString(key, value)
            is Boolean -> e.putBoolean(key, value)
            is Long -> e.putLong(key, value)
            is Int -> e.putInt(key, value)
            else -> e.putString(key, value.toString())
        }
        // apply() writes to disk in the background, but reads see the new value at once.
        e.apply()
    }

    /**
     * A missing key gives "", false or 0. Reading a key with a getter of another type than it was
     * stored with throws ClassCastException.
     */
    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun getLong(key: String): Long = prefs.getLong(key, 0L)
}
