/*
 * Server reply envelope; apiData returns data only when code equals 200, else throws.
 */
package com.xw.callshow.draroza.api

data class PlayApiResponse<T>(val code: Int, val message: String, var data: T?) {
    fun apiData(): T? {
        if (code != 200) throw PlayApiException(code, message)
        return data
    }
}
