/*
 * Binds anniversary entries into swipeable rows. Each row shows a name, a date line, a zodiac or
 * star line, and a days-remaining label. The date line is solar or lunar and shows the year unless
 * isGoneYear is set. SwipeBinderHelper keeps each row's swipe state keyed by the item id. Opening
 * a row reports that id to the listener given to setSwipeListener. isLockDrag is read only during
 * binding, so a change shows after the rows are rebound.
 */
package com.xw.callshow.draroza.ui.rc.adapter

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.rc.CommemorationDay
import com.xw.callshow.draroza.ui.rc.RCDateUtils
import com.xw.callshow.draroza.ui.rc.ZSLunarUtil
import com.xw.callshow.draroza.view.SwipeBinderHelper

/**
 * 纪念日
 */
class PlayCommemorationDayListAdapter :
    BaseQuickAdapter<CommemorationDay, BaseViewHolder>(R.layout.item_commemoration_date) {
    private var swipeOpenListener: SwipeOpenListener? = null
    var binderHelper: SwipeBinderHelper? = null
    var isLockDrag = false


    init {
        binderHelper = SwipeBinderHelper()
        // Asks the helper to let only one row be open at a time.
        binderHelper!!.setOpenOnlyOne(true)
    }

    interface SwipeOpenListener {
        fun onSwipeOpened(id: Int?)
    }

    fun setSwipeListener(swipeOpenListener: SwipeOpenListener) {
        this.swipeOpenListener = swipeOpenListener
    }

    override fun convert(holder: BaseViewHolder, item: CommemorationDay) {
        // The key is the id as text, so two items with the same id share one swipe state.
        binderHelper!!.bind(holder.getView<SwipeRevealLayout>(R.id.swipe_commemoration), item.id.toString())
        val rbRemindTime = holder.getView<CheckBox>(R.id.rbRemindTime)
        // The selection checkbox shows only when the item is flagged for display; its checked
        // state comes from isSelected.
        rbRemindTime.visibility = if (item.iShowed) View.VISIBLE else View.GONE
        rbRemindTime.isChecked = item.isSelected
        holder.setText(R.id.tvNickName, item.nickName)
        // Without a year, a lunar date is the first two lunar parts followed by the solar date,
        // e.g. month 3, day 5 gives "… (3月5日)".
        if (item.isGoneYear) {
            if (item.isLunar) {
                val lunar = ZSLunarUtil.solarToLunar(item.mYear, item.mMonth, item.mDay)
                holder.setText(R.id.tv_birthday_year, lunar[0] + lunar[1] + " (${item.mMonth}月${item.mDay}日)")
            } else
                holder.setText(R.id.tv_birthday_year, "${item.mMonth}月${item.mDay}日")
            // A date without a year gets only the star sign, because the zodiac depends on the
            // year.
            holder.setText(R.id.tvNickDate, RCDateUtils.star(item.mMonth, item.mDay))
        } else {
            if (item.isLunar) {
                val lunar = ZSLunarUtil.solarToLunar(item.mYear, item.mMonth, item.mDay)
                holder.setText(
                    R.id.tv_birthday_year,
                    "${item.mYear}年${lunar[0] + "" + lunar[1]} (${item.mMonth}月${item.mDay}日)"
                )
            } else
                holder.setText(R.id.tv_birthday_year, "${item.mYear}年${item.mMonth}月${item.mDay}日")
            holder.setText(
                R.id.tvNickDate,
                "${RCDateUtils.chineseZodiac(item.mYear)}，${RCDateUtils.star(item.mMonth, item.mDay)}"
            )
        }
        // A result of 0 or less is shown as the day itself rather than a countdown.
        val birthDay = RCDateUtils.getBirthDay("${item.mYear}-${item.mMonth}-${item.mDay}")
        if (birthDay > 0) holder.setText(R.id.tvNickDan, birthDay.toString() + " 天后") else holder.setText(
            R.id.tvNickDan,
            "今天纪念日"
        )
        val srl = holder.getView<SwipeRevealLayout>(R.id.swipe_commemoration)
        srl.setLockDrag(isLockDrag)
        // The listener is set again on each bind so the reported id is that of the item now bound
        // to this layout.
        srl.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onOpened(layout: SwipeRevealLayout) {
                swipeOpenListener?.onSwipeOpened(item.id)
            }

            override fun onClosed(layout: SwipeRevealLayout) {

            }

            override fun onSlide(layout: SwipeRevealLayout, slideOffset: Float) {

            }

        })
    }
}
