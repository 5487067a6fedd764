/*
 * Shows one of three lists in a single RecyclerView: schedules, birthdays or commemoration days,
 * picked by the int extra "typeString" (0, 1 or 2). initView reads the mode first, then sets the
 * title, the empty-state tip, the adapter and the item click handlers for that mode only. getData
 * runs from initData and again on every onResume. It reloads the mode's list from its Utils holder
 * and switches between the list and the empty layout. The header button and the empty layout open
 * PlayAddActivity with a new item from Config. Deleting asks for confirmation and then reloads the
 * list. EventBus is registered in initView and unregistered in onDestroy, and the "addSchedule"
 * message is handled in onEvent.
 */
package com.xw.callshow.draroza.ui.rc.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.dialog.PlayCommonTipDialog
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.ui.rc.Birthday
import com.xw.callshow.draroza.ui.rc.BirthdayUtils
import com.xw.callshow.draroza.ui.rc.CommemorationDay
import com.xw.callshow.draroza.ui.rc.CommemorationDayUtils
import com.xw.callshow.draroza.ui.rc.Config
import com.xw.callshow.draroza.ui.rc.Schedule
import com.xw.callshow.draroza.ui.rc.ScheduleUtils
import com.xw.callshow.draroza.ui.rc.TempSchedule
import com.xw.callshow.draroza.ui.rc.adapter.PlayBirthdayListAdapter
import com.xw.callshow.draroza.ui.rc.adapter.PlayCommemorationDayListAdapter
import com.xw.callshow.draroza.ui.rc.adapter.PlayScheduleAdapter
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil

import java.text.SimpleDateFormat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Only one of the three adapters is ever created, so the other two stay null and their safe calls
 * do nothing.
 */
class PlayScheduleActivity : BasePlayActivity() {

    // layout resource id
    override fun setLayoutId(): Int = 2131492968

    /**
     * Each adapter is created in initView only when typeString selects it.
     */
    private var scheduleAdapter: PlayScheduleAdapter? = null
    private var birthdayListAdapter: PlayBirthdayListAdapter? = null
    private var commemorationDayListAdapter: PlayCommemorationDayListAdapter? = null

    /**
     * These hold the last lists loaded by the setup methods. The click listeners index them by
     * adapter position, so they must match the data given to setList.
     */
    private var schedules: ArrayList<Schedule> = arrayListOf()
    private var birthdays: ArrayList<Birthday> = arrayListOf()
    private var commemorationDays: ArrayList<CommemorationDay> = arrayListOf()


    // 0 = schedules, 1 = birthdays, 2 = commemoration days
    private var typeString = 0
    /**
     * Set when a row's swipe menu opens. Since the id is an Int?, a null id is stored as the
     * string "null".
     */
    private var birthdaySwipeId: String? = null
    private var commemorationDaySwipeId: String? = null

    /**
     * Only the most recent delete-confirmation dialog is kept here. A new one replaces it on each
     * delete tap.
     */
    private var commonTipDialog: PlayCommonTipDialog? = null
    /**
     * Used only to parse Schedule.date for sorting, so every schedule date must match this pattern
     * or parse throws.
     */
    private var df = SimpleDateFormat("yyyy年MM月dd日")

    /**
     * Groups schedules by date string, keeping the order in which each date first appears. For
     * example, dates [A, B, A] give [TempSchedule(A, [s1, s3]), TempSchedule(B, [s2])]. The caller
     * sorts beforehand, so the groups come out in ascending date order.
     */
    private fun initSchedulesDate(list: ArrayList<Schedule>): List<TempSchedule> {
        val temSchedule = mutableListOf<TempSchedule>()
        val dataList = mutableListOf<String>()
        list.forEach {
            dataList.add(it.date)
        }
        // distinct keeps the first occurrence of each date, which fixes the group order.
        val seList = dataList.distinct()

        seList.forEach {
            temSchedule.add(TempSchedule(it, arrayListOf()))
        }
        // Nested scan over groups × schedules keeps each group's items in their original list
        // order.
        for (i in temSchedule.indices) {
            for (j in list.indices) {
                if (list[j].date == temSchedule[i].date) {
                    temSchedule[i].tempScheduleBeanList.add(list[j])
                }
            }
        }
        return temSchedule
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_finish).setOnClickListener { finish() }
        // typeString must be read before the when below, because the when decides which adapter
        // and listeners exist. Without the extra, the mode defaults to 0 (schedules).
        intent?.let {
            typeString = it.getIntExtra("typeString", 0)
        }
        PlayStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_schedule_top))
        EventBus.getDefault().register(this)
        findViewById<RecyclerView>(R.id.rcv_schedule_list).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // Mode 0 only attaches the schedule adapter. It registers no child-click or swipe
        // handlers, and the default title and tip from the layout stay in place.
        when (typeString) {
            0 -> {
                scheduleAdapter =
                    PlayScheduleAdapter()
                findViewById<RecyclerView>(R.id.rcv_schedule_list).adapter = scheduleAdapter
            }
            1 -> {
                findViewById<TextView>(R.id.tv_title).text = "生日列表"
                findViewById<TextView>(R.id.tv_tip).text = "暂无生日\n快创建生日，养成良好记录习惯\n让时间听你的话"
                birthdayListAdapter =
                    PlayBirthdayListAdapter()
                findViewById<RecyclerView>(R.id.rcv_schedule_list).adapter = birthdayListAdapter
                birthdayListAdapter?.let {
                    // two item views that open the editor, then the delete button
                    it.addChildClickViewIds(
                        2131296619,
                        2131296712,
                        2131296616
                    )

                    // Closes the swipe menu of the tapped row before acting. The row is keyed by
                    // its id as a string.
                    it.setOnItemChildClickListener(object : OnItemChildClickListener {
                        override fun onItemChildClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            birthdayListAdapter!!.binderHelper!!.closeLayout(birthdays[position].id.toString())
                            when (view.id) {
                                // Both of the first two ids open the same birthday editor with
                                // type 1 and the tapped item.
                                2131296619 -> {
                                    PlayAddActivity.actionStartBirthday(this@PlayScheduleActivity, 1, birthdays[position])
                                }
                                2131296712 -> {
                                    PlayAddActivity.actionStartBirthday(this@PlayScheduleActivity, 1, birthdays[position])
                                }
                                2131296616 -> {
                                    // 弹出dialog
                                    commonTipDialog = PlayCommonTipDialog(
                                        this@PlayScheduleActivity,
                                        "",
                                        "您确定要删除这条生日信息吗？"
                                    )
                                    // position is captured now but used only when the user
                                    // confirms. Then setupBirthday reloads the list from
                                    // BirthdayUtils and refreshes the adapter.
                                    commonTipDialog!!.setConfirmListen(object :
                                        PlayCommonTipDialog.OnClickListen {
                                        override fun onClickConfrim() {
                                            BirthdayUtils.deleteBirthdayList(birthdays[position])
                                            setupBirthday()
                                        }
                                    })
                                    commonTipDialog!!.show()
                                }
                            }
                        }
                    })
                    // Records which birthday row's swipe menu is open.
                    birthdayListAdapter!!.setSwipeListener(object:PlayBirthdayListAdapter.SwipeOpenListener{
                        override fun onSwipeOpened(id: Int?) {
                            birthdaySwipeId=id.toString()
                        }
                    })
                }
            }
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "纪念日列表"
                findViewById<TextView>(R.id.tv_tip).text =
                    "暂无纪念日\n快创建纪念日，养成良好记录习惯\n让时间听你的话"
                commemorationDayListAdapter =
                    PlayCommemorationDayListAdapter()
                findViewById<RecyclerView>(R.id.rcv_schedule_list).adapter = commemorationDayListAdapter
                commemorationDayListAdapter?.let {
                    // two item views that open the editor, then the delete button
                    it.addChildClickViewIds(
                        2131296626,
                        2131296718,
                        2131296623

                    )

                    it.setOnItemChildClickListener(object : OnItemChildClickListener {
                        override fun onItemChildClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            // Same flow as the birthday branch: close the row's swipe menu, open
                            // the editor with type 2 for the first two ids, or confirm and delete
                            // for the third.
                            commemorationDayListAdapter!!.binderHelper!!.closeSwipe(commemorationDays[position].id.toString())

                            when (view.id) {
                                2131296626 -> {
                                    PlayAddActivity.actionStartCommemorationDay(this@PlayScheduleActivity, 2, commemorationDays[position])
                                }
                                2131296718 -> {
                                    PlayAddActivity.actionStartCommemorationDay(this@PlayScheduleActivity, 2, commemorationDays[position])
                                }
                                2131296623 -> {
                                    // 弹出dialog
                                    commonTipDialog = PlayCommonTipDialog(
                                        this@PlayScheduleActivity,
                                        "",
                                        "您确定要删除这条纪念日信息吗？"
                                    )
                                    // After deletion, setupCommemorationDay reloads from
                                    // CommemorationDayUtils, which switches to the empty layout if
                                    // the list is now empty.
                                    commonTipDialog!!.setConfirmListen(object :
                                        PlayCommonTipDialog.OnClickListen {
                                        override fun onClickConfrim() {
                                            CommemorationDayUtils.deleteCommemorationDayList(commemorationDays[position])
                                            setupCommemorationDay()
                                        }
                                    })
                                    commonTipDialog!!.show()
                                }
                            }
                        }
                    })
                    commemorationDayListAdapter!!.setSwipeListener(object:PlayCommemorationDayListAdapter.SwipeOpenListener{
                        override fun onSwipeOpened(id: Int?) {
                            commemorationDaySwipeId=id.toString()
                        }
                    })

                }

            }
        }

        // 新增日程
        PlayRxUtils.doubleClick(findViewById<TextView>(R.id.tv_right_title), object : PlayRxUtils.OnEvent {
            // typeString is passed through as the editor type. A value outside 0..2 matches no
            // branch here, so the button does nothing.
            override fun onEventClick() {
                when (typeString) {
                    0 -> PlayAddActivity.actionStartSchedule(this@PlayScheduleActivity,typeString, Config.createNewSchedule())
                    1 -> PlayAddActivity.actionStartBirthday(this@PlayScheduleActivity, typeString,Config.createNewBirthday())
                    2 -> PlayAddActivity.actionStartCommemorationDay(this@PlayScheduleActivity,typeString, Config.createNewCommemorationDay())
                }
            }
        })
        // Tapping the empty-state layout also creates a new item. Here any mode other than 1 or 2
        // falls to the schedule editor with type 0.
        PlayRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_schedule_empty), object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                when (typeString) {
                    1 -> PlayAddActivity.actionStartBirthday(this@PlayScheduleActivity, 1, Config.createNewBirthday())
                    2 -> PlayAddActivity.actionStartCommemorationDay(this@PlayScheduleActivity, 2, Config.createNewCommemorationDay())
                    else -> PlayAddActivity.actionStartSchedule(this@PlayScheduleActivity, 0, Config.createNewSchedule())
                }
            }
        })
    }

    /**
     * initData and onResume both go through getData, so the list is loaded on first show and again
     * whenever the activity returns, for example from PlayAddActivity.
     */
    override fun initData() {
        getData()
    }

    private fun getData() {
        when (typeString) {
            // 查询日程列表
            0 -> {
                setupSchedules()
            }
            1 -> {
                setupBirthday()
            }
            2 ->{
                setupCommemorationDay()
            }
        }

    }

    /**
     * Replaces the field with BirthdayUtils.birthdayList, then shows the list or the empty layout.
     * setList is called only when the list is non-empty.
     */
    fun setupBirthday() {
        birthdays = BirthdayUtils.birthdayList
        if (birthdays.size > 0) {
            findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.GONE
            birthdayListAdapter?.setList(birthdays)
        } else {
            findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.VISIBLE
        }
    }

    fun setupCommemorationDay() {
        // Same pattern as setupBirthday, for commemoration days.
        commemorationDays = CommemorationDayUtils.commemorationDayList
        if (commemorationDays.size > 0) {
            findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.GONE
            commemorationDayListAdapter?.setList(commemorationDays)
        } else {
            findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.VISIBLE
        }
    }
    /**
     * Loads schedules, sorts them by parsed date, then gives the adapter date groups instead of
     * individual schedules.
     */
    private fun setupSchedules() {
        schedules = ScheduleUtils.scheduleList
        if (schedules.size > 0) {
            findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.GONE

            // The sort runs in place on the list held in the field. The !! calls throw if the list
            // holds a null element.
            schedules.sortWith(object : Comparator<Schedule> {
                override fun compare(p0: Schedule?, p1: Schedule?): Int {
                    val before = df.parse(p0!!.date)
                    val after = df.parse(p1!!.date)
                    return before.compareTo(after)
                }

            })
            // The adapter receives List<TempSchedule>. For example, three schedules on two dates
            // become two rows.
            scheduleAdapter?.setList(initSchedulesDate(schedules))
        } else {
            findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.VISIBLE
        }
    }

    /**
     * Runs Config.scheduleNextSchedule on every stored schedule. It does not touch the adapter;
     * the shown list is rebuilt by getData on the next onResume.
     */
    private fun updateSchedule() {
        val scheduleList = ScheduleUtils.scheduleList
        scheduleList.forEach {
            Config.scheduleNextSchedule(it)
        }
    }

    /**
     * Reloads the current mode's data each time the activity comes to the foreground.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    /**
     * Pairs with the register call in initView so the bus stops holding this activity after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 刷新当前日程
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        // Delivered on the main thread. Messages are ignored while the activity is finishing, and
        // only "addSchedule" is acted on.
        if (!isFinishing) {
            when (fromMsg) {
                "addSchedule" -> {
                    updateSchedule()
                }
            }
        }
    }


}
