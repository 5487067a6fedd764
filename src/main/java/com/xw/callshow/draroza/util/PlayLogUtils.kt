/*
 * Logs debug and error messages under one tag. A null message is logged as the text "null".
 */
package com.xw.callshow.draroza.util

import android.util.Log

object PlayLogUtils {
    private const val TAG = "callshow"
    @JvmStatic fun d(msg: Any?) { Log.d(TAG, msg.toString()) }
    @JvmStatic fun e(msg: Any?) { Log.e(TAG, msg.toString()) }
}
