/*
 * Shows the details of one Schedule and lets the user edit it, delete it or flip its iSign flag.
 * actionStart puts the schedule in a companion field, and initData reads it from there. initData
 * copies the start and end fields into dealData, which fills the activity's fields.
 * initScheduleRemind and initRepeatState then turn those fields into display text. The tap
 * handlers in initView write iSign back through ScheduleUtils.updateSchedule. For a repeating
 * schedule (isRepeat) they first go through ScheduleRepeatDialog.
 */
package com.xw.callshow.draroza.ui.rc.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.ui.rc.RemindSettingBean
import com.xw.callshow.draroza.ui.rc.Schedule
import com.xw.callshow.draroza.ui.rc.ScheduleUtils
import com.xw.callshow.draroza.ui.rc.ZSLunarUtil
import com.xw.callshow.draroza.ui.rc.dialog.ScheduleDeleteDialog
import com.xw.callshow.draroza.ui.rc.dialog.ScheduleRepeatDialog
import com.xw.callshow.draroza.util.PlayDateUtils
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class  PlayScheduleDetailsActivity : BasePlayActivity() {
    companion object {
        /**
         * The Intent carries no extras, so this shared field is the only way the schedule reaches
         * the screen; it must be set before initData reads it, or lateinit access throws.
         */
        lateinit var schedule: Schedule

        /**
         * Stores the schedule in the companion field before starting the activity, so a later call
         * replaces the schedule any open instance would read.
         */
        fun actionStart(activity: Context, schedule: Schedule) {
            this.schedule = schedule
            val intent = Intent(activity, PlayScheduleDetailsActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Pads only minutes to two digits, so hour 9 with minute 5 shows as "9:05"; hours and dates
     * are not padded.
     */
    var decimalFormat = DecimalFormat("00")
    /**
     * Shared scratch calendar: each reminder branch overwrites its time before reading fields back
     * out, so no value carries over between calls.
     */
    var calendar = Calendar.getInstance()
    override fun setLayoutId(): Int {
        return R.layout.play_activity_schedule_details
    }

    override fun initView(savedInstanceState: Bundle?) {
        val topView = findViewById<RelativeLayout>(R.id.schedule_details_rl_top)
        PlayStatusBarUtil.setPaddingSmart(
            this,
            topView
        )

        PlayStatusBarUtil.darkMode(
            this,
            true
        )
        val title = findViewById<TextView>(R.id.schedule_details_tv_title)
        title.setText("日程详情")
        val rightTitle = findViewById<TextView>(R.id.schedule_details_tv_right_title)
        rightTitle.setText(" 编辑 ")
        findViewById<TextView>(R.id.schedule_details_tv_right_title).setTextColor(
            resources.getColor(
                R.color.selecte_text_color_bab,
                null
            )
        )
        findViewById<ImageView>(R.id.schedule_details_iv_back).setOnClickListener {
            finish()
        }
        // Edit opens PlayAddActivity with 0 and the current schedule, then finish() removes this
        // details screen from the back stack instead of leaving it behind the editor.
        PlayRxUtils.doubleClick(rightTitle,
            object : PlayRxUtils.OnEvent {
                override fun onEventClick() {
                    PlayAddActivity.actionStartSchedule(
                        this@PlayScheduleDetailsActivity,
                        0,
                        schedule
                    )
                    finish()
                }
            })
        val scheduleDelete = findViewById<TextView>(R.id.schedule_details_delete)
        PlayRxUtils.doubleClick(scheduleDelete, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                initScheduleDeleteDialog()
            }
        })
        // For a non-repeating schedule the switch and iSign flip at once and are saved. The view
        // is set to !iSign before iSign itself is negated, so both end equal: iSign false gives a
        // selected switch and iSign true. A repeating schedule passes the current switch state to
        // ScheduleRepeatDialog instead.
        val tipSwitch = findViewById<ImageView>(R.id.schedule_details_tip_switch)
        PlayRxUtils.doubleClick(tipSwitch, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                if (isRepeat) {
                    initScheduleRepeatDialog(findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected)
                } else {
                    findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected =
                        !schedule!!.iSign
                    schedule!!.iSign = !schedule!!.iSign
                    ScheduleUtils.updateSchedule(schedule)
                }
            }

        })
        // The label runs the same logic as the switch icon, so a change to one handler has to be
        // copied to the other for both taps to behave the same.
        val tipSwitchTitle = findViewById<TextView>(R.id.schedule_details_switch_tip)
        PlayRxUtils.doubleClick(tipSwitchTitle, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                if (isRepeat) {
                    initScheduleRepeatDialog(findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected)
                } else {
                    findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected =
                        !schedule!!.iSign
                    schedule!!.iSign = !schedule!!.iSign
                    ScheduleUtils.updateSchedule(schedule)
                }
            }

        })

    }

    private var scheduleRepeatDialog: ScheduleRepeatDialog? = null
    private var scheduleDeleteDialog: ScheduleDeleteDialog? = null
    /**
     * Start and end parts copied from the schedule by dealData; the start month is read as 1-based
     * when parsed as "MM" in addTime, and mEndYear of 0 means no end is set.
     */
    private var mBeginYear = 0
    private var mBeginMonth = 0
    private var mBeginDay = 0
    private var mBeginHour = 0
    private var mBeginMinute = 0
    private var mEndYear = 0
    private var mEndMonth = 0
    private var mEnDay = 0
    private var mEndHour = 0
    private var mEndMinute = 0
    /**
     * Holds the schedule's reminder list after dealData; only its first entry is ever shown.
     */
    private var remindList: List<RemindSettingBean>? = ArrayList<RemindSettingBean>()
    private var repeatState = 0

    /**
     * Stays -1 until dealData copies the schedule's categoryId.
     */
    private var categoryState = -1

    private var remarkString: String = ""
    /**
     * Set in initData from repeatSetting > 0; chooses the delete dialog mode and whether switch
     * taps go through the repeat dialog.
     */
    private var isRepeat = false

    /**
     * Builds the time text: the start is year-month-day, a weekday from PlayDateUtils.getWeek,
     * then the hour and padded minute, followed by the start marker. For example, hour 14 and
     * minute 0 give "14:00". The end line is added below it on a new line.
     */
    @SuppressLint("SetTextI18n")
    private fun dealData(
        beginYear: Int,
        beginMonth: Int,
        beginDay: Int,
        beginHour: Int,
        beginMinute: Int,
        endYear: Int,
        endMonth: Int,
        enDay: Int,
        endHour: Int,
        endMinute: Int
    ) {
        mBeginYear = beginYear
        mBeginMonth = beginMonth
        mBeginDay = beginDay
        mBeginHour = beginHour
        mBeginMinute = beginMinute
        mEndYear = endYear
        mEndMonth = endMonth
        mEnDay = enDay
        mEndHour = endHour
        mEndMinute = endMinute
        // remindList, repeatState, categoryState and remarkString come from the companion
        // schedule, not from the parameters.
        remindList = schedule!!.remindList
        repeatState = schedule!!.repeatSetting
        categoryState = schedule!!.categoryId
        remarkString = schedule!!.remarksString
        var time =
            "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${PlayDateUtils.getWeek(
                mBeginYear,
                mBeginMonth,
                mBeginDay
            )}  ${mBeginHour}:${decimalFormat.format(mBeginMinute)}开始"
        // The end line is added when an end is set (endYear 0 means none).
        if (mEndYear > 0) {
            var endTime = "${mEndYear}-${mEndMonth}-${mEnDay} ${PlayDateUtils.getWeek(
                mEndYear,
                mEndMonth,
                mEnDay
            )}  ${mEndHour}:${decimalFormat.format(mEndMinute)}结束"
            findViewById<TextView>(R.id.schedule_details_time).setText(time + "\n" + endTime)
        } else {
            findViewById<TextView>(R.id.schedule_details_time).setText(time)
        }
        // These two calls read the fields assigned above, so they must stay after the assignments.
        initScheduleRemind()
        initRepeatState(repeatState)
        // The category row is hidden when categoryString is null or empty, and shown with that
        // text otherwise.
        if (TextUtils.isEmpty(schedule!!.categoryString)) {
            findViewById<TextView>(R.id.schedule_details_category_tip).setVisibility(View.GONE)
        } else {
            findViewById<TextView>(R.id.schedule_details_category_tip).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.schedule_details_category_tip).setText(schedule!!.categoryString)
        }

    }

    /**
     * Maps repeatSetting to text: 0 none, 1 daily, 2 weekly on the start weekday, 3 monthly on the
     * start day, 4 yearly on the start month and day. 5 and 6 use the lunar date of the start. Any
     * other value leaves the text unchanged.
     */
    private fun initRepeatState(repeatState: Int) {
        when (repeatState) {
            0 -> findViewById<TextView>(R.id.schedule_details_repeat_tip).setText("不重复")
            1 -> findViewById<TextView>(R.id.schedule_details_repeat_tip).setText("每天")
            2 -> findViewById<TextView>(R.id.schedule_details_repeat_tip).setText(
                "每" + PlayDateUtils.getWeek(
                    mBeginYear,
                    mBeginMonth,
                    mBeginDay
                )
            )
            3 -> findViewById<TextView>(R.id.schedule_details_repeat_tip).setText("每月" + mBeginDay + "日")
            4 -> findViewById<TextView>(R.id.schedule_details_repeat_tip).setText("每年" + mBeginMonth + "月" + mBeginDay + "日")
            5 -> {
                // Only index 1 of the solarToLunar result is shown here, followed by the day
                // suffix.
                val chinese = ZSLunarUtil.solarToLunar(
                    mBeginYear,
                    mBeginMonth, mBeginDay
                )
                findViewById<TextView>(R.id.schedule_details_repeat_tip).setText("农历每月" + chinese[1] + "号")
            }
            6 -> {
                // Index 0 followed by index 1 of the solarToLunar result forms the yearly lunar
                // text.
                val chinese = ZSLunarUtil.solarToLunar(
                    mBeginYear,
                    mBeginMonth, mBeginDay
                )
                findViewById<TextView>(R.id.schedule_details_repeat_tip).setText("农历每年" + chinese[0] + chinese[1] + "号")
            }
        }
    }

    private fun initScheduleDeleteDialog() {
        // A new dialog is built on each tap with isRepeat; only its sure callback acts, deleting
        // through ScheduleUtils.deleteScheduleList and closing this screen.
        scheduleDeleteDialog = ScheduleDeleteDialog(this, isRepeat)
        scheduleDeleteDialog!!.setOnSelectButtonListener(object :
            ScheduleDeleteDialog.OnSelectButtonListener {
            override fun sure() {
                ScheduleUtils.deleteScheduleList(schedule)
                finish()
            }
        })
        if (scheduleDeleteDialog != null) {
            scheduleDeleteDialog!!.show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initScheduleRemind() {
        var date: Date? = null
        var time = 0
        if (remindList!!.size <= 0) {
            findViewById<TextView>(R.id.schedule_details_remind_tip).setText("提醒")
            findViewById<TextView>(R.id.schedule_details_remind_time).setText("不提醒")
        } else if (remindList!!.size >= 1) {
            when (remindList!![0].type) {
                1 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).setText("提醒")
                    findViewById<TextView>(R.id.schedule_details_remind_time).setText("不提醒")
                }
                2 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).setText("正点提醒")
                    findViewById<TextView>(R.id.schedule_details_remind_time).setText(
                        "${mBeginYear}-${mBeginMonth}-${mBeginDay}  ${mBeginHour}:${decimalFormat.format(
                            mBeginMinute
                        )}"
                    )
                }
                3 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).setText("5分钟前提醒")
                    date = addTime(
                        "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                        -5 * 60
                    )
                    // Calendar.MONTH is 0-based, hence the +1 when the reminder date is printed
                    // back.
                    calendar.time = date
                    findViewById<TextView>(R.id.schedule_details_remind_time).setText(
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DATE
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(
                            calendar.get(Calendar.MINUTE)
                        )}"
                    )
                }
                4 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).setText("10分钟前提醒")
                    date = addTime(
                        "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                        -10 * 60
                    )
                    calendar.time = date
                    findViewById<TextView>(R.id.schedule_details_remind_time).setText(
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DATE
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(
                            calendar.get(Calendar.MINUTE)
                        )}"
                    )
                }
                5 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).setText("30分钟前提醒")
                    date = addTime(
                        "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                        -30 * 60
                    )
                    calendar.time = date
                    findViewById<TextView>(R.id.schedule_details_remind_time).setText(
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DATE
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(
                            calendar.get(Calendar.MINUTE)
                        )}"
                    )
                }
                6 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).setText("1小时前提醒")
                    date = addTime(
                        "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                        -60 * 60
                    )
                    calendar.time = date
                    findViewById<TextView>(R.id.schedule_details_remind_time).setText(
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DATE
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(
                            calendar.get(Calendar.MINUTE)
                        )}"
                    )
                }
                7 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).setText("1天前提醒")
                    // One day is -86400 seconds; Calendar.add rolls over month and year, so a
                    // start on day 1 at 8:30 reminds on the last day of the previous month at
                    // 8:30.
                    date = addTime(
                        "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                        -1 * 60 * 60 * 24
                    )
                    calendar.time = date
                    findViewById<TextView>(R.id.schedule_details_remind_time).setText(
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DATE
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(
                            calendar.get(Calendar.MINUTE)
                        )}"
                    )
                }
                8 -> {
                    findViewById<TextView>(R.id.schedule_details_remind_tip).setText("3天前提醒")
                    date = addTime(
                        "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                        -3 * 60 * 60 * 24
                    )
                    calendar.time = date
                    findViewById<TextView>(R.id.schedule_details_remind_time).setText(
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DATE
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(
                            calendar.get(Calendar.MINUTE)
                        )}"
                    )
                }
                9 -> {
                    // Converts the custom value to minutes: customType 1 takes data as minutes, 2
                    // as hours (×60) and 3 as days (×24×60). For example, customType 2 with data 3
                    // gives 180 minutes, then -10800 seconds, so a 9:05 start reminds at 6:05.
                    time = when (remindList!![0].customType) {
                        1 -> {
                            findViewById<TextView>(R.id.schedule_details_remind_tip).setText(remindList!![0].data.toString() + "分钟前提醒")
                            remindList!![0].data
                        }
                        2 -> {
                            findViewById<TextView>(R.id.schedule_details_remind_tip).setText(remindList!![0].data.toString() + "小时前提醒")
                            remindList!![0].data * 60
                        }
                        3 -> {
                            findViewById<TextView>(R.id.schedule_details_remind_tip).setText(remindList!![0].data.toString() + "天前提醒")
                            remindList!![0].data * 24 * 60
                        }
                        else -> 0
                    }
                    date = addTime(
                        "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                        -1 * time * 60
                    )
                    calendar.time = date
                    findViewById<TextView>(R.id.schedule_details_remind_time).setText(
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DATE
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(
                            calendar.get(Calendar.MINUTE)
                        )}"
                    )
                }
            }
        }
    }

    /**
     * The dialog gets the switch's current state. sure stores the inverse, so a selected switch
     * becomes unselected and iSign false. cancel stores the same state again. Both paths persist
     * through updateSchedule.
     */
    private fun initScheduleRepeatDialog(selected: Boolean) {
        scheduleRepeatDialog = ScheduleRepeatDialog(this, selected)
        scheduleRepeatDialog!!.setOnSelectButtonListener(object :
            ScheduleRepeatDialog.OnSelectButtonListener {
            override fun sure(selected: Boolean) {
                findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected =
                    !selected
                schedule!!.iSign = !selected
                ScheduleUtils.updateSchedule(schedule)
            }

            override fun cancel(selected: Boolean) {
                findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = selected
                schedule!!.iSign = selected;
                ScheduleUtils.updateSchedule(schedule)
            }
        })
        if (scheduleRepeatDialog != null) {
            scheduleRepeatDialog!!.show()
        }

    }


    /**
     * Parses "yyyy-MM-dd HH:mm" and shifts it by second, which may be negative. Single-digit
     * fields such as "2024-3-7 9:5" still parse because these numeric fields are not adjacent. If
     * parsing fails, the trace is printed and the current time is returned unshifted.
     */
    fun addTime(date: String?, second: Int): Date? {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val calendar = Calendar.getInstance()
        try {
            calendar.time = df.parse(date)
            calendar.add(Calendar.SECOND, second)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return calendar.time
    }

    override fun initData() {
        findViewById<TextView>(R.id.schedule_details_name).setText(schedule!!.content)
        // isRepeat has to be set here, before the tap handlers or the delete dialog read it.
        isRepeat = schedule!!.repeatSetting > 0
        dealData(
            schedule!!.beginYear,
            schedule!!.beginMonth,
            schedule!!.beginDay,
            schedule!!.beginHour,
            schedule!!.beginMinute,
            schedule!!.endYear,
            schedule!!.endMonth,
            schedule!!.enDay,
            schedule!!.endHour,
            schedule!!.endMinute
        )
        // The switch is set after dealData, so it starts out matching the stored iSign.
        findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected =
            schedule!!.iSign
    }
}
