/*
 * Null-tolerant emptiness check for text; whitespace counts as not empty.
 */
package com.xw.callshow.draroza.util

object PlayStringUtils {
    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()
}
