/*
 * Drives a screen that creates or edits one schedule entry. It keeps the begin and end time,
 * reminder list, repeat choice, category and remark in fields, and refreshes the matching labels
 * whenever one of them changes. The caller must hand in the Schedule through initScheduleData
 * before initData runs. An id of 0 starts a new entry from the current time; any other id loads
 * the entry's values through dealData. Setting rows open a dialog or a settings activity, and
 * results come back through dialog callbacks or onActivityResult. Saving runs addSchedule, a
 * storage-permission check, then toAddSchedule, which writes every field into the Schedule,
 * inserts it, posts an event and finishes the host activity.
 */
package com.xw.callshow.draroza.ui.rc.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayFragment
import com.xw.callshow.draroza.ui.rc.CategorySettingBean
import com.xw.callshow.draroza.ui.rc.Config
import com.xw.callshow.draroza.ui.rc.RCDateUtils
import com.xw.callshow.draroza.ui.rc.RemindSettingBean
import com.xw.callshow.draroza.ui.rc.Schedule
import com.xw.callshow.draroza.ui.rc.ScheduleUtils
import com.xw.callshow.draroza.ui.rc.ZSLunarUtil
import com.xw.callshow.draroza.ui.rc.activity.PlayCategorySettingActivity
import com.xw.callshow.draroza.ui.rc.activity.PlayRemarksSettingActivity
import com.xw.callshow.draroza.ui.rc.activity.PlayReminderSettingActivity
import com.xw.callshow.draroza.ui.rc.activity.PlayRepeatSettingActivity
import com.xw.callshow.draroza.ui.rc.adapter.PlayAddScheduleListAdapter
import com.xw.callshow.draroza.ui.rc.dialog.BeginEndSettingDateDialog
import com.xw.callshow.draroza.ui.rc.dialog.CancelReminderDialog
import com.xw.callshow.draroza.util.PlayDateUtils
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayToastUtils
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_playadd_schedule.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

class PlayAddScheduleFragment : BasePlayFragment() {
    /**
     * Begin date and time of the entry. The month is 1-based, because initData adds 1 to
     * Calendar.MONTH, and the hour is 0 to 23. Every label, reminder preview and repeat label is
     * built from these fields.
     */
    private var mBeginYear = 0
    private var mBeginMonth = 0
    private var mBeginDay = 0
    private var mBeginHour = 0 //24小时制
    private var mBeginMinute = 0
    /**
     * End date and time. All five are 0 when no end is set; dealData and the end dialog both treat
     * an end year of 0 as "no end", which leaves the end label blank.
     */
    private var mEndYear = 0
    private var mEndMonth = 0
    private var mEnDay = 0
    private var mEndHour = 0 //24小时制
    private var mEndMinute = 0
    var beginEndSettingDateDialog: BeginEndSettingDateDialog? =
        null                //选择时间Dialog
    var repeatState = 0   //重复设置的状态：0:不重复 1:每天 2:每周 3:每月 4:每年 5:每农历月 6:每农历年
    /**
     * Id written into the schedule on save. It is the existing id when editing, and for a new
     * entry it is derived in initData from Config.scheduleId.
     */
    var selectId = 0
    /**
     * Weekday bit mask for repeat states 1 and 2, where bit 0 is Monday and bit 6 is Sunday. It is
     * 0 for the other states until toAddSchedule turns a value of 0 or below into -1 or -2.
     */
    var selectDays = 0
    var remindList: MutableList<RemindSettingBean>? = ArrayList()   //由于remind是一个列表所以声明为列表变量
    var addScheduleListAdapter: PlayAddScheduleListAdapter? = null
    var categoryId = -1
    var categoryString = ""
    var remarkString = ""
    /**
     * Pads minutes to two digits, so 7 is shown as "07"; hours and dates are not padded, which
     * gives labels like "9:07".
     */
    var decimalFormat = DecimalFormat("00")
    lateinit var schedule: Schedule //待新增或修改的日程
    override fun setLayoutResId(): Int {
        return R.layout.fragment_playadd_schedule
    }

    /**
     * Captured when the fragment is created, so initData reads the creation time as "now".
     * initScheduleRemind later reuses the same object and overwrites its time, so it no longer
     * holds the current time after any reminder preview is drawn.
     */
    private val calendar: Calendar = Calendar.getInstance()

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // requestEachCombined emits one combined Permission, which counts as granted only if both
        // storage permissions are granted. Saving goes ahead straight away in that case; otherwise
        // the dialog decides.
        RxPermissions(requireActivity()).requestEachCombined(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
        ).subscribe { permission: Permission ->
            if (permission.granted) {
                toAddSchedule()
            } else {
                // The user can still save without the permission: cancel() saves anyway, while
                // open() only opens the app's system settings page and does not save, so the user
                // has to tap save again afterwards.
                val dlg = CancelReminderDialog(requireActivity(),"为确保日程正常提醒，需要您授权相应的储存权限！")
                dlg.setOpenListen(object : CancelReminderDialog.Linsten {
                    override fun cancel() {
                        toAddSchedule()
                    }
                    override fun open() {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", requireActivity().packageName, null)
                        startActivity(intent)
                    }
                })
                dlg.show()
            }
        }
    }
    override fun initView() {
        // Registered here and unregistered in onDestroy, not onDestroyView. EventBus throws if the
        // same instance is registered twice, so initView must run only once for each registration.
        EventBus.getDefault().register(this)
        //监听edit文本中的数据将空格过滤掉
        add_schedule_edit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Strips every space as it is typed. Typing "a b" splits into "a" and "b", which are
            // joined back as "ab". setText fires this callback again, but the new text has no
            // spaces, so the nested call does nothing and the loop ends.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var con = s.toString()
                if (con.contains(" ")) {
                    val aa = s?.toString()?.split(" ")
                    var bb = StringBuffer()
                    aa?.forEach {
                        bb.append(it)
                    }
                    add_schedule_edit?.setText(bb.toString())
                    // Puts the cursor back where the edit started, which is the place the removed
                    // space had been.
                    add_schedule_edit?.setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        add_schedule_edit?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Stops the scrolling parent from taking the gesture while the finger is on the
                // edit box, so a tall text can scroll inside it. ACTION_UP hands control back to
                // the parent.
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> {
                        add_schedule_edit?.isFocusable = true
                        add_schedule_edit?.isFocusableInTouchMode = true
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                    // While dragging, the box is made unfocusable so a scroll does not pop up the
                    // keyboard; ACTION_UP makes it focusable again so a plain tap still focuses
                    // it.
                    MotionEvent.ACTION_MOVE -> add_schedule_edit?.isFocusable = false
                }
                // Returning false lets the EditText handle the event normally after these flag
                // changes.
                return false
            }
        })

        //设置开始时间
        PlayRxUtils.doubleClick(add_schedule_begin_time_date, object : PlayRxUtils.OnEvent {
            // The dialog gets mode 1 for the begin row and 2 for the end row, plus both current
            // ranges. A new dialog is built on every click, so it always starts from the current
            // field values.
            override fun onEventClick() {
                //弹出时间设置弹框
                beginEndSettingDateDialog = BeginEndSettingDateDialog(
                    requireContext(),
                    1,
                    mBeginYear,
                    mBeginMonth,
                    mBeginDay,
                    mBeginHour,
                    mBeginMinute,
                    mEndYear,
                    mEndMonth,
                    mEnDay,
                    mEndHour,
                    mEndMinute
                )
                beginEndSettingDateDialog?.setOnSelectButtonListener(object :
                    BeginEndSettingDateDialog.OnSelectButtonListener {
                    // isSet is ignored here because a begin time is always required. The reminder
                    // preview and the repeat label are both derived from the begin date, so both
                    // are recomputed after it changes.
                    override fun sure(
                        isSet: Boolean,
                        year: Int,
                        month: Int,
                        day: Int,
                        hour: Int,
                        minute: Int,
                        clearEnd: Boolean
                    ) {
                        mBeginYear = year
                        mBeginMonth = month
                        mBeginDay = day
                        mBeginHour = hour
                        mBeginMinute = minute
                        add_schedule_begin_time_date.text =
                            "$mBeginYear-$mBeginMonth-$mBeginDay" + "  " + "$mBeginHour:${decimalFormat.format(
                                mBeginMinute.toLong()
                            )}"
                        // When the dialog reports clearEnd, the end resets to the all-zero "no
                        // end" state and its label is emptied.
                        if (clearEnd) {
                            mEndYear = 0
                            mEndMonth = 0
                            mEnDay = 0
                            mEndHour = 0
                            mEndMinute = 0
                            add_schedule_end_time_date.text = ""
                        }
                        initScheduleRemind()
                        initRepeatState(repeatState)
                    }
                })
                beginEndSettingDateDialog?.show()
            }
        })
        //设置结束时间
        PlayRxUtils.doubleClick(add_schedule_end_time_date, object : PlayRxUtils.OnEvent {
            // Opens the same dialog in end mode; only the end fields are written back, and the
            // begin fields are passed in only as context for the dialog.
            override fun onEventClick() {
                //弹出时间设置弹框
                beginEndSettingDateDialog = BeginEndSettingDateDialog(
                    requireContext(),
                    2,
                    mBeginYear,
                    mBeginMonth,
                    mBeginDay,
                    mBeginHour,
                    mBeginMinute,
                    mEndYear,
                    mEndMonth,
                    mEnDay,
                    mEndHour,
                    mEndMinute
                )
                beginEndSettingDateDialog?.setOnSelectButtonListener(object :
                    BeginEndSettingDateDialog.OnSelectButtonListener {
                    override fun sure(
                        isSet: Boolean,
                        year: Int,
                        month: Int,
                        day: Int,
                        hour: Int,
                        minute: Int,
                        clearEnd: Boolean
                    ) {
                        // isSet false means the user removed the end time, so the fields go back
                        // to the all-zero "no end" state instead of keeping the old values.
                        if (isSet) {
                            mEndYear = year
                            mEndMonth = month
                            mEnDay = day
                            mEndHour = hour
                            mEndMinute = minute
                            add_schedule_end_time_date.text =
                                "$mEndYear-$mEndMonth-$mEnDay" + "  " + "$mEndHour:${decimalFormat.format(
                                    mEndMinute.toLong()
                                )}"
                        } else {
                            mEndYear = 0
                            mEndMonth = 0
                            mEnDay = 0
                            mEndHour = 0
                            mEndMinute = 0
                            add_schedule_end_time_date.text = ""
                        }
                    }
                })
                beginEndSettingDateDialog?.show()
            }
        })
        //设置提醒的时间
        PlayRxUtils.doubleClick(add_schedule_remind, object : PlayRxUtils.OnEvent {
            // Passes the current list and waits for REQUEST_CODE_REMINDER_SETTING in
            // onActivityResult, which replaces remindList and redraws the preview.
            override fun onEventClick() {
                //进入提醒设置
                PlayReminderSettingActivity.actionStart(
                    requireActivity(),
                    REQUEST_CODE_REMINDER_SETTING,
                    remindList
                )
            }
        })
        //设置重复事项
        PlayRxUtils.doubleClick(add_schedule_repeat, object : PlayRxUtils.OnEvent {
            // The begin date is passed along so the repeat screen can describe choices such as
            // weekly or lunar repeats; the result comes back as repeatSettingState.
            override fun onEventClick() {
                //进入重复设置
                PlayRepeatSettingActivity.actionStart(
                    requireActivity(),
                    REQUEST_CODE_REPEAT_SETTING,
                    repeatState,
                    mBeginYear,
                    mBeginMonth,
                    mBeginDay
                )
            }
        })
        //设置分类
        PlayRxUtils.doubleClick(add_schedule_type, object : PlayRxUtils.OnEvent {
            // Passes the current category id and name; the chosen pair returns under
            // REQUEST_CODE_CATEGORY_SETTING.
            override fun onEventClick() {
                //进入分类
                PlayCategorySettingActivity.actionStart(
                    requireActivity(),
                    REQUEST_CODE_CATEGORY_SETTING,
                    categoryId,
                    categoryString
                )
            }
        })
        //设置备注
        PlayRxUtils.doubleClick(add_schedule_remarks, object : PlayRxUtils.OnEvent {
            // Passes the current remark text; the edited text returns under
            // REQUEST_CODE_REMARKS_SETTING.
            override fun onEventClick() {
                //进入备注设置
                PlayRemarksSettingActivity.actionStart(
                    requireActivity(),
                    REQUEST_CODE_REMARKS_SETTING,
                    remarkString
                )
            }
        })
        // The list only becomes visible when more than one reminder exists; initScheduleRemind
        // feeds it the begin date and the reminders.
        rcv_add_schedule.layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false)
        addScheduleListAdapter = PlayAddScheduleListAdapter()
        rcv_add_schedule.adapter = addScheduleListAdapter
    }

    /**
     * Must be called before initData. schedule is lateinit, so initData, dealData and
     * toAddSchedule would throw if it was never set.
     */
    fun initScheduleData(schedule: Schedule) {
        this.schedule = schedule
    }

    //初始化日程数据
    override fun initData() {
        //schedule的id为0代表是新增，否则是编辑
        if (schedule.id == 0) { //新建
            //是第一条数据
            selectId = if (ScheduleUtils.getScheduleList().size == 0) {
                // The first entry ever gets id 1. Otherwise the id continues from
                // Config.scheduleId, which toAddSchedule sets to the saved id, so each new entry
                // gets the previous id plus one.
                1
            } else {   //非第一条数据
                Config.scheduleId + 1
            }
            //获取当前时间
            mBeginYear = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is 0-based, so 1 is added to keep mBeginMonth as the 1-based month
            // used everywhere else in this code.
            mBeginMonth = calendar.get(Calendar.MONTH) + 1
            mBeginDay = calendar.get(Calendar.DAY_OF_MONTH)
            mBeginHour = calendar.get(Calendar.HOUR_OF_DAY)//24小时制
            mBeginMinute = calendar.get(Calendar.MINUTE)
            //显示时间
            add_schedule_begin_time_date.text = "$mBeginYear-$mBeginMonth-$mBeginDay" + "  " + "$mBeginHour:${decimalFormat.format(mBeginMinute.toLong())}"
            //默认设置整点提醒
            var remind = RemindSettingBean(2, 0)
            // A new entry starts with one reminder of type 2, which initScheduleRemind shows as
            // the on-time reminder at the begin time. repeatState stays 0 and initRepeatState is
            // not called here, so selectDays remains 0 until a repeat is chosen.
            remindList!!.add(remind)
            initScheduleRemind()
        } else {
            //schedule编辑
            selectId = schedule.id
            add_schedule_edit.setText(schedule.content)
            dealData(
                schedule.beginYear,
                schedule.beginMonth,
                schedule.beginDay,
                schedule.beginHour,
                schedule.beginMinute,
                schedule.endYear,
                schedule.endMonth,
                schedule.enDay,
                schedule.endHour,
                schedule.endMinute
            )
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as the user backing out, change nothing. Each request
        // code reads its own extras.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_REMINDER_SETTING -> {
                    @Suppress("UNCHECKED_CAST")
                    remindList =
                        data?.getSerializableExtra("remindSettingList") as ArrayList<RemindSettingBean>
                    initScheduleRemind()
                }
                REQUEST_CODE_REPEAT_SETTING -> {
                    // A missing state falls back to 0, which is no repeat. initRepeatState then
                    // resets selectDays and the label.
                    repeatState = data?.getIntExtra("repeatSettingState", 0)!!
                    initRepeatState(repeatState)
                }
                REQUEST_CODE_CATEGORY_SETTING -> {
                    // A missing id falls back to 0, and the label shows the returned name
                    // directly.
                    categoryId = data?.getIntExtra("categoryId", 0)!!
                    categoryString = data?.getStringExtra("categoryString")!!
                    add_schedule_type.text = categoryString
                }
                REQUEST_CODE_REMARKS_SETTING->{
                    remarkString = data?.getStringExtra("remarkString")!!
                    add_schedule_remarks.text = remarkString
                }
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this)
    }
    /**
     * Runs on the main thread because it touches views. It reacts only when the posted category is
     * the one this entry uses, and it reads the current name again from ScheduleUtils rather than
     * from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(category: CategorySettingBean) {
        if (category.id == categoryId) {
            add_schedule_type.text = ScheduleUtils.getCategoryWithId(category.id)?.data
        }
    }
    //添加日程
    fun addSchedule() {
        //检查文件储存权限是否可用
        checkAndRequestPermission()
    }
    /**
     * Runs only after the permission step. Content is trimmed and must not be empty. The fields
     * are written into the Schedule given to initScheduleData, it is inserted, an "addSchedule"
     * string is posted on EventBus for listeners to refresh, and the host activity is finished.
     */
    fun toAddSchedule() {
        val content = add_schedule_edit.text.toString().trim()  //去掉首尾空格
        if (TextUtils.isEmpty(content)) {
            PlayToastUtils.showShort("内容不能为空")
            return
        }
        //检查是不是用户手动选择过重复方式，否则默认给重复设置选择一次性，如果选择的一次性，则判断时间是否已经过期。
        if (selectDays <= 0) {
            // Repeat state 0, or no repeat choice at all, leaves selectDays at 0 or below. The
            // schedule then becomes one-off: -1 if the begin time of day is later than
            // Config.currentDayMinutes, -2 otherwise. For 14:30 that is 14*60+30 = 870; with
            // currentDayMinutes 600 it is -1. States 3 to 6 set selectDays to 0 as well.
            selectDays = if (mBeginHour * 60 + mBeginMinute > Config.currentDayMinutes) {
                -1
            } else {
                -2
            }
        }
        // Config.scheduleId is set before inserting, so the next new entry in initData gets this
        // id plus one.
        Config.scheduleId = selectId   //保存前更新id的值
        // The date is stored as year, 年, month, 月, day, 日 with no padding, so month 5 and day 7
        // give "5月7日" after the year.
        schedule?.date = "$mBeginYear" + "年" + mBeginMonth + "月" + mBeginDay + "日"
        schedule?.id = selectId
        // Minutes since midnight: 9:05 becomes 9*60+5 = 545. This uses the same formula that the
        // one-off check above compares with Config.currentDayMinutes.
        schedule?.timeInMinutes = mBeginHour * 60 + mBeginMinute
        schedule?.days = selectDays
        schedule?.content = content
        schedule?.beginYear = mBeginYear
        schedule?.beginMonth = mBeginMonth
        schedule?.beginDay = mBeginDay
        schedule?.beginHour = mBeginHour
        schedule?.beginMinute = mBeginMinute
        schedule?.endYear = mEndYear
        schedule?.endMonth = mEndMonth
        schedule?.enDay = mEnDay
        schedule?.endHour = mEndHour
        schedule?.endMinute = mEndMinute
        schedule?.remindList = remindList
        //设置重复：0:不重复 1:每天 2:每周 3:每月 4:每年 5:每农历月 6:每农历年
        schedule?.repeatSetting = repeatState
        schedule?.categoryId = categoryId
        schedule?.categoryString = categoryString
        schedule?.remarksString = remarkString
        ScheduleUtils.insertSchedule(schedule)
        //通知日程主界面刷新
        EventBus.getDefault().post("addSchedule")
        // Finishing the activity ends this screen, so the fragment is not reused after a save.
        requireActivity().finish()
    }

    /**
     * Loads an existing entry. The parameters have the same names as the fields, so the this.
     * prefix is what separates field from parameter; for example, this.mEndYear is the field that
     * the end-label check reads.
     */
    @SuppressLint("SetTextI18n")
    private fun dealData(
        mBeginYear: Int,
        mBeginMonth: Int,
        mBeginDay: Int,
        mBeginHour: Int,
        mBeginMinute: Int,
        mEndYear: Int,
        mEndMonth: Int,
        mEnDay: Int,
        mEndHour: Int,
        mEndMinute: Int
    ) {
        this.mBeginYear = mBeginYear
        this.mBeginMonth = mBeginMonth
        this.mBeginDay = mBeginDay
        this.mBeginHour = mBeginHour
        this.mBeginMinute = mBeginMinute   //初始化mMinute
        this.mEndYear = mEndYear
        this.mEndMonth = mEndMonth
        this.mEnDay = mEnDay
        this.mEndHour = mEndHour
        this.mEndMinute = mEndMinute   //初始化mMinute
        add_schedule_begin_time_date.text =
            "$mBeginYear-$mBeginMonth-$mBeginDay" + "  " + "$mBeginHour:${decimalFormat.format(mBeginMinute.toLong())}"
        // The end label is filled when an end is set (endYear 0 means none). Otherwise it keeps its
        // current text.
        if (this.mEndYear > 0) {
            add_schedule_end_time_date.text =
                "${this.mEndYear}-${this.mEndMonth}-${this.mEnDay}" + "  " + "${this.mEndHour}:${decimalFormat.format(
                    mEndMinute.toLong()
                )}"
        }
        // The reminder list, repeat state, category and remark come straight from the schedule,
        // not from the parameters, before the labels are rebuilt.
        remindList = schedule.remindList
        repeatState = schedule.repeatSetting
        categoryId = schedule.categoryId
        categoryString = schedule.categoryString
        remarkString = schedule.remarksString
        // An empty category name is shown as "未分类", while the stored categoryString stays empty.
        add_schedule_type.text = if (TextUtils.isEmpty(categoryString)) "未分类" else categoryString
        add_schedule_remarks.text = remarkString
        // Both labels are rebuilt last because they read the begin fields and repeatState, which
        // were set just above.
        initScheduleRemind()
        initRepeatState(repeatState)
    }

    //设置重复事项回调,根据重复事项选择类型展示对应的数据
    @SuppressLint("SetTextI18n")
    fun initRepeatState(state: Int) {
        //设置重复：0:不重复 1:每天 2:每周 3:每月 4:每年 5:每农历月 6:每农历年
        // Only states 1 and 2 keep a weekday mask; the others drop one an earlier choice left.
        selectDays = 0
        // Codes 0 to 6 follow the mapping in the comment above. Any other value leaves both the
        // label and selectDays unchanged, apart from the reset to 0.
        when (state) {
            0 -> {
                selectDays = 0
                add_schedule_repeat.text = "不重复"
            }
            1 -> {
                //存储7天的周天数跟对应七天天的信息周天数以星期一到星期日分别对应（位数：1111111 0b前缀表示）
                selectDays = 0b01111111
                // 0b01111111 is 127, so bits 0 to 6 are all set and every weekday is selected.
                add_schedule_repeat.text = "每天"
            }
            2 -> {    //每周的星期几
                // The weekday of the begin date picks a single bit: Monday 1, Tuesday 2 and so on
                // up to Saturday 32, with Sunday 64. An unknown weekday string gives 0, which
                // toAddSchedule then treats as a one-off entry.
                val week = PlayDateUtils.getWeek(mBeginYear, mBeginMonth, mBeginDay)
                when (week) {
                    "周日" -> {
                        selectDays = 0b01000000
                    }
                    "周一" -> {
                        selectDays = 0b000000001
                    }
                    "周二" -> {
                        selectDays = 0b000000010
                    }
                    "周三" -> {
                        selectDays = 0b000000100
                    }
                    "周四" -> {
                        selectDays = 0b000001000
                    }
                    "周五" -> {
                        selectDays = 0b000010000
                    }
                    "周六" -> {
                        selectDays = 0b000100000
                    }
                    else -> {
                        selectDays = 0
                    }
                }
                add_schedule_repeat.text = "每" + week
            }
            3 -> { //每月
                // The monthly and yearly labels use the solar begin day and month; selectDays
                // stays 0 for these states.
                add_schedule_repeat.text = "每月${mBeginDay}日"
            }
            4 -> {   //每年
                add_schedule_repeat.text = "每年${mBeginMonth}月${mBeginDay}日"
            }
            5 -> { //每农历月
                // solarToLunar gets the solar begin date. Its first two elements are put into the
                // label, the second alone for the monthly case and both together for the yearly
                // case.
                val res = ZSLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                add_schedule_repeat.text = "农历每月${res[1]}号"
            }
            6 -> { //每农历年
                val res = ZSLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                add_schedule_repeat.text = "农历每年${res[0]}${res[1]}号"
            }
            else -> {
            }
        }
    }

    //设置提醒次数设置后回调
    @SuppressLint("SetTextI18n")
    fun initScheduleRemind() {
        // Minutes before the begin time, used only by the custom type 9; it stays 0 if customType
        // is not 1, 2 or 3.
        var minute = 0
        //不提醒
        if (remindList!!.size <= 0) {
            // With no reminders, the list is hidden and the row reads as "no reminder", using the
            // plain item background.
            rcv_add_schedule.visibility = View.GONE
            add_schedule_remind_view1.setBackgroundColor(
                this.requireActivity().resources.getColor(
                    R.color.play_edit_camera_material_item_bg,
                    null
                )
            )
            add_schedule_remind_title.text = "提醒"
            add_schedule_remind.text = "不提醒"
        } else if (remindList!!.size == 1) {
            //单个提醒
            rcv_add_schedule.visibility = View.GONE
            add_schedule_remind_view1.setBackgroundColor(
                this.requireActivity().resources.getColor(
                    R.color.play_edit_camera_material_item_bg,
                    null
                )
            )
            // A single reminder is described by its type: 1 means none, 2 means on time, 3 to 8
            // mean fixed lead times, and 9 means custom. Any other type leaves the title and text
            // as they were.
            when (remindList!![0].type) {
                1->{ //"不提醒"
                    rcv_add_schedule.visibility = View.GONE
                    add_schedule_remind_view1.setBackgroundColor(
                        this.requireActivity().resources.getColor(
                            R.color.play_edit_camera_material_item_bg,
                            null
                        )
                    )
                    add_schedule_remind_title.text = "提醒"
                    add_schedule_remind.text = "不提醒"
                }
                2->{ //"正点提醒"
                    add_schedule_remind_title.text = "正点提醒"
                    // The on-time case shows the begin time itself, so nothing needs to be
                    // computed.
                    add_schedule_remind.text = "$mBeginYear-$mBeginMonth-$mBeginDay" + "  " + "$mBeginHour:${decimalFormat.format(mBeginMinute.toLong())}"
                }
                3->{ //"5分钟前提醒"
                    add_schedule_remind_title.text = "5分钟前提醒"
                    // addTime gets the begin time as text and an offset in seconds; five minutes
                    // is -5*60 = -300. Calendar.MONTH in the result is 0-based again, so 1 is
                    // added when formatting.
                    calendar.time =
                        RCDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",
                            -5 * 60)
                    add_schedule_remind.text = "${calendar.get(
                        Calendar.YEAR
                    )}-${calendar.get(
                        Calendar.MONTH
                    ) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH
                    )}" + "  " + "${calendar.get(
                        Calendar.HOUR_OF_DAY
                    )}:${decimalFormat.format(calendar.get(Calendar.MINUTE).toLong())}"
                }
                4->{ //"10分钟前提醒"
                    add_schedule_remind_title.text = "10分钟前提醒"
                    calendar.time =
                        RCDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",
                            -10 * 60)
                    add_schedule_remind.text = "${calendar.get(
                        Calendar.YEAR
                    )}-${calendar.get(
                        Calendar.MONTH
                    ) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH
                    )}" + "  " + "${calendar.get(
                        Calendar.HOUR_OF_DAY
                    )}:${decimalFormat.format(calendar.get(Calendar.MINUTE).toLong())}"
                }
                5->{ //"30分钟前提醒"
                    add_schedule_remind_title.text = "30分钟前提醒"
                    calendar.time =
                        RCDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",
                            -30 * 60)
                    add_schedule_remind.text = "${calendar.get(
                        Calendar.YEAR
                    )}-${calendar.get(
                        Calendar.MONTH
                    ) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH
                    )}" + "  " + "${calendar.get(
                        Calendar.HOUR_OF_DAY
                    )}:${decimalFormat.format(calendar.get(Calendar.MINUTE).toLong())}"
                }
                6->{ //"1小时前提醒"
                    add_schedule_remind_title.text = "1小时前提醒"
                    calendar.time =
                        RCDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",
                            -60 * 60)
                    add_schedule_remind.text = "${calendar.get(
                        Calendar.YEAR
                    )}-${calendar.get(
                        Calendar.MONTH
                    ) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH
                    )}" + "  " + "${calendar.get(
                        Calendar.HOUR_OF_DAY
                    )}:${decimalFormat.format(calendar.get(Calendar.MINUTE).toLong())}"
                }
                7->{ //"1天前提醒"
                    add_schedule_remind_title.text = "1天前提醒"
                    calendar.time =
                        RCDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",
                            -24 * 60 * 60)
                    // One day is -24*60*60 = -86400 seconds, so a begin time of 9:05 is shown on
                    // the previous day at 9:05.
                    add_schedule_remind.text = "${calendar.get(
                        Calendar.YEAR
                    )}-${calendar.get(
                        Calendar.MONTH
                    ) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH
                    )}" + "  " + "${calendar.get(
                        Calendar.HOUR_OF_DAY
                    )}:${decimalFormat.format(calendar.get(Calendar.MINUTE).toLong())}"
                }
                8->{ //"3天前提醒"
                    add_schedule_remind_title.text = "3天前提醒"
                    calendar.time =
                        RCDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",
                            -24 * 60 * 60 * 3)
                    add_schedule_remind.text = "${calendar.get(
                        Calendar.YEAR
                    )}-${calendar.get(
                        Calendar.MONTH
                    ) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH
                    )}" + "  " + "${calendar.get(
                        Calendar.HOUR_OF_DAY
                    )}:${decimalFormat.format(calendar.get(Calendar.MINUTE).toLong())}"
                }
                9->{ //自定义
                    // The custom lead is data units of customType: 1 is minutes, 2 is hours and 3
                    // is days. With customType 2 and data 3, minute becomes 180 and the offset
                    // -10800 seconds.
                    when (remindList!![0].customType) {
                        1 -> {//分钟
                            add_schedule_remind_title.text = "${remindList!![0].data}分钟前提醒"
                            minute = remindList!![0].data
                        }
                        2 -> {//小时
                            add_schedule_remind_title.text = "${remindList!![0].data}小时前提醒"
                            minute = remindList!![0].data * 60
                        }
                        3 -> {//天
                            add_schedule_remind_title.text = "${remindList!![0].data}天前提醒"
                            minute = remindList!![0].data * 60 * 24
                        }
                    }
                    calendar.time =
                        RCDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",
                            -minute * 60)
                    add_schedule_remind.text = "${calendar.get(
                        Calendar.YEAR
                    )}-${calendar.get(
                        Calendar.MONTH
                    ) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH
                    )}" + "  " + "${calendar.get(
                        Calendar.HOUR_OF_DAY
                    )}:${decimalFormat.format(calendar.get(Calendar.MINUTE).toLong())}"
                }
            }
        } else {
            //多个提醒
            rcv_add_schedule.visibility = View.VISIBLE
            // Two or more reminders switch the row to a count, such as "3次", plus the visible
            // list, with a different background colour.
            add_schedule_remind_view1.setBackgroundColor(
                this.requireActivity().resources.getColor(
                    R.color.play_calendar_incident_bg,
                    null
                )
            )
            add_schedule_remind_title.text = "提醒次数"
            add_schedule_remind.text = "${remindList!!.size}次"
            // The adapter gets the begin time first, so it can work out each reminder's time when
            // the list is set.
            addScheduleListAdapter?.setBeginDate(
                mBeginYear,
                mBeginMonth,
                mBeginDay,
                mBeginHour,
                mBeginMinute
            )
            addScheduleListAdapter?.setList(remindList)
        }
    }
    
    /**
     * Defers to the base class only; the EventBus registration is released in onDestroy, not here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Distinct request codes let onActivityResult tell the four settings screens apart.
     */
    companion object {
        const val REQUEST_CODE_REMINDER_SETTING = 10001  //提醒设置
        const val REQUEST_CODE_REPEAT_SETTING = 10002    //重复设置
        const val REQUEST_CODE_CATEGORY_SETTING = 10003  //分类设置
        const val REQUEST_CODE_REMARKS_SETTING = 10004  //备注设置
    }
}
