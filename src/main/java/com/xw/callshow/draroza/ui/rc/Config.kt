/*
 * Keeps the rc id counters in MMKV, supplies blank records and the current time of day, and turns
 * birthdays, commemoration days and schedules into exact alarms. Each alarm is a broadcast
 * PendingIntent to RcReminderReceiver whose request code is a per-kind base plus the record id.
 * Re-arming a record therefore replaces its earlier alarm, and a null time cancels it. When a
 * schedule alarm fires, the receiver looks the schedule up and calls scheduleNextSchedule again,
 * so schedule reminders form a chain of single alarms. Birthday and commemoration alarms carry
 * scheduleId 0 and are not re-armed there.
 */
package com.xw.callshow.draroza.ui.rc

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.app.PlayMyApplication
import com.xw.callshow.draroza.util.PlayMmkvUtil
import java.util.Calendar

/** Ids handed out, new records, the time of day, and the reminder alarms of rc. */
object Config {
    /**
     * A stored value that is not a number counts as 0.
     */
    private fun id(key: String) = PlayMmkvUtil.getString(key).toIntOrNull() ?: 0

    /** Every save sets its record's id, an edit too, so a lower id never replaces the stored one. */
    private fun keepHighest(key: String, value: Int) = PlayMmkvUtil.set(key, maxOf(value, id(key)).toString())

    /** The highest id handed out to a schedule / a birthday / a commemoration day: a new record gets this + 1. */
    var scheduleId: Int
        get() = id("rc_schedule_id")
        set(value) = keepHighest("rc_schedule_id", value)
    var birthdayId: Int
        get() = id("rc_birthday_id")
        set(value) = keepHighest("rc_birthday_id", value)
    fun getCommemorationDayId(): Int = id("rc_commemoration_day_id")
    fun setCommemorationDayId(id: Int) = keepHighest("rc_commemoration_day_id", id)

    /** Minutes since midnight, now. */
    @get:JvmName("currentDayMinutesProp")
    val currentDayMinutes: Int
        get() = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
    fun getCurrentDayMinutes(): Int = currentDayMinutes

    fun createNewSchedule() = Schedule()
    fun createNewBirthday() = Birthday()
    fun createNewCommemorationDay() = CommemorationDay()

    /** Arms the reminder `day` days before the birthday, `second` seconds from now. */
    fun setupBirthdayClock(birthday: Birthday, day: Int, second: Int) = arm(
        200000 + birthday.id, "生日提醒",
        if (day == 0) "今天是${birthday.nickName}的生日" else "${birthday.nickName}的生日还有${day}天",
        System.currentTimeMillis() + second * 1000L
    )

    /**
     * Request codes are 100000 + id here, 200000 + id for birthdays and 300000 + id for schedules,
     * so alarms of different kinds stay apart while ids stay below 100000. second * 1000L is a
     * Long product, so long delays do not overflow Int.
     */
    fun setupCommemorationDayClock(day: CommemorationDay, before: Int, second: Int) = arm(
        100000 + day.id, "纪念日提醒",
        if (before == 0) "今天是纪念日：${day.nickName}" else "纪念日「${day.nickName}」还有${before}天",
        System.currentTimeMillis() + second * 1000L
    )

    /**
     * Arms the schedule's next reminder: its occurrences (one-off, or the weekdays of its days mask)
     * less each reminder's offset, the earliest still to come. A schedule marked (iSign) has none.
     */
    fun scheduleNextSchedule(schedule: Schedule) {
        // Only types 2..9 count. Type 9 multiplies data by the unit customType picks (60 for 2,
        // 1440 for 3, else 1), so data 2 with customType 2 gives 120 minutes; the other types use
        // data as minutes.
        val offsets = schedule.remindList.orEmpty().filter { it.type in 2..9 }.map {
            if (it.type == 9) it.data * when (it.customType) { 2 -> 60; 3 -> 1440; else -> 1 } else it.data
        }
        val now = System.currentTimeMillis()
        // clear() zeroes seconds and milliseconds. The stored month is 1-based and is shifted to
        // Calendar's 0-based month.
        val day = Calendar.getInstance().apply {
            clear()
            set(schedule.beginYear, schedule.beginMonth - 1, schedule.beginDay, schedule.beginHour, schedule.beginMinute)
        }
        // days <= 0 means a one-off at the begin time; otherwise days is a weekday mask.
        val occurrences = if (schedule.days <= 0) listOf(day.timeInMillis) else {
            // Moves forward a day at a time so the scan starts no earlier than a day before now; a
            // begin date in the future is left as it is.
            while (day.timeInMillis < now - DAY_MS) day.add(Calendar.DAY_OF_MONTH, 1)
            (0..8 + (offsets.maxOrNull() ?: 0) / 1440).mapNotNull {
                // Calendar's Sunday 1 gives (1+5)%7 = 6 and Monday 2 gives 0, so the mask
                // 0b0000101 means Monday and Wednesday.
                val weekBit = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 // Monday 0 ... Sunday 6
                val at = day.timeInMillis.takeIf { schedule.days shr weekBit and 1 == 1 }
                day.add(Calendar.DAY_OF_MONTH, 1)
                at
            }
        }
        // Example: Mondays at 09:00 with one 60-minute reminder and now Monday 08:30. Today's
        // 08:00 has passed, so next is the following Monday at 08:00. With no reminders, no
        // candidates exist and next is null.
        val next = occurrences.flatMap { at -> offsets.map { at - it * 60_000L } }.filter { it > now }.minOrNull()
        // A null time cancels the alarm, so a marked schedule, or one with nothing left to come,
        // loses its pending reminder.
        arm(300000 + schedule.id, "日程提醒", schedule.content, if (schedule.iSign) null else next, schedule.id)
    }

    private const val DAY_MS = 24 * 60 * 60 * 1000L

    /** Sets (or, with no time, cancels) the alarm `code`; RcReminderReceiver posts its text. */
    private fun arm(code: Int, title: String, text: String, at: Long?, scheduleId: Int = 0) {
        val ctx = PlayMyApplication.getContext()
        val intent = Intent(ctx, RcReminderReceiver::class.java).putExtra("code", code)
            .putExtra("title", title).putExtra("text", text).putExtra("scheduleId", scheduleId)
        // PendingIntents match by request code and target, not by extras, so the same code has its
        // extras replaced under FLAG_UPDATE_CURRENT and is found again by cancel. FLAG_IMMUTABLE
        // is required from Android 12.
        val pending = PendingIntent.getBroadcast(ctx, code, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarms = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // setExactAndAllowWhileIdle fires at the given time even while the device is idle in Doze.
        if (at == null) alarms.cancel(pending)
        else AlarmManagerCompat.setExactAndAllowWhileIdle(alarms, AlarmManager.RTC_WAKEUP, at, pending)
    }
}

/** Posts the reminder's notification; a schedule then arms its next reminder. */
class RcReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android 8; creating one that already exists keeps
        // the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel("rc_remind", "提醒", NotificationManager.IMPORTANCE_HIGH))
        }
        val notification = NotificationCompat.Builder(context, "rc_remind").setSmallIcon(R.mipmap.play_image)
            .setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("text"))
            .setAutoCancel(true).build()
        // Using code as the notification id lets a later reminder for the same record replace the
        // earlier one.
        manager.notify(intent.getIntExtra("code", 0), notification)
        val scheduleId = intent.getIntExtra("scheduleId", 0)
        // Only schedule alarms carry a positive scheduleId. A schedule no longer in the list is
        // not found, and its chain ends here.
        if (scheduleId > 0) ScheduleUtils.getScheduleList().firstOrNull { it.id == scheduleId }?.let { Config.scheduleNextSchedule(it) }
    }
}
