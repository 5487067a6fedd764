/*
 * Result type: Success holds a value, Error an exception, ErrorMessage text; out T lets both
 * failures, typed Nothing, fit any PlayResultData<T>.
 */
package com.xw.callshow.draroza.bean

sealed class PlayResultData<out T> {
    data class Success<out T>(val data: T) : PlayResultData<T>()
    data class Error(val exception: Exception) : PlayResultData<Nothing>()
    data class ErrorMessage(val message:String) : PlayResultData<Nothing>()

    /**
     * ErrorMessage prints only its message, without a bracketed tag.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> message
        }
    }
}
