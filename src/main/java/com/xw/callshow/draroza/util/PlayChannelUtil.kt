/*
 * Reads the distribution channel from the application's manifest meta-data.
 */
package com.xw.callshow.draroza.util

import android.content.Context
import android.content.pm.PackageManager

object PlayChannelUtil {
    /** The channel named by the manifest's UMENG_CHANNEL meta-data, "" when absent. */
    @JvmStatic
    fun getChannel(context: Context): String = try {
        // A null metaData bundle, a missing key or any package manager failure all give "".
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: ""
    } catch (e: Exception) {
        ""
    }
}
