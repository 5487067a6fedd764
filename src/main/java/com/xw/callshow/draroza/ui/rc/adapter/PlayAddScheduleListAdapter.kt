/*
 * Lists the reminders of a schedule, turning each RemindSettingBean into a label and the moment it
 * fires. setBeginDate stores the event start; until it is called every field is 0. For each row,
 * convert chooses an offset from the bean's type and builds a "year-month-day hour:minute" string
 * from the start. addTime parses that string and shifts it by the offset in seconds. The shared
 * calendar then reads the shifted fields back for display.
 */
package com.xw.callshow.draroza.ui.rc.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.rc.RemindSettingBean

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class PlayAddScheduleListAdapter :
    BaseQuickAdapter<RemindSettingBean, BaseViewHolder>(R.layout.item_rc_add_shedule_list) {
    /**
     * The begin fields are interpolated unpadded into the string that addTime parses with pattern
     * "MM", so beginMonth must be 1-based (1..12).
     */
    var beginYear = 0
    var beginMonth = 0
    var beginDay = 0
    var beginHour = 0
    var beginMinute = 0
    /**
     * The pattern "00" pads minutes to two digits, so 7 becomes "07". Month, day and hour are
     * shown without padding.
     */
    var decimalFormat = DecimalFormat("00")
    /**
     * One calendar is shared by all rows. Each convert overwrites its time before reading it, so
     * its value is only meaningful within a single bind.
     */
    var calendar: Calendar = Calendar.getInstance()

    /**
     * Parses "yyyy-MM-dd HH:mm" and adds updatetime seconds, where a negative value moves earlier.
     * Single-digit fields such as "3" still parse. On ParseException the add step is skipped, so
     * the current time is returned unchanged.
     */
    fun addTime(date: String?, updatetime: Int): Date {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val calendar : Calendar = Calendar.getInstance()
        try {
            calendar.setTime(sdf.parse(date))
            calendar.add(Calendar.SECOND, updatetime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return calendar.getTime()
    }

    /**
     * This only stores values and does not refresh rows. Rows already bound keep their old text
     * until the list is notified.
     */
    fun setBeginDate(
        beginYear: Int,
        beginMonth: Int,
        beginDay: Int,
        beginHour: Int,
        beginMinute: Int,
    ) {
        this.beginYear = beginYear
        this.beginMonth = beginMonth
        this.beginDay = beginDay
        this.beginHour = beginHour
        this.beginMinute = beginMinute
    }

    /**
     * Type 2 is the start itself, types 3..8 are fixed lead times, and type 9 is custom. Any other
     * type sets no text, so a recycled row keeps whatever it showed before.
     */
    override fun convert(helper: BaseViewHolder, data: RemindSettingBean) {
        when (data.type) {
            // The start is formatted directly with no parse. For example, hour 9 and minute 5 show
            // as "9:05".
            2 -> {
                helper.setText(R.id.item_rc_add_schedule_text1, "正点提醒:")
                helper.setText(
                    R.id.item_rc_add_schedule_text2,
                    "${beginYear}-${beginMonth}-${beginDay}  $beginHour:${decimalFormat.format(
                        beginMinute
                    )}"
                )
            }

            3 -> {
                helper.setText(R.id.item_rc_add_schedule_text1, "5分钟前提醒:")
                // 5 minutes is -300 seconds. A start of 0:03 therefore yields 23:58 on the
                // previous day, and the calendar carries the day, month and year back.
                val date = addTime(
                    "${beginYear}-${beginMonth}-${beginDay}" + "  ${beginHour}:${beginMinute}",
                    -(5 * 60)
                )
                // Calendar.MONTH is 0-based, hence the +1 below to show the same 1-based month
                // used in the input string.
                calendar!!.time = date
                helper.setText(
                    R.id.item_rc_add_schedule_text2,
                    "${calendar!!.get(Calendar.YEAR)}-${(calendar!!.get(Calendar.MONTH) + 1)}-${(calendar!!.get(
                        Calendar.DAY_OF_MONTH
                    ))}" +
                            "  ${calendar!!.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar!!.get(Calendar.MINUTE))}"
                )
            }

            4 -> {
                helper.setText(R.id.item_rc_add_schedule_text1, "10分钟前提醒:")
                // 10 minutes is -600 seconds.
                val date = addTime(
                    "${beginYear}-${beginMonth}-${beginDay}" + " ${beginHour}:${beginMinute}",
                    -(10 * 60)
                )
                calendar!!.time = date
                helper.setText(
                    R.id.item_rc_add_schedule_text2,
                    "${calendar!!.get(Calendar.YEAR)}-${(calendar!!.get(Calendar.MONTH) + 1)}-${(calendar!!.get(
                        Calendar.DAY_OF_MONTH
                    ))}" +
                            "  ${calendar!!.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar!!.get(Calendar.MINUTE))}"
                )
            }

            5 -> {
                helper.setText(R.id.item_rc_add_schedule_text1, "30分钟前提醒:")
                // 30 minutes is -1800 seconds.
                val date = addTime(
                    "${beginYear}-${beginMonth}-${beginDay}" + " ${beginHour}:${beginMinute}",
                    -(30 * 60)
                )
                calendar!!.time = date
                helper.setText(
                    R.id.item_rc_add_schedule_text2,
                    "${calendar!!.get(Calendar.YEAR)}-${(calendar!!.get(Calendar.MONTH) + 1)}-${(calendar!!.get(
                        Calendar.DAY_OF_MONTH
                    ))}" +
                            "  ${calendar!!.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar!!.get(Calendar.MINUTE))}"
                )
            }

            6 -> {
                helper.setText(R.id.item_rc_add_schedule_text1, "1小时前提醒:")
                // One hour is -3600 seconds.
                val date = addTime(
                    "${beginYear}-${beginMonth}-${beginDay}" + " ${beginHour}:${beginMinute}",
                    -(60 * 60)
                )
                calendar!!.time = date
                helper.setText(
                    R.id.item_rc_add_schedule_text2,
                    "${calendar!!.get(Calendar.YEAR)}-${(calendar!!.get(Calendar.MONTH) + 1)}-${(calendar!!.get(
                        Calendar.DAY_OF_MONTH
                    ))}" +
                            "  ${calendar!!.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar!!.get(Calendar.MINUTE))}"
                )
            }

            7 -> {
                helper.setText(R.id.item_rc_add_schedule_text1, "1天前提醒:")
                // One day is -86400 seconds, which moves the date back while keeping the same hour
                // and minute.
                val date = addTime(
                    "${beginYear}-${beginMonth}-${beginDay}" + " ${beginHour}:${beginMinute}",
                    -(24 * 60 * 60)
                )
                calendar!!.time = date
                helper.setText(
                    R.id.item_rc_add_schedule_text2,
                    "${calendar!!.get(Calendar.YEAR)}-${(calendar!!.get(Calendar.MONTH) + 1)}-${(calendar!!.get(
                        Calendar.DAY_OF_MONTH
                    ))}" +
                            "  ${calendar!!.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar!!.get(Calendar.MINUTE))}"
                )
            }

            8 -> {
                helper.setText(R.id.item_rc_add_schedule_text1, "3天前提醒:")
                // Three days are 72 hours, or -259200 seconds.
                val date = addTime(
                    "${beginYear}-${beginMonth}-${beginDay}" + " ${beginHour}:${beginMinute}",
                    -(72 * 60 * 60)
                )
                calendar!!.time = date
                helper.setText(
                    R.id.item_rc_add_schedule_text2,
                    "${calendar!!.get(Calendar.YEAR)}-${(calendar!!.get(Calendar.MONTH) + 1)}-${(calendar!!.get(
                        Calendar.DAY_OF_MONTH
                    ))}" +
                            "  ${calendar!!.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar!!.get(Calendar.MINUTE))}"
                )
            }

            9 -> {
                // countMinute stays 0 for any customType other than 1..3. In that case the shown
                // time equals the start and the first text is left unset.
                var countMinute = 0
                // customType: 1 = minutes, 2 = hours, 3 = days
                when (data.customType) {
                    1 -> {
                        helper.setText(
                            R.id.item_rc_add_schedule_text1,
                            "${data.data}分钟前提醒"
                        )
                        countMinute = data.data
                    }
                    2 -> {
                        helper.setText(
                            R.id.item_rc_add_schedule_text1,
                            "${data.data}小时前提醒"
                        )
                        // The count is in hours, so it is multiplied by 60. For example, 2 becomes
                        // 120 minutes.
                        countMinute = data.data * 60
                    }
                    3 -> {
                        helper.setText(
                            R.id.item_rc_add_schedule_text1,
                            "${data.data}天前提醒"
                        )
                        // The count is in days, so it is multiplied by 1440. For example, 3
                        // becomes 4320 minutes.
                        countMinute = data.data * 60 * 24
                    }
                }
                // Minutes are converted to negative seconds for addTime. For example, 4320 minutes
                // becomes -259200 seconds, the same as type 8.
                val date = addTime(
                    "${beginYear}-${beginMonth}-${beginDay}" + " ${beginHour}:${beginMinute}",
                    -(countMinute * 60)
                )
                calendar!!.time = date
                helper.setText(
                    R.id.item_rc_add_schedule_text2,
                    "${calendar!!.get(Calendar.YEAR)}-${(calendar!!.get(Calendar.MONTH) + 1)}-${(calendar!!.get(
                        Calendar.DAY_OF_MONTH
                    ))}" +
                            "  ${calendar!!.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar!!.get(Calendar.MINUTE))}"
                )
            }
        }

    }
}
