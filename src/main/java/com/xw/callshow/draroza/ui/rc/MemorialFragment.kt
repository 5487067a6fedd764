/*
 * Shows the commemoration days as swipeable rows whose edit, next and delete buttons open the
 * editor or a confirm dialog. The list is reloaded from CommemorationDayUtils in initData and on
 * every onResume. The field commemorationDays is shared between setupCommemorationDay, which
 * replaces it and pushes it to the adapter, and the child click listener, which indexes it by row
 * position. Between initView and onDestroyView the fragment subscribes to EventBus, and an
 * addSchedule message re-arms every schedule's reminder through Config. A banner is loaded into
 * fl_bill in initData and again after a result for request code 888.
 */
package com.xw.callshow.draroza.ui.rc

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.dialog.PlayCommonTipDialog
import com.xw.callshow.draroza.ui.base.BasePlayFragment
import com.xw.callshow.draroza.ui.rc.activity.PlayAddActivity
import com.xw.callshow.draroza.ui.rc.adapter.PlayCommemorationDayListAdapter
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.draroza.feature.main.ads.loadAd

class MemorialFragment : BasePlayFragment() {
    /**
     * Created in initView; the child click listener reads it with !!, so it relies on initView
     * having run.
     */
    private var commemorationDayListAdapter: PlayCommemorationDayListAdapter? = null
    /**
     * Holds the id of the row last swiped open, as text.
     */
    private var commemorationDaySwipeId: String? = null

    override fun setLayoutResId(): Int {
        return R.layout.play_memorial_fragment_rc
    }
    /**
     * Groups schedules by date, keeping dates in order of first appearance. For example, dates [a,
     * b, a] give two groups: a holds items 1 and 3, b holds item 2.
     */
    private fun initSchedulesDate(schedules: ArrayList<Schedule>):List<TempSchedule>{
        // Each group is filled by scanning every schedule, so n schedules over d dates take n·d
        // comparisons. Items keep their original order inside a group.
        val tempScheduleBeanList = mutableListOf<TempSchedule>()
        val dates = mutableListOf<String>() //  收集所有的日期后面进行去重
        schedules.forEach {
            dates.add(it.date)
        }
        dates.distinct().forEach {
            tempScheduleBeanList.add(TempSchedule(it, arrayListOf()))
        }
        for (i in tempScheduleBeanList.indices) {
            for (j in schedules.indices) {
                if (schedules[j].date == tempScheduleBeanList[i].date) {
                    (tempScheduleBeanList[i].tempScheduleBeanList).add(schedules[j])
                }
            }
        }
        return tempScheduleBeanList
    }

    /**
     * Starts empty and is replaced, not changed in place, by setupCommemorationDay. Row positions
     * from the adapter index into it.
     */
    private var commemorationDays = ArrayList<CommemorationDay>()
    override fun initView() {
        PlayStatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById<RelativeLayout>(R.id.rl_schedule_top)
        )
        // Paired with unregister in onDestroyView, so each created view holds one subscription.
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).layoutManager = LinearLayoutManager(
            requireActivity(), LinearLayoutManager.VERTICAL,
            false
        )
        // The layout's ids are named for schedules; the title and empty tip are set here for
        // commemoration days.
        requireView().findViewById<TextView>(R.id.tv_title).setText("纪念日列表")
        requireView().findViewById<TextView>(R.id.tv_tip).setText("暂无纪念日\n快创建纪念日，养成良好记录习惯\n让时间听你的话")
        commemorationDayListAdapter = PlayCommemorationDayListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).adapter = commemorationDayListAdapter
        // Only these three child ids reach onItemChildClick; taps on other children of a row are
        // not delivered to it.
        commemorationDayListAdapter?.addChildClickViewIds(R.id.tv_schedule_edit)
        commemorationDayListAdapter?.addChildClickViewIds(R.id.tv_schedule_next_todo)
        commemorationDayListAdapter?.addChildClickViewIds(R.id.tv_schedule_delete)
        commemorationDayListAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // position indexes commemorationDays, the same list handed to the adapter by
                // setList in setupCommemorationDay.
                commemorationDayListAdapter!!.binderHelper!!.openId = commemorationDays[position].id.toString()
                // Edit and next both open PlayAddActivity through actionStartCommemorationDay with
                // the same arguments and the tapped record.
                if (view.id == R.id.tv_schedule_edit || view.id == R.id.tv_schedule_next_todo) {
                    PlayAddActivity.actionStartCommemorationDay(
                        this@MemorialFragment,
                        2,
                        commemorationDays[position]
                    )
                } else if (view.id == R.id.tv_schedule_delete) {
                    // A new dialog is built on each delete tap and stored in commonTipDialog,
                    // replacing any earlier one.
                    commonTipDialog = PlayCommonTipDialog(requireActivity(), "", "您确定要删除这条纪念日信息吗？")
                    commonTipDialog!!.setConfirmListen(object : PlayCommonTipDialog.OnClickListen {
                        override fun onClickConfrim() {
                            // position is read when confirm is pressed. The list is then reloaded
                            // so the adapter and commemorationDays match again.
                            CommemorationDayUtils.deleteCommemorationDayList(commemorationDays[position])
                            setupCommemorationDay()
                        }
                    })
                    commonTipDialog!!.show()
                }
            }
        })
        commemorationDayListAdapter?.setSwipeListener(object : PlayCommemorationDayListAdapter.SwipeOpenListener {
            // A null id becomes the string "null".
            override fun onSwipeOpened(integer: Int?) {
                commemorationDaySwipeId = integer.toString()
            }
        })
        // The title-bar button opens the birthday editor with a blank Birthday from Config and
        // typeString.
        PlayRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_right_title), object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                PlayAddActivity.actionStartBirthday(
                    this@MemorialFragment,
                    typeString,
                    Config.createNewBirthday()
                )
            }
        })
        // A tap on the empty layout goes through actionStartSchedule with a blank Schedule from
        // Config.
        PlayRxUtils.doubleClick(
            requireView().findViewById<LinearLayout>(R.id.ll_schedule_empty),
            object : PlayRxUtils.OnEvent {
                override fun onEventClick() {
                    PlayAddActivity.actionStartSchedule(this@MemorialFragment, 2, Config.createNewSchedule())
                }
            })
    }

    /**
     * Passed to actionStartBirthday; this class never changes it from 0.
     */
    private var typeString = 0
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 888 reload the banner into fl_bill.
        if (requestCode == 888) {
            loadAd(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_bill)) {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private var commonTipDialog: PlayCommonTipDialog? = null

    /**
     * Runs on the main thread. Only the "addSchedule" message is handled, and it is ignored once
     * the activity is finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        when (fromMsg) {
            "addSchedule" -> {
                if (!requireActivity().isFinishing) {
                    updateSchedule()
                }
            }
        }
    }

    /**
     * Loads the list through getData, the same path as onResume, and also loads the banner, which
     * onResume does not.
     */
    override fun initData() {
        getData()
        loadAd(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_bill)) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made in PlayAddActivity show when returning.
        getData()
    }

    /**
     * initData and onResume both load through here.
     */
    private fun getData() {
        setupCommemorationDay()
    }

    fun setupCommemorationDay() {
        // Replacing the field means positions used by later clicks refer to this load.
        commemorationDays = CommemorationDayUtils.getCommemorationDayList()
        // An empty list hides the RecyclerView and shows the empty layout instead. The adapter
        // keeps its previous items in that case.
        if (commemorationDays.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.GONE
            commemorationDayListAdapter?.setList(commemorationDays)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.VISIBLE
        }
    }

    /**
     * Re-arms each stored schedule's next reminder. scheduleNextSchedule cancels the alarm for a
     * schedule that is marked or has no reminder left to come.
     */
    private fun updateSchedule() {
        ScheduleUtils.getScheduleList().forEach {
            Config.scheduleNextSchedule(it)
        }
    }
}
