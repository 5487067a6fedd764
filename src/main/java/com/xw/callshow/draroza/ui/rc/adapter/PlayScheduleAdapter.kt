/*
 * Shows one group per date, each holding a nested vertical list of that date's schedules ordered
 * by start time. Every bind creates a new layout manager and inner adapter. As a result
 * scheduleRecyclerAdapter points only at the adapter of the most recently bound group.
 */
package com.xw.callshow.draroza.ui.rc.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.rc.TempSchedule
import java.text.SimpleDateFormat

/**
 * 日程
 */
class PlayScheduleAdapter : BaseQuickAdapter<TempSchedule, BaseViewHolder>(R.layout.item_play_schedule) {
    var scheduleRecyclerAdapter: PlayScheduleRecyclerAdapter? = null
    private var df = SimpleDateFormat("HH:mm")
    override fun convert(holder: BaseViewHolder, item: TempSchedule) {
        holder.setText(R.id.tv_show_date, item.date)
        val rlv = holder.getView<RecyclerView>(R.id.rlv)
        val linearLayoutManager = LinearLayoutManager(context)
        rlv.layoutManager = linearLayoutManager
        scheduleRecyclerAdapter = PlayScheduleRecyclerAdapter()
        rlv.adapter = scheduleRecyclerAdapter

        val scheduleBeanList = item.tempScheduleBeanList
        // Sorts the item's own list in place by start time parsed as a clock time. This way "9:5"
        // comes before "10:00", which a text comparison would not do.
        scheduleBeanList.sortWith { o1, o2 ->
            df.parse("${o1?.beginHour}:${o1.beginMinute}").compareTo(df.parse("${o2?.beginHour}:${o2.beginMinute}"))
        }
        scheduleRecyclerAdapter?.setList(scheduleBeanList)
    }
}
