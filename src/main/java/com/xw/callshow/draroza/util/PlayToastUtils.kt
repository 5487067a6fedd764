/*
 * Shows short toasts through the application context, so no activity is needed, and reaches the
 * main thread through PlayThreadUtils.
 */
package com.xw.callshow.draroza.util

import android.widget.Toast
import com.xw.callshow.draroza.app.PlayMyApplication

object PlayToastUtils {
    /** Shows a short toast on the UI thread, from any thread. */
    @JvmStatic
    fun showShort(text: String?) = PlayThreadUtils.runOnUiThread {
        // A null text shows an empty toast.
        Toast.makeText(PlayMyApplication.getContext(), text ?: "", Toast.LENGTH_SHORT).show()
    }
}
