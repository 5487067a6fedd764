/*
 * Tells whether a value holds nothing.
 */
package com.xw.callshow.draroza.util

object PlayObjectUtils {
    /** Null, or an empty text, collection, map or array. */
    @JvmStatic
    fun isEmpty(obj: Any?): Boolean = when (obj) {
        // Primitive arrays are not Array<*>, so an empty IntArray falls to else and returns false.
        null -> true
        is CharSequence -> obj.isEmpty()
        is Collection<*> -> obj.isEmpty()
        is Map<*, *> -> obj.isEmpty()
        is Array<*> -> obj.isEmpty()
        else -> false
    }
}
