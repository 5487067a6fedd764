/*
 * Binds one schedule row inside a date group. The row shows the start time with two-digit minutes,
 * the content, a reminder count, an optional end, and timeline connectors; a click opens the
 * details screen. cDate is read once, when the adapter is created, and is compared as year, month
 * and day.
 */
package com.xw.callshow.draroza.ui.rc.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.rc.Schedule
import com.xw.callshow.draroza.ui.rc.ZSCalendarUtil
import com.xw.callshow.draroza.ui.rc.activity.PlayScheduleDetailsActivity
import java.text.DecimalFormat

/**
 * 日程
 */
class PlayScheduleRecyclerAdapter : BaseQuickAdapter<Schedule, BaseViewHolder>(R.layout.itme_play_schedule_recycler) {
    private var cDate: IntArray? = ZSCalendarUtil.getCurrentDate()
    private var decimalFormat = DecimalFormat("00")
    override fun convert(holder: BaseViewHolder, item: Schedule) {
        // Minutes are padded to two digits, so hour 9 minute 5 shows as "9:05".
        holder.setText(R.id.tv_show_date2, "${item.beginHour}:${decimalFormat.format(item.beginMinute)}")
        holder.setText(R.id.tv_remind_content, item.content)
        // A lone reminder of type 1 hides the label. Any other case shows the count, e.g. two
        // reminders give "2个提醒".
        if (item.remindList?.size == 1 && item.remindList!![0].type == 1) {
            holder.setVisible(R.id.tv_remind, false)
        } else {
            holder.setVisible(R.id.tv_remind, true)
            holder.setText(R.id.tv_remind, "${item.remindList?.size}个提醒")
        }
        // The end shows when one is set (endYear 0 means none): as a time when it falls today,
        // otherwise as a date.
        if (item.endYear > 0) {
            holder.setVisible(R.id.tv_show_end_time, true)
            if (item.endYear == cDate!![0]&&item.endMonth == cDate!![1]&&item.enDay == cDate!![2])
                holder.setText(R.id.tv_show_end_time, "${item.endHour}:${decimalFormat.format(item.endMinute)}结束")
            else
                holder.setText(R.id.tv_show_end_time, "${item.endYear}-${item.endMonth}-${item.enDay}结束")
        } else {
            holder.setVisible(R.id.tv_show_end_time, false)
        }
        // The first row hides its upper connector line.
        if (holder.adapterPosition == 0)
            holder.setVisible(R.id.viewTop, false)
        else
            holder.setVisible(R.id.viewTop, true)

        // The last row hides its lower connector only when the list has more than one row, so a
        // single row keeps it.
        if (holder.adapterPosition == data.size - 1&&data.size>1)
            holder.setVisible(R.id.viewBottom, false)
        else
            holder.setVisible(R.id.viewBottom, true)
        // The click passes the bound item to the details screen.
        holder.itemView.setOnClickListener{
            PlayScheduleDetailsActivity.actionStart(context,item)
        }
    }

}
