/*
 * Carries a string message between senders and subscribers; getInstance makes a new wrapper on
 * every call, for Java callers.
 */
package com.xw.callshow.draroza.bean

/** An EventBus message: "setCallPhone", "pickUp" or "hangUp". */
class PlayMessageWrap(val message: String) {
    companion object {
        @JvmStatic
        fun getInstance(message: String) = PlayMessageWrap(message)
    }
}
