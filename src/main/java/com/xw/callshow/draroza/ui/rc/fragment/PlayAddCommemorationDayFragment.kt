/*
 * Lets the user create or edit a commemoration day: a name, a date shown in both calendars, and
 * reminder offsets of 0, 1, 3 or 7 days before. initCommemorationDayData must run before initData,
 * which reads the lateinit entry and either fills the form from it or starts a new entry at
 * today's date. dealData is the single path by which a date reaches mIsLunar, mYear, mMonth and
 * mDay, both at start and after the date dialog, and it redraws the date, countdown and elapsed
 * texts. Saving runs addCommemorationDay, then a storage permission request, then
 * toAddCommemorationDay, which copies the form into the entry, stores it, sets at most one
 * reminder clock and finishes the activity.
 */
package com.xw.callshow.draroza.ui.rc.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import app.draroza.feature.main.ads.loadGGIn
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayFragment
import com.xw.callshow.draroza.ui.rc.CommemorationDay
import com.xw.callshow.draroza.ui.rc.CommemorationDayUtils
import com.xw.callshow.draroza.ui.rc.Config
import com.xw.callshow.draroza.ui.rc.RCDateUtils
import com.xw.callshow.draroza.ui.rc.ZSCalendarUtil
import com.xw.callshow.draroza.ui.rc.ZSLunarUtil
import com.xw.callshow.draroza.ui.rc.dialog.CommemorationDayDialog
import com.xw.callshow.draroza.ui.rc.dialog.CancelReminderDialog
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayToastUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Form state lives in the fields below rather than in the entry, so the entry only changes when
 * saving.
 */
class PlayAddCommemorationDayFragment : BasePlayFragment() {

    /**
     * Set through initCommemorationDayData; initData reads it first thing, so reading it before
     * that call throws.
     */
    private lateinit var commemorationDay: CommemorationDay
    private var commemorationDayDialog: CommemorationDayDialog? = null
    private var mIsLunar = false  //是否是农历
    private var mYear = 0  //年份
    private var mMonth = 0  //月
    private var mDay = 0  //日
    /**
     * Year, 1-based month and day, taken once when the fragment is built, so it stays fixed while
     * the screen is open.
     */
    private var cDate: IntArray? = ZSCalendarUtil.getCurrentDate()  //当前日期，年-月-日
    /**
     * Only its SECOND field is read, when a reminder is set, and it holds the time the fragment
     * was built.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Formats the time of day only, so now and the two bounds below compare as times within one
     * day.
     */
    private val sdf = SimpleDateFormat("HH:mm:ss")
    private var now: String = ""  //当前时间是
    private val strStartTime = "00:00:01"
    private val strEndTime = "23:59:59"
    /**
     * Id the entry is saved under; a new entry takes 1 on an empty list, otherwise the id kept in
     * Config plus one.
     */
    private var selectId = 0

    override fun setLayoutResId(): Int {
        return R.layout.fragment_play_add_commemoration_day
    }

    fun initCommemorationDayData(commemorationDay: CommemorationDay) {
        this.commemorationDay = commemorationDay
    }

    override fun initData() {
        if (commemorationDay.id == 0) {
            // Example: with a non-empty list and a stored id of 4, the new entry gets 5.
            selectId = if (CommemorationDayUtils.getCommemorationDayList().size == 0) {
                1
            } else {
                Config.getCommemorationDayId() + 1
            }
            dealData(false, cDate!![0], cDate!![1], cDate!![2])
        } else {
            selectId = commemorationDay.id
            requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname).setText(commemorationDay.nickName)
            dealData(commemorationDay.isLunar, commemorationDay.mYear, commemorationDay.mMonth, commemorationDay.mDay)
            // Each stored offset ticks its checkbox: 0, 1, 3 and 7 map to boxes 1 to 4, and any
            // other value ticks nothing.
            for (day in commemorationDay.days) {
                when (day.toInt()) {
                    0 -> {
                        requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check1).isChecked = true
                    }

                    1 -> {
                        requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check2).isChecked = true
                    }

                    3 -> {
                        requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check3).isChecked = true
                    }

                    7 -> {
                        requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check4).isChecked = true
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Captured when the view is created; checkCommemorationDayState takes the time of saving again.
        now = sdf.format(java.util.Date())
        calendar.setFirstDayOfWeek(Calendar.MONDAY)

        requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(content: CharSequence?, start: Int, before: Int, count: Int) {
                var charSequence = content.toString()
                // 输入内容中不允许有空格，去掉后重新填入
                if (charSequence.contains(" ")) {
                    val chars = charSequence.split(" ")

                    val sb = StringBuffer()
                    for (aChar in chars) {
                        sb.append(aChar)
                    }
                    view?.findViewById<EditText>(R.id.add_commemoration_day_input_nickname)?.setText(sb.toString())
                    // Puts the cursor back where the edit began.
                    view?.findViewById<EditText>(R.id.add_commemoration_day_input_nickname)?.setSelection(start)

                }
            }

            override fun afterTextChanged(editable: Editable?) {
                // The counter shows the current length against 30; nothing here cuts the text.
                requireView().findViewById<TextView>(R.id.add_commemoration_day_nickname_quantity).text = "${editable.toString().length}/30"
            }
        })

        // Date picking goes through PlayRxUtils.doubleClick, and the chosen date comes back
        // through dealData.
        PlayRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.add_commemoration_day_choose_date), object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                initCommemorationDayDialog()
            }
        })

    }

    @SuppressLint("SetTextI18n")
    private fun dealData(isLunar: Boolean, year: Int, month: Int, day: Int) {
        mIsLunar = isLunar
        mYear = year
        mMonth = month
        mDay = day

        // solarToLunar gets the stored numbers in both branches, so mYear, mMonth and mDay hold
        // the Gregorian date; isLunar only decides which calendar is the main text and which is
        // the secondary line.
        val lunarCal = ZSLunarUtil.solarToLunar(mYear, mMonth, mDay)
        if (isLunar) {
            //农历
            requireView().findViewById<TextView>(R.id.add_commemoration_day_choose_date).text = mYear.toString() + "年" + lunarCal[0] + lunarCal[1]
            requireView().findViewById<TextView>(R.id.add_commemoration_day_lunar_calendar).text = "公历：" + mYear + "年" + mMonth + "月" + mDay + "日"

        } else {
            //公历
            requireView().findViewById<TextView>(R.id.add_commemoration_day_choose_date).text = mYear.toString() + "年" + mMonth + "月" + mDay + "日"
            requireView().findViewById<TextView>(R.id.add_commemoration_day_lunar_calendar).text = "农历：" + mYear + "年" + lunarCal[0] + lunarCal[1]
        }

        // On today's exact date the today text replaces the countdown.
        if (cDate!![0] == mYear && cDate!![1] == mMonth && cDate!![2] == mDay) {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_remaining).text = "今天纪念日"
        } else {
            // Counts to the next anniversary: the date itself while it lies ahead, else the next
            // time of its month and day (0 on an anniversary). 400 days after 2024-5-6 this shows
            // "距离2周年还有330天".
            val days = RCDateUtils.differentDays(GregorianCalendar(mYear, mMonth - 1, mDay).time, GregorianCalendar(cDate!![0], cDate!![1] - 1, cDate!![2]).time)
            val remaining = if (days < 0) -days else RCDateUtils.getBirthDay("$mYear-$mMonth-$mDay")
            val floors = GregorianCalendar(cDate!![0], cDate!![1] - 1, cDate!![2] + remaining).get(Calendar.YEAR) - mYear
            requireView().findViewById<TextView>(R.id.add_commemoration_day_remaining).text = "距离" + floors + "周年还有" + remaining + "天"
        }

        // Days from the stored date to today, the same count as above; 0 means the date is today.
        val differentDays = RCDateUtils.differentDays(GregorianCalendar(mYear, mMonth - 1, mDay).time, GregorianCalendar(cDate!![0], cDate!![1] - 1, cDate!![2]).time)
        if (differentDays == 0) {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_already).text = "纪念日当天"
        } else {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_already).text = "已经有" + differentDays + "天"
        }

    }

    //初始设置生日日期
    private fun initCommemorationDayDialog() {
        // Each open builds a new dialog seeded with the current date and calendar choice.
        commemorationDayDialog = CommemorationDayDialog(requireActivity(), mIsLunar, mYear, mMonth, mDay)
        commemorationDayDialog?.setOnSelectButtonListener(object : CommemorationDayDialog.OnSelectButtonListener {
            // These parameter names shadow the fields; dealData is what writes the fields.
            override fun toDate(isLunar: Boolean, mYear: Int, mMonth: Int, mDay: Int) {
                dealData(isLunar, mYear, mMonth, mDay)
            }
        })
        commemorationDayDialog?.show()
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // One combined result for both permissions. The entry is saved whether or not permission
        // is granted, because cancelling the dialog also saves.
        RxPermissions(this).requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe {
                if (!it.granted) {
                    val cancelReminderDialog = CancelReminderDialog(requireActivity(), "为确保生日正常提醒，需要您授权相应的储存权限！")
                    cancelReminderDialog.setOpenListen(object : CancelReminderDialog.Linsten {
                        // This branch only opens the app's settings page and saves nothing, so the
                        // user has to save again.
                        override fun open() {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri = Uri.fromParts("package", requireActivity().packageName, null)
                            intent.data = uri
                            startActivity(intent)
                        }

                        override fun cancel() {
                            toAddCommemorationDay()
                        }
                    })
                    cancelReminderDialog.show()
                } else {
                    toAddCommemorationDay()
                }
            }
    }

    /**
     * Public entry for saving; the permission check runs before anything is stored.
     */
    fun addCommemorationDay() {
        checkAndRequestPermission()
    }

    fun toAddCommemorationDay() {
        // All saving happens inside the block given to loadGGIn; a name that is empty after
        // trimming shows a toast and returns without storing anything.
        requireActivity().loadGGIn {
            val editContent: String = requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname).text.toString().trim()
            if (TextUtils.isEmpty(editContent)) {
                PlayToastUtils.showShort("请输入纪念日名称")
                return@loadGGIn
            }

            // The list is rebuilt from the checkboxes in ascending order, which the reverse loop
            // in checkCommemorationDayState relies on.
            commemorationDay.days.clear()
            if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check1).isChecked) {
                commemorationDay.days.add(0)
            } else {
                // After the clear these removals find nothing, so only the add branches change the
                // list.
                commemorationDay.days.remove(0)
            }

            if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check2).isChecked) {
                commemorationDay.days.add(1)
            } else {
                commemorationDay.days.remove(1)
            }

            if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check3).isChecked) {
                commemorationDay.days.add(3)
            } else {
                commemorationDay.days.remove(3)
            }

            if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check4).isChecked) {
                commemorationDay.days.add(7)
            } else {
                commemorationDay.days.remove(7)
            }

            // Config keeps the highest id handed out, so the next new entry gets one more.
            Config.setCommemorationDayId(selectId)
            // The entry takes the form values only now, after the name check has passed.
            commemorationDay.id = selectId
            commemorationDay.nickName = editContent
            commemorationDay.mYear = mYear
            commemorationDay.mMonth = mMonth
            commemorationDay.mDay = mDay
            commemorationDay.isLunar = mIsLunar
            // The entry is stored before the reminder is set, and finish comes last.
            CommemorationDayUtils.insertCommemorationDay(commemorationDay)

            checkCommemorationDayState(commemorationDay)

            requireActivity().finish()
        }
    }

    //设置提醒
    private fun checkCommemorationDayState(commemorationDay: CommemorationDay) {
        //在时间区间内
        now = sdf.format(Date()) // the time of saving
        // Reminders are considered only when the time of saving lies between strStartTime and
        // strEndTime as RCDateUtils.isEffectiveDate judges it.
        if (RCDateUtils.isEffectiveDate(sdf.parse(now), sdf.parse(strStartTime), sdf.parse(strEndTime))) {
            val condition = RCDateUtils.getBirthDay("${commemorationDay.mYear}-${commemorationDay.mMonth}-${commemorationDay.mDay}")
            // Only anniversaries 0 to 8 days away get a reminder.
            if (condition in 0..8) {
                // Walks the offsets from largest to smallest, sets one clock for the first
                // reminder whose time is still ahead, then stops. With condition 5 and offsets [0,
                // 1, 3, 7], 7 gives (5-7)*1440, below zero; 3 gives 2*1440 = 2880 minus the
                // current-day minutes, say 600, so 2280 minutes, passed on as 2280*60 minus the
                // calendar's second count.
                for (i in commemorationDay.days.size - 1 downTo 0) {

                    val time = (condition - commemorationDay.days[i]) * 1440 - Config.getCurrentDayMinutes()
                    if (time > 0) {
                        Config.setupCommemorationDayClock(commemorationDay, commemorationDay.days[i], time * 60 - calendar.get(Calendar.SECOND))
                        break
                    }
                }
            }
        }
    }

    /**
     * Adds nothing to the base behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
