/*
 * Turns a calendar date into a Chinese weekday label.
 */
package com.xw.callshow.draroza.util

import java.util.Calendar

object PlayDateUtils {
    private val WEEK = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /** The weekday of a date, month 1-based, as 周日..周六. */
    @JvmStatic
    fun getWeek(year: Int, month: Int, day: Int): String {
        val c = Calendar.getInstance()
        c.clear()
        c.set(year, month - 1, day)
        // clear() drops the current time first. DAY_OF_WEEK runs from 1 for Sunday to 7, so
        // subtracting 1 indexes WEEK starting at 周日.
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]
    }
}
