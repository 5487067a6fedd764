/*
 * Shows, updates or removes one ongoing call-status notification, always under NOTIFY_ID. Each
 * call rebuilds the manager, the channel on O and later, and a new builder. It stores all three in
 * public static fields that later callers can reach. The type picks the title, and any unknown
 * type cancels the notification instead.
 */
package com.xw.callshow.draroza.service

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import app.feature.common.core.call.TimeFormatter
import com.xw.callshow.draroza.R

object PlayFrontNotify {
    @JvmField
    var builder: NotificationCompat.Builder? = null
    @JvmField
    var notificationManager: NotificationManager? = null

    /**
     * type 1 incoming, 2 in call (with its seconds), 3 outgoing; 0 (or no type) ends the call and
     * removes the notification.
     */
    @JvmStatic
    fun showNotification(
        application: Application,
        type: Int? = 0,
        phone: String? = null,
        seconds: Int? = null
    ) {
        notificationManager =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists is allowed, so repeating this on every update
        // does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "Notifa",
                application.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager!!.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(application, "Notifa")
        } else
            builder = NotificationCompat.Builder(application)
        val title = when (type) {
            1 -> "来电"
            // For example, seconds = null is formatted as 0 by TimeFormatter.
            2 -> "通话中 " + TimeFormatter.formatTime(seconds ?: 0)
            3 -> "呼叫中"
            else -> {
                // This returns before the builder is used, so nothing is posted.
                notificationManager!!.cancel(NOTIFY_ID)
                return
            }
        }
        // Ongoing keeps the notification from being swiped away. Only-alert-once means repeated
        // updates under the same id, such as a running call timer, don't alert again.
        builder!!.setSmallIcon(R.mipmap.play_image).setContentTitle(title).setContentText(phone ?: "")
            .setOngoing(true).setOnlyAlertOnce(true)
        notificationManager!!.notify(NOTIFY_ID, builder!!.build())
    }

    const val NOTIFY_ID = 1001
}
