/*
 * Plain mutable records for the reminder feature: schedules, schedules grouped by date, birthdays,
 * commemoration days and schedule categories. RcStores keeps them as Gson JSON lists and matches
 * records by id. Where every constructor parameter has a default, Kotlin also gives the class a
 * no-arg constructor, which Gson can use. Fields missing from stored JSON then keep these
 * defaults.
 */
package com.xw.callshow.draroza.ui.rc

/**
 * One schedule. Months are 1-12, hours 0-23; all end fields 0 mean "no end". days holds the repeat
 * bitmask (Mon=1 ... Sun=64), or -1/-2 for a one-off.
 */
class Schedule(
    var id: Int = 0,
    var date: String = "",
    var timeInMinutes: Int = 0,
    var days: Int = 0,
    var content: String = "",
    var beginYear: Int = 0,
    var beginMonth: Int = 0,
    var beginDay: Int = 0,
    var beginHour: Int = 0,
    var beginMinute: Int = 0,
    var endYear: Int = 0,
    var endMonth: Int = 0,
    var enDay: Int = 0,
    var endHour: Int = 0,
    var endMinute: Int = 0,
    var remindList: MutableList<RemindSettingBean>? = ArrayList(),
    var repeatSetting: Int = 0,
    var categoryId: Int = -1,
    var categoryString: String = "",
    var remarksString: String = "",
    var iSign: Boolean = false
)

/** The schedules of one date, as the schedule list groups them. */
class TempSchedule(var date: String, var tempScheduleBeanList: ArrayList<Schedule>)

/** mYear/mMonth/mDay are the solar date; isLunar only picks how it is shown. days: reminders, days before. */
class Birthday(
    var id: Int = 0,
    var nickName: String = "",
    var mYear: Int = 0,
    var mMonth: Int = 0,
    var mDay: Int = 0,
    var isLunar: Boolean = false,
    var isGoneYear: Boolean = false,
    var days: MutableList<Int> = ArrayList(),
    var iShowed: Boolean = false,
    var isSelected: Boolean = false
)

/**
 * Same fields and meanings as Birthday. CommemorationDayDialog reports no hide-year value, so that
 * dialog never sets isGoneYear.
 */
class CommemorationDay(
    var id: Int = 0,
    var nickName: String = "",
    var mYear: Int = 0,
    var mMonth: Int = 0,
    var mDay: Int = 0,
    var isLunar: Boolean = false,
    var isGoneYear: Boolean = false,
    var days: MutableList<Int> = ArrayList(),
    var iShowed: Boolean = false,
    var isSelected: Boolean = false
)

/** A schedule category; imageString is its drawable. */
class CategorySettingBean(var id: Int, var imageString: Int, var data: String)
