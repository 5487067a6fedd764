/*
 * Gives a device identifier that stays the same across calls.
 */
package com.xw.callshow.draroza.util

import android.provider.Settings
import com.xw.callshow.draroza.app.PlayMyApplication
import java.util.UUID

object PlayDeviceUtils {
    /** ANDROID_ID when the device has one, else a UUID made once and kept. */
    @JvmStatic
    fun getUniqueDeviceId(): String {
        val id = Settings.Secure.getString(PlayMyApplication.getContext().contentResolver, Settings.Secure.ANDROID_ID)
        if (!id.isNullOrEmpty()) return id
        val kept = PlayMmkvUtil.getString("device_id")
        if (kept.isNotEmpty()) return kept
        // The UUID is saved before it is returned, so on a device without ANDROID_ID every later
        // call gives the same value until the app data is cleared.
        return UUID.randomUUID().toString().also { PlayMmkvUtil.set("device_id", it) }
    }
}
