/*
 * Date-picking dialogs that take and return months as 1-12 and shift them to the pickers' 0-11
 * inside. RcDateDialog shows a DatePicker with the lunar form of the picked day and two check
 * boxes. Its subclasses turn the abstract onDate into calls on their own listeners, for
 * commemoration days and for birthdays. BeginEndSettingDateDialog picks a date and a 24-hour time
 * for a schedule's begin or end and checks it against the other bound. Listeners are read at click
 * time; with none set, confirm just closes.
 */
package com.xw.callshow.draroza.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.rc.ZSLunarUtil
import com.xw.callshow.draroza.util.PlayToastUtils

/** A solar date picker with a lunar display switch (and a hide-year switch); hands back the solar date. */
abstract class RcDateDialog(
    activity: Activity, private val isLunar: Boolean, private val isGoneYear: Boolean?,
    private val year: Int, private val month: Int, private val day: Int
) : Dialog(activity, R.style.NiceDialog) {
    /**
     * Called on confirm, before dismiss, with month 1-12. isGoneYear is false when the hide-year
     * box is hidden.
     */
    abstract fun onDate(isLunar: Boolean, isGoneYear: Boolean, year: Int, month: Int, day: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rc_date)
        // 90% of the screen width, with the height fitting the content. It is set after
        // setContentView.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        val lunarText = findViewById<TextView>(R.id.tv_lunar)
        val picker = findViewById<DatePicker>(R.id.dp_date)
        // Receives the picker's 0-based month and adds 1 for ZSLunarUtil. Only the first two
        // elements of its result are shown.
        val showLunar = { y: Int, m: Int, d: Int ->
            lunarText.text = ZSLunarUtil.solarToLunar(y, m + 1, d).let { "农历：" + it[0] + it[1] }
        }
        // init sets the start date, so month 5 becomes picker month 4. It also registers the
        // listener that refreshes the lunar text on every change.
        picker.init(year, month - 1, day) { _, y, m, d -> showLunar(y, m, d) }
        // Fills the lunar text once for the start date, so it shows before the user changes
        // anything.
        showLunar(year, month - 1, day)
        val lunar = findViewById<CheckBox>(R.id.cb_lunar)
        lunar.isChecked = isLunar
        val goneYear = findViewById<CheckBox>(R.id.cb_gone_year)
        // A null isGoneYear, as CommemorationDayDialog passes, hides the box. Its unchecked state
        // then sends false to onDate.
        goneYear.visibility = if (isGoneYear == null) View.GONE else View.VISIBLE
        goneYear.isChecked = isGoneYear == true
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // picker.month is 0-11, so adding 1 gives back 1-12.
            onDate(lunar.isChecked, goneYear.isChecked, picker.year, picker.month + 1, picker.dayOfMonth)
            dismiss()
        }
    }
}

/**
 * Passes null for isGoneYear to hide that box, and its toDate has no isGoneYear argument.
 */
class CommemorationDayDialog(activity: Activity, isLunar: Boolean, year: Int, month: Int, day: Int) :
    RcDateDialog(activity, isLunar, null, year, month, day) {
    private var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun toDate(isLunar: Boolean, mYear: Int, mMonth: Int, mDay: Int)
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    override fun onDate(isLunar: Boolean, isGoneYear: Boolean, year: Int, month: Int, day: Int) {
        listener?.toDate(isLunar, year, month, day)
    }
}

class BirthdaySettingDialog(activity: Activity, isLunar: Boolean, isGoneYear: Boolean, year: Int, month: Int, day: Int) :
    RcDateDialog(activity, isLunar, isGoneYear, year, month, day) {
    private var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun toDate(isLunar: Boolean, isGoneYear: Boolean, year: Int, month: Int, day: Int)
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    override fun onDate(isLunar: Boolean, isGoneYear: Boolean, year: Int, month: Int, day: Int) {
        listener?.toDate(isLunar, isGoneYear, year, month, day)
    }
}

/**
 * Picks the begin (type 1) or the end (type 2) of a schedule, months 1-12. A new begin after the end
 * clears the end; an end before the begin is refused; "无结束时间" clears the end (isSet false).
 */
class BeginEndSettingDateDialog(
    ctx: Context, private val type: Int,
    private val beginYear: Int, private val beginMonth: Int, private val beginDay: Int, private val beginHour: Int, private val beginMinute: Int,
    private val endYear: Int, private val endMonth: Int, private val enDay: Int, private val endHour: Int, private val endMinute: Int
) : Dialog(ctx, R.style.NiceDialog) {
    private var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun sure(isSet: Boolean, year: Int, month: Int, day: Int, hour: Int, minute: Int, clearEnd: Boolean)
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    /**
     * Packs a date and time into one Long whose decimal digits read year, month, day, hour,
     * minute, so comparing keys compares moments. For example, y 12, m 3, d 4, h 5, min 6 gives
     * 1203040506. Starting from y * 100L keeps the math in Long, because a four-digit year gives
     * twelve digits, which is too large for Int.
     */
    private fun key(y: Int, m: Int, d: Int, h: Int, min: Int) = (((y * 100L + m) * 100 + d) * 100 + h) * 100 + min

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rc_begin_end)
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Opens on the end values only for type 2 with an end set (endYear > 0). An end dialog
        // with no end opens on the begin values.
        val fromEnd = type == 2 && endYear > 0
        val date = findViewById<DatePicker>(R.id.dp_date)
        val time = findViewById<TimePicker>(R.id.tp_time)
        time.setIs24HourView(true)
        date.updateDate(if (fromEnd) endYear else beginYear, (if (fromEnd) endMonth else beginMonth) - 1, if (fromEnd) enDay else beginDay)
        // currentHour and currentMinute are deprecated since API 23, hence the suppression.
        time.currentHour = if (fromEnd) endHour else beginHour
        time.currentMinute = if (fromEnd) endMinute else beginMinute
        findViewById<TextView>(R.id.tv_title).text = if (type == 1) "开始时间" else "结束时间"
        val clear = findViewById<View>(R.id.tv_clear)
        // Only the end picker offers "no end".
        clear.visibility = if (type == 2) View.VISIBLE else View.GONE
        clear.setOnClickListener {
            // isSet false with all zeros matches Schedule's all-zero "no end" fields. clearEnd is
            // false because the begin is unchanged.
            listener?.sure(false, 0, 0, 0, 0, 0, false)
            dismiss()
        }
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val y = date.year
            val m = date.month + 1
            val d = date.dayOfMonth
            val picked = key(y, m, d, time.currentHour, time.currentMinute)
            // For type 2, an end before the begin shows a toast and keeps the dialog open. An end
            // equal to the begin is accepted.
            if (type == 2 && picked < key(beginYear, beginMonth, beginDay, beginHour, beginMinute)) {
                PlayToastUtils.showShort("结束时间不能早于开始时间")
                return@setOnClickListener
            }
            // For type 1 with an end set, a begin later than the end is still accepted but sets
            // clearEnd for the caller. A begin equal to the end keeps the end.
            val clearEnd = type == 1 && endYear > 0 && picked > key(endYear, endMonth, enDay, endHour, endMinute)
            listener?.sure(true, y, m, d, time.currentHour, time.currentMinute, clearEnd)
            dismiss()
        }
    }
}
