/*
 * Tells whether this app is the device's default dialer by comparing the telecom service's default
 * dialer package with this app's own package name.
 */
package app.callshow.module.common.util

import android.content.Context
import android.os.Build
import android.telecom.TelecomManager

object DialerUtils {

    @JvmStatic
    fun isDefaultDialer(context: Context): Boolean {
        // TelecomManager.getDefaultDialerPackage exists from API 23 (M). Older devices, or a null
        // package, give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val manager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            if (manager.defaultDialerPackage != null) {
                // True only when the two package names match exactly, so another app being the
                // default gives false.
                return manager.defaultDialerPackage == context.packageName
            }
        }
        return false
    }
}
