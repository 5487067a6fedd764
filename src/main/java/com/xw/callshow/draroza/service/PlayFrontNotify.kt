package com.xw.callshow.draroza.service

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.umeng.umzid.R

object PlayFrontNotify {
    @JvmField
    var builder: NotificationCompat.Builder? = null
    @JvmField
    var notificationManager: NotificationManager? = null

    @JvmStatic
    fun showNotification(
        application: Application,
        smallIcon: Int? = 0,
        largeIconURL: String? = null,
        whichStepPage: Int? = null
    ) {
        // Each call replaces the shared manager and builder.
        notificationManager =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist from API 26 on; creating channel "Notifa" again with the
        // same id does not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "Notifa",
                application.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager!!.createNotificationChannel(channel)
            // The builder is bound to that channel id.
            builder = NotificationCompat.Builder(application, "Notifa")
        } else
            builder = NotificationCompat.Builder(application)
    }
}
