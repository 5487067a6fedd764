/*
 * Date helpers for the rc screens. They give the star sign and zodiac animal of a date, the days
 * until the next yearly recurrence of a month and day, minute-precision time shifts, calendar-day
 * differences and range checks. They also convert a solar date to lunar month and day names and
 * give today as numbers. getBirthDay counts through differentDays, which compares local calendar
 * dates rather than elapsed milliseconds. The lunar conversion uses android.icu ChineseCalendar,
 * which exists from API 24.
 */
package com.xw.callshow.draroza.ui.rc

import android.icu.util.ChineseCalendar
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

object RCDateUtils {
    /**
     * star takes index month-1 before that month's start day and index month from it on. The 13
     * entries let late December reach 摩羯座: month 12 day 25 is past 22 and gives signs[12], while
     * month 4 day 10 is before 20 and gives signs[3], 白羊座. chineseZodiac depends on the year
     * number alone, and floorMod keeps negative years in 0..11.
     */
    private val signs = arrayOf("摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
        "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座")
    /** The day of each month on which the next sign begins. */
    private val signStart = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)

    /** Western star sign of a month (1-12) and day, e.g. "白羊座". */
    fun star(month: Int, day: Int): String = signs[if (day < signStart[month - 1]) month - 1 else month]

    /** Chinese zodiac animal of a year, e.g. "龙" for 2024. */
    fun chineseZodiac(year: Int): String = "猴鸡狗猪鼠牛虎兔龙蛇马羊"[Math.floorMod(year, 12)].toString()

    /** Days from today to the next time of the month and day of "y-M-d" (0 = today). */
    fun getBirthDay(date: String): Int {
        // The year part is skipped but must be present. Fewer than three parts, or text that is
        // not a number, throws.
        val (_, month, day) = date.split("-").map { it.trim().toInt() }
        val today = Calendar.getInstance()
        var year = today.get(Calendar.YEAR)
        // Built from today's date alone, so the time of day is dropped. A date equal to today is
        // not before it and yields 0.
        val start = GregorianCalendar(year, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        // Example: on 2024-03-10, "1990-03-05" has already passed, so the count runs to
        // 2025-03-05, giving 360 days. GregorianCalendar is lenient, so 02-29 in a non-leap year
        // rolls to 03-01.
        if (GregorianCalendar(year, month - 1, day).before(start)) year++
        return differentDays(start.time, GregorianCalendar(year, month - 1, day).time)
    }

    /** "yyyy-MM-dd HH:mm" (unpadded values accepted) shifted by `second` seconds; now if it does not parse. */
    fun addTime(date: String?, second: Int): Date {
        val calendar = Calendar.getInstance()
        // If parsing fails, the calendar stays at now and the shift is skipped. "2024-05-01 08:00"
        // with -300 gives 07:55.
        try {
            calendar.time = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date)
            calendar.add(Calendar.SECOND, second)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return calendar.time
    }

    /** Whole calendar days from date1 to date2 (negative when date2 comes first). */
    fun differentDays(date1: Date, date2: Date): Int = (dayNumber(date2) - dayNumber(date1)).toInt()

    private fun dayNumber(date: Date): Long {
        val c = Calendar.getInstance().apply { time = date }
        // Copying the local date to UTC midnight and dividing by a day's milliseconds gives a day
        // number that 23- or 25-hour daylight-saving days cannot shift.
        val utc = GregorianCalendar(TimeZone.getTimeZone("UTC"))
        utc.clear()
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        return utc.timeInMillis / 86_400_000L
    }

    /** Whether nowTime lies within [startTime, endTime]. */
    fun isEffectiveDate(nowTime: Date, startTime: Date, endTime: Date): Boolean =
        !nowTime.before(startTime) && !nowTime.after(endTime)
}

object ZSLunarUtil {
    private val months = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    private val digits = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    /** The lunar month ("正月" ... "腊月", "闰二月") and day ("初一" ... "三十") of a solar date (month 1-12). */
    fun solarToLunar(year: Int, month: Int, day: Int): Array<String> {
        val lunar = ChineseCalendar()
        // Noon keeps the instant far from midnight, so a small zone difference cannot move it to
        // another date.
        lunar.timeInMillis = GregorianCalendar(year, month - 1, day, 12, 0).timeInMillis
        val leap = if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) "闰" else ""
        val d = lunar.get(ChineseCalendar.DAY_OF_MONTH)
        // Examples: 10 gives 初十, 15 gives 十五, 20 gives 二十, 23 gives 廿三.
        val dayName = when {
            d <= 10 -> "初" + digits[d - 1]
            d < 20 -> "十" + digits[d - 11]
            d == 20 -> "二十"
            d < 30 -> "廿" + digits[d - 21]
            else -> "三十"
        }
        // ChineseCalendar's MONTH is 0-based, so 0 is 正月. A leap month repeats its month number
        // with IS_LEAP_MONTH set.
        return arrayOf(leap + months[lunar.get(ChineseCalendar.MONTH)], dayName)
    }
}

object ZSCalendarUtil {
    /** Today as [year, month 1-12, day]. */
    fun getCurrentDate(): IntArray = Calendar.getInstance().let {
        // Calendar.MONTH is 0-based, hence the +1.
        intArrayOf(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH))
    }
}
