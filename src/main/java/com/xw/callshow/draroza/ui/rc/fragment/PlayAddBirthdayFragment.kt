/*
 * Lets the user create or edit one birthday entry and save it. The host hands in a Birthday
 * through initBirthdayData before the base fragment runs initView and initData. initData fills the
 * screen from that entry, or from today's date for a new one. Every date the user picks in
 * BirthdaySettingDialog goes through dealData, which stores it in the m* fields and redraws the
 * labels. Saving runs addBirthday, then the storage permission request, then toAddBirthday, which
 * copies the fields and checkboxes into the entry. It then inserts the entry, may set up a
 * reminder clock, and closes the activity.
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
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayFragment
import com.xw.callshow.draroza.ui.rc.Birthday
import com.xw.callshow.draroza.ui.rc.BirthdayUtils
import com.xw.callshow.draroza.ui.rc.Config
import com.xw.callshow.draroza.ui.rc.RCDateUtils
import com.xw.callshow.draroza.ui.rc.ZSCalendarUtil
import com.xw.callshow.draroza.ui.rc.ZSLunarUtil
import com.xw.callshow.draroza.ui.rc.dialog.BirthdaySettingDialog
import com.xw.callshow.draroza.ui.rc.dialog.CancelReminderDialog
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayToastUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 添加/编辑生日
 */
class PlayAddBirthdayFragment : BasePlayFragment() {

    /**
     * The entry being edited, changed in place and then inserted; reading it before
     * initBirthdayData has run throws UninitializedPropertyAccessException.
     */
    private lateinit var birthday: Birthday


    /**
     * 获取动态权限
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val rxPermission = RxPermissions(this@PlayAddBirthdayFragment)
        // One combined Permission for both, so this callback runs once.
        rxPermission
            .requestEachCombined(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { permission: Permission ->
                if (permission.granted) {
                    // Once both permissions are granted the save goes ahead straight away.
                    toAddBirthday()

                } else {
                    // If access is refused, the dialog's cancel button still saves the entry. Its
                    // open button only opens the system settings page, so nothing is saved on that
                    // path.
                    val cancelReminderDialog =
                        CancelReminderDialog(
                            requireActivity(),
                            "为确保生日正常提醒，需要您授权相应的储存权限！"
                        )
                    cancelReminderDialog.setOpenListen(object : CancelReminderDialog.Linsten {
                        override fun cancel() {
                            toAddBirthday()
                        }

                        override fun open() {
                            // The "package:" URI makes ACTION_APPLICATION_DETAILS_SETTINGS open
                            // this app's own settings page.
                            val packageURI =
                                Uri.fromParts("package", requireActivity().packageName, null)
                            val intent =
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
                            startActivity(intent)
                        }

                    })
                    cancelReminderDialog.show()
                }
            }
    }


    /**
     * 检测当前生日状态
     */
    private fun checkBirthdayState(mBirthday: Birthday) {
        //判断当前时间是否有时钟效应
        now = sdf.format(Date()) // the time of saving
        // sdf keeps only HH:mm:ss, so the three parsed Dates fall on the same day and only the
        // time of day is compared against the 23:55:00–23:59:59 window.
        if (RCDateUtils.isEffectiveDate(
                sdf.parse(now),
                sdf.parse(strStartTime),
                sdf.parse(strEndTime)
            )
        ) {
            //获取最近一次生日距离当前时间的天数
            val birthDay =
                (RCDateUtils.getBirthDay("$mYear-$mMonth-$mDay"))
            // Nothing is scheduled unless the next birthday is fewer than 9 days away.
            if (birthDay < 9) {
                // toAddBirthday adds offsets in the order 0, 1, 3, 7, so walking from the last
                // index tries the largest offset first.
                for (i in mBirthday.days.size - 1 downTo 0) {
                    // For example, take a birthday 5 days away with offsets [0, 1, 3, 7], and
                    // suppose Config.currentDayMinutes were 1436. Offset 7 gives (5-7)*1440-1436,
                    // which is negative. Offset 3 gives 2880-1436 = 1444 minutes, so second =
                    // 86640 minus the calendar's second field.
                    val diff = (birthDay - mBirthday.days[i]) * 24 * 60 - Config.currentDayMinutes
                    val second = diff * 60 - calendar[Calendar.SECOND]
                    Log.e("updateBirthday----0", "$birthDay - $second")
                    // The first offset that still lies in the future wins, and break stops the
                    // smaller offsets from overwriting it.
                    if (diff > 0) {
                        // 更新当前时刻的生日数据
                        Config.setupBirthdayClock(mBirthday, mBirthday.days[i], second)
                        break
                    }
                }
            }
        }
    }


    /**
     * 根据输入和勾选的提醒天数保存生日数据
     */
    fun toAddBirthday() {
        // A blank or all-space name shows a toast and returns. Nothing is saved and the activity
        // stays open, even though permission was already handled.
        val nickName = requireView().findViewById<EditText>(R.id.add_birthday_input_name)
            .text.toString().trim()
        if (TextUtils.isEmpty(nickName)) {
            PlayToastUtils.showShort("请输入姓名")
            return
        }

        // The reminder offsets are rebuilt from the four checkboxes as days before the birthday:
        // 0, 1, 3 and 7.
        birthday.days.clear()

        if (requireView().findViewById<CheckBox>(R.id.add_birthday_check1)
                .isChecked
        ) {
            birthday.days.add(0)
        }else{
            birthday.days.remove(0)
        }
        if (requireView().findViewById<CheckBox>(R.id.add_birthday_check2)
                .isChecked
        ) {
            birthday.days.add(1)
        }else{
            birthday.days.remove(1)
        }
        if (requireView().findViewById<CheckBox>(R.id.add_birthday_check3)
                .isChecked
        ) {
            birthday.days.add(3)
        }else{
            birthday.days.remove(3)
        }

        if (requireView().findViewById<CheckBox>(R.id.add_birthday_check4)
                .isChecked
        ) {
            birthday.days.add(7)
        }else{
            birthday.days.remove(7)
        }
        // initData makes the next new id Config.birthdayId + 1, so this records the id just used.
        Config.birthdayId = selectId
        birthday.id = selectId
        birthday.nickName = nickName
        birthday.mYear = mYear
        birthday.mMonth = mMonth
        birthday.mDay = mDay
        birthday.isLunar = mIsLunar
        birthday.isGoneYear = mIsGoneYear


        //储存相关的数据
        BirthdayUtils.insertBirthday(birthday)
        // Runs after the insert, so the clock entry uses the values just saved. The 23:55–23:59:59
        // window is judged at save time.
        checkBirthdayState(birthday)
        // Closes the host activity once the entry is stored.
        requireActivity().finish()
    }

    /**
     * 点击保存的时候检测是否授权获取相应的权限
     */
    fun addBirthday() {
        // Entry point for the save button; saving always passes through the permission request
        // first.
        checkAndRequestPermission()
    }


    //是否是农历
    private var mIsLunar: Boolean = false
    /**
     * These m* fields hold the current date choice. dealData writes them; toAddBirthday and the
     * next BirthdaySettingDialog read them.
     */
    private var mIsGoneYear: Boolean = false
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    /**
     * Id given to the saved entry; initData sets it, taking the existing id when editing.
     */
    var selectId = 0
    /**
     * initData uses elements 0, 1 and 2 as year, month and day to start a new entry.
     */
    var cDate = ZSCalendarUtil.getCurrentDate()
    /**
     * Created with the fragment; checkBirthdayState reads only its SECOND field.
     */
    val calendar = Calendar.getInstance()
    /**
     * Time-only format used to test whether the save time falls between strStartTime and
     * strEndTime.
     */
    @SuppressLint("SimpleDateFormat")
    val sdf = SimpleDateFormat("HH:mm:ss")
    var now = ""
    val strStartTime = "23:55:00"
    val strEndTime = "23:59:59"


    /**
     * 日历选择弹窗
     */
    private var birthdaySettingDialog: BirthdaySettingDialog? = null

    /**
     * 数据处理
     */
    @SuppressLint("SetTextI18n")
    private fun dealData(
        isLunar: Boolean,
        isGoneYear: Boolean,
        year: Int,
        month: Int,
        day: Int,
    ) {
        // The choice is stored before any label is drawn, so a later save or dialog uses it even
        // though only the labels are redrawn.
        mIsLunar = isLunar
        mIsGoneYear = isGoneYear

        mYear = year
        mMonth = month
        mDay = day
        // isGoneYear leaves the year and the zodiac line out. isLunar shows the lunar form and
        // adds a Gregorian line beneath it. Each branch rebuilds the remaining-days label the same
        // way.
        if (isGoneYear) {
            if (isLunar) {
                val solarToLunar = ZSLunarUtil.solarToLunar(year, month, day)
                (requireView().findViewById(R.id.add_birthday_choose_date) as TextView).text =
                    solarToLunar[0] + solarToLunar[1]
                (requireView().findViewById(R.id.add_birthday_gregorian_calendar) as TextView).text =
                    "公历：${mMonth}月${mDay}日"
                (requireView().findViewById(R.id.add_birthday_gregorian_calendar) as TextView).visibility =
                    View.VISIBLE
                (requireView().findViewById(R.id.add_birthday_constellation) as TextView).text =
                    "星座：" + RCDateUtils.star(
                        mMonth,
                        mDay
                    )
                (requireView().findViewById(R.id.add_birthday_chinese_zodiac) as TextView).visibility =
                    View.GONE

                // The day count is split into 30-day months. For example, 45 days gives 1 month
                // and 15 days; 0 days shows the "today" text instead.
                val mm = RCDateUtils.getBirthDay("$mYear-$mMonth-$mDay") / 30
                val dd = RCDateUtils.getBirthDay("$mYear-$mMonth-$mDay") % 30
                if (mm == 0 && dd == 0) {
                    (requireView().findViewById(R.id.add_birthday_remaining) as TextView).text =
                        "今天生日"
                } else {
                    (requireView().findViewById(R.id.add_birthday_remaining) as TextView).text =
                        "距离${mm}个月 ${dd}天后"
                }
            } else {
                (requireView().findViewById(R.id.add_birthday_choose_date) as TextView).text =
                    "${mMonth}月${mDay}日"
                (requireView().findViewById(R.id.add_birthday_gregorian_calendar) as TextView).visibility =
                    View.GONE

                (requireView().findViewById(R.id.add_birthday_constellation) as TextView).text =
                    "星座：" + RCDateUtils.star(
                        mMonth,
                        mDay
                    )
                (requireView().findViewById(R.id.add_birthday_chinese_zodiac) as TextView).visibility =
                    View.GONE
                val mm = RCDateUtils.getBirthDay("$mYear-$mMonth-$mDay") / 30
                val dd = RCDateUtils.getBirthDay("$mYear-$mMonth-$mDay") % 30
                if (mm == 0 && dd == 0) {
                    (requireView().findViewById(R.id.add_birthday_remaining) as TextView).text =
                        "今天生日"
                } else {
                    (requireView().findViewById(R.id.add_birthday_remaining) as TextView).text =
                        "距离${mm}个月 ${dd}天后"
                }
            }
        } else {
            // Only this branch, with the year shown and the lunar calendar used, fills in and
            // shows the zodiac line.
            if (isLunar) {
                val solarToLunar = ZSLunarUtil.solarToLunar(year, month, day)
                (requireView().findViewById(R.id.add_birthday_choose_date) as TextView).text =
                    "${mYear}年" + solarToLunar[0] + solarToLunar[1]
                (requireView().findViewById(R.id.add_birthday_gregorian_calendar) as TextView).text =
                    "公历：${mYear}年${mMonth}月${mDay}日"
                (requireView().findViewById(R.id.add_birthday_gregorian_calendar) as TextView).visibility =
                    View.VISIBLE
                (requireView().findViewById(R.id.add_birthday_constellation) as TextView).text =
                    "星座：" + RCDateUtils.star(
                        mMonth,
                        mDay
                    )
                (requireView().findViewById(R.id.add_birthday_chinese_zodiac) as TextView).text =
                    "生肖：" + RCDateUtils.chineseZodiac(
                        mYear
                    )
                (requireView().findViewById(R.id.add_birthday_chinese_zodiac) as TextView).visibility =
                    View.VISIBLE
                val mm = RCDateUtils.getBirthDay("$mYear-$mMonth-$mDay") / 30
                val dd = RCDateUtils.getBirthDay("$mYear-$mMonth-$mDay") % 30
                if (mm == 0 && dd == 0) {
                    (requireView().findViewById(R.id.add_birthday_remaining) as TextView).text =
                        "今天生日"
                } else {
                    (requireView().findViewById(R.id.add_birthday_remaining) as TextView).text =
                        "距离${mm}个月 ${dd}天后"
                }
            } else {
                (requireView().findViewById(R.id.add_birthday_choose_date) as TextView).text =
                    "${mYear}年${mMonth}月${mDay}日"
                (requireView().findViewById(R.id.add_birthday_gregorian_calendar) as TextView).visibility =
                    View.GONE
                (requireView().findViewById(R.id.add_birthday_constellation) as TextView).text =
                    "星座：" + RCDateUtils.star(
                        mMonth,
                        mDay
                    )
                (requireView().findViewById(R.id.add_birthday_chinese_zodiac) as TextView).visibility =
                    View.GONE
                val mm = RCDateUtils.getBirthDay("$mYear-$mMonth-$mDay") / 30
                val dd = RCDateUtils.getBirthDay("$mYear-$mMonth-$mDay") % 30
                if (mm == 0 && dd == 0) {
                    (requireView().findViewById(R.id.add_birthday_remaining) as TextView).text =
                        "今天生日"
                } else {
                    (requireView().findViewById(R.id.add_birthday_remaining) as TextView).text =
                        "距离${mm}个月 ${dd}天后"
                }
            }
        }
    }

    /**
     * 日历弹窗
     */

    private fun initBirthdaySettingDialog() {
        // A new dialog is built on every open and starts at the date currently stored in the m*
        // fields.
        birthdaySettingDialog =
            BirthdaySettingDialog(
                requireActivity(),
                mIsLunar,
                mIsGoneYear,
                mYear,
                mMonth,
                mDay
            )
        birthdaySettingDialog?.setOnSelectButtonListener(
            object : BirthdaySettingDialog.OnSelectButtonListener {
                override fun toDate(
                    isLunar: Boolean,
                    isGoneYear: Boolean,
                    year: Int,
                    month: Int,
                    day: Int,
                ) {
                    // The picked date goes straight to dealData, which stores it and redraws the
                    // labels.
                    dealData(isLunar, isGoneYear, year, month, day)
                }
            })
        birthdaySettingDialog?.show()
    }

    override fun setLayoutResId(): Int {
        return 2131492960
    }

    override fun initData() {
        // An id of 0 marks a new entry; any other id means an existing entry is being edited.
        if (birthday.id == 0) {
            // With no stored birthdays the first id is 1; otherwise it is Config.birthdayId + 1,
            // so a stored 4 gives 5.
            selectId = if (BirthdayUtils.getBirthdayList().size == 0) {
                1
            } else {
                Config.birthdayId + 1
            }
            // cDate!! throws if ZSCalendarUtil.getCurrentDate() returned null.
            dealData(false, false, cDate!![0], cDate!![1], cDate!![2])
        } else {
            selectId = birthday.id
            (requireView().findViewById(R.id.add_birthday_input_name) as EditText).setText(
                birthday.nickName
            )
            // dealData runs before the checkboxes are set, so the labels match the stored date.
            dealData(
                birthday.isLunar,
                birthday.isGoneYear,
                birthday.mYear,
                birthday.mMonth,
                birthday.mDay
            )
            // Each stored offset ticks its matching checkbox; offsets other than 0, 1, 3 and 7
            // match no box.
            for (day in birthday.days) {
                if (day == 0) {
                    requireView().findViewById<CheckBox>(R.id.add_birthday_check1).isChecked = true
                }
                if (day == 1) {
                    requireView().findViewById<CheckBox>(R.id.add_birthday_check2).isChecked = true
                }
                if (day == 3) {
                    requireView().findViewById<CheckBox>(R.id.add_birthday_check3).isChecked = true
                }
                if (day == 7) {
                    requireView().findViewById<CheckBox>(R.id.add_birthday_check4).isChecked = true
                }
            }
        }

    }

    override fun initView() {
        // now is refreshed again in checkBirthdayState, so this value is not the one used when
        // saving.
        now = sdf.format(Date())
        calendar.firstDayOfWeek = Calendar.MONDAY

        // Clicks on the date label go through PlayRxUtils.doubleClick to open the calendar dialog.
        PlayRxUtils.doubleClick(
            requireView().findViewById(R.id.add_birthday_choose_date),
            object : PlayRxUtils.OnEvent {
                override fun onEventClick() {
                    initBirthdaySettingDialog()
                }
            })

        requireView().findViewById<EditText>(R.id.add_birthday_input_name)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Spaces are stripped as the user types by splitting on " " and joining the
                    // pieces back together.
                    if (s.toString().contains(" ")) {
                        //判断是否有空格
                        val trim = s.toString().split(" ")
                        val sb = StringBuffer()
                        for (i in 0 until (trim.size ?: 0)) {
                            sb.append(trim[i])
                        }
                        // setText fires onTextChanged again, but the new text has no spaces, so
                        // that second call does nothing.
                        requireView().findViewById<EditText>(R.id.add_birthday_input_name)?.setText(
                            sb.toString()
                        )
                        //设置光标位置
                        requireView().findViewById<EditText>(R.id.add_birthday_input_name)
                            ?.setSelection(start)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Must be called before the view is set up, because initData reads the birthday field.
     */
    fun initBirthdayData(birthday: Birthday) {
        this.birthday = birthday
    }
}
