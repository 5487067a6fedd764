/*
 * Robolectric tests for the memorial and schedule rules. They check lunar date conversion and day
 * counts until the next yearly occurrence. They confirm that inserting by an existing id replaces
 * the stored entry. They also check that a weekly schedule arms one alarm, read from the
 * AlarmManager shadow, and that a marked schedule arms none.
 */
package com.xw.callshow.draroza.ui.rc

import android.app.AlarmManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class RcRulesTest {
    @Test
    fun lunarConversionOnKnownDates() {
        // solarToLunar returns the month and day names in parts; joining them gives strings such
        // as 正月初一.
        fun lunar(y: Int, m: Int, d: Int) = ZSLunarUtil.solarToLunar(y, m, d).joinToString("")
        assertEquals("正月初一", lunar(2024, 2, 10))
        assertEquals("腊月三十", lunar(2024, 2, 9))
        assertEquals("正月二十", lunar(2024, 2, 29))
        // A date inside a leap month comes back with the 闰 prefix.
        assertEquals("闰二月初一", lunar(2023, 3, 22))
        assertEquals("三月初一", lunar(2023, 4, 20))
        assertEquals("八月十五", lunar(2023, 9, 29))
        assertEquals("冬月初十", lunar(2023, 12, 22))
        assertEquals("腊月初八", lunar(2024, 1, 18))
    }

    @Test
    fun daysToTheNextOccurrenceCountAcrossTheYearEnd() {
        val today = LocalDate.now()
        // Days until the next time this month and day comes round: 0 when it is today, and next
        // year's date once this year's has passed.
        fun next(m: Int, d: Int): Long {
            val thisYear = LocalDate.of(today.year, m, d)
            return ChronoUnit.DAYS.between(today, if (thisYear.isBefore(today)) thisYear.plusYears(1) else thisYear)
        }
        // Unpadded month and day are accepted, and the birth year plays no part.
        assertEquals(0, RCDateUtils.getBirthDay("1990-${today.monthValue}-${today.dayOfMonth}"))
        assertEquals(next(1, 1), RCDateUtils.getBirthDay("2001-1-1").toLong())
        assertEquals(next(12, 31), RCDateUtils.getBirthDay("2001-12-31").toLong())
        // Yesterday's date has passed, so it counts to the same day next year: 364 or 365 days
        // away.
        val yesterday = today.minusDays(1)
        assertEquals(ChronoUnit.DAYS.between(today, yesterday.plusYears(1)),
            RCDateUtils.getBirthDay("1980-${yesterday.monthValue}-${yesterday.dayOfMonth}").toLong())
        val d = RCDateUtils::differentDays
        // Both dates are at 23:00, so differentDays counts calendar days: 30th to the 1st across
        // the year end is 2, and the 15th to the next 15th is 31.
        val date = { y: Int, m: Int, dd: Int -> java.util.GregorianCalendar(y, m - 1, dd, 23, 0).time }
        assertEquals(2, d(date(2023, 12, 30), date(2024, 1, 1)))
        assertEquals(31, d(date(2024, 1, 15), date(2024, 2, 15)))
    }

    @Test
    fun insertIsAnUpsertById() {
        CommemorationDayUtils.insertCommemorationDay(CommemorationDay(id = 1, nickName = "a"))
        CommemorationDayUtils.insertCommemorationDay(CommemorationDay(id = 2, nickName = "b"))
        // Reinserting id 1 replaces its nickname and days in place, keeping it first.
        CommemorationDayUtils.insertCommemorationDay(CommemorationDay(id = 1, nickName = "a2", days = mutableListOf(0, 3)))
        assertEquals(listOf(1 to "a2", 2 to "b"), CommemorationDayUtils.getCommemorationDayList().map { it.id to it.nickName })
        assertEquals(listOf(0, 3), CommemorationDayUtils.commemorationDayList[0].days)
        // The entry to delete is matched by id alone; its other fields are left at their defaults.
        CommemorationDayUtils.deleteCommemorationDayList(CommemorationDay(id = 1))
        assertEquals(listOf(2), CommemorationDayUtils.getCommemorationDayList().map { it.id })

        ScheduleUtils.insertSchedule(Schedule(id = 4, content = "x"))
        ScheduleUtils.insertSchedule(Schedule(id = 4, content = "y"))
        val stored = ScheduleUtils.scheduleList.single()
        assertEquals("y", stored.content)
        // The stored schedule has a remind list even though none was given.
        assertNotNull(stored.remindList)
    }

    @Test
    fun weeklyScheduleArmsItsNextWeekdayAndAMarkedOneNothing() {
        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Starting 8 days back puts the first weekly occurrence in the past. bit is the begin
        // weekday's flag: Monday is 1 shl 0 and Sunday is 1 shl 6, so a Wednesday gives 4.
        val begin = LocalDate.now().minusDays(8)
        val bit = 1 shl (begin.dayOfWeek.value - 1)
        val schedule = Schedule(id = 9, content = "跑步", days = bit, repeatSetting = 2, beginYear = begin.year,
            beginMonth = begin.monthValue, beginDay = begin.dayOfMonth, beginHour = 7, beginMinute = 30,
            remindList = mutableListOf(RemindSettingBean(9, 2, 2)))
        Config.scheduleNextSchedule(schedule)
        // Weekly steps from the begin day at 5:30 to the first one after now. Begin plus 7 days is
        // yesterday, so this is begin plus 14, six days ahead.
        val expected = generateSequence(begin.atTime(5, 30)) { it.plusWeeks(1) }.first { it.isAfter(LocalDateTime.now()) }
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(expected.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtMs)
        assertEquals(begin.dayOfWeek, expected.dayOfWeek)
        schedule.iSign = true
        Config.scheduleNextSchedule(schedule)
        // Once marked, scheduling again leaves no alarm at all, so the earlier one is cancelled as
        // well as none being added.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
