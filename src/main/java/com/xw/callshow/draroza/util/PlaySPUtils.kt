/*
 * Wraps a named SharedPreferences file for boolean flags.
 */
package com.xw.callshow.draroza.util

import android.content.Context
import com.xw.callshow.draroza.app.PlayMyApplication

/** SharedPreferences by file name; the default file is "spUtils". */
class PlaySPUtils private constructor(private val name: String) {
    /**
     * Looked up on each call. getInstance makes a new wrapper each time, but it holds only the
     * name.
     */
    private val sp get() = PlayMyApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = sp.getBoolean(key, defaultValue)

    /**
     * apply() saves in the background.
     */
    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    companion object {
        @JvmStatic
        @JvmOverloads
        fun getInstance(name: String = "spUtils") = PlaySPUtils(name)
    }
}
