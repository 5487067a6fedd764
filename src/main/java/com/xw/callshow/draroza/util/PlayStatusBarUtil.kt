/*
 * Adjusts views and window flags for the status bar. It reads the platform's status bar height,
 * pads views by it, and switches the status bar icons between dark and light.
 */
package com.xw.callshow.draroza.util

import android.app.Activity
import android.content.Context
import android.view.View

object PlayStatusBarUtil {
    private fun statusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Gives 0 when the platform dimension isn't found, and padding then stays unchanged.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Adds the status bar's height to the view's top padding, and to a fixed height. */
    @JvmStatic
    fun setPaddingSmart(context: Context, view: View) {
        val h = statusBarHeight(context)
        val lp = view.layoutParams
        // Only a fixed positive height grows: 48 px with a 24 px bar becomes 72. MATCH_PARENT (-1)
        // and WRAP_CONTENT (-2) are left alone.
        if (lp != null && lp.height > 0) lp.height += h
        view.setPadding(view.paddingLeft, view.paddingTop + h, view.paddingRight, view.paddingBottom)
    }

    /** Dark status-bar icons when dark is true. */
    @JvmStatic
    @JvmOverloads
    fun darkMode(activity: Activity, dark: Boolean = true) {
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        // Only the light-status-bar bit changes; all other flags are kept.
        decor.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
