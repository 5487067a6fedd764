/*
 * Reads the app's versionName from the package manager; a failure or a missing name gives "".
 */
package com.xw.callshow.draroza.util

import com.xw.callshow.draroza.app.PlayMyApplication

object PlayAppUtils {
    @JvmStatic
    fun getAppVersionName(): String = try {
        val ctx = PlayMyApplication.getContext()
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
