/*
 * Runs code on the Android main thread.
 */
package com.xw.callshow.draroza.util

import android.os.Handler
import android.os.Looper

object PlayThreadUtils {
    private val main = Handler(Looper.getMainLooper())

    /** Runs at once on the UI thread, or posts there from another thread. */
    @JvmStatic
    fun runOnUiThread(block: () -> Unit) {
        // Comparing loopers tells whether the caller is already on the main thread. Posted blocks
        // run later, in queue order.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }
}
