/*
 * Shows birthday rows, each wrapped in a SwipeRevealLayout whose open state ViewBinderHelper
 * tracks by row id. convert fills a selection checkbox and the name. It also builds a solar or
 * lunar date text, with or without the year, a line from RCDateUtils, and a days-until count. It
 * re-applies the drag lock and installs a swipe listener. When a row opens, its id goes to the
 * SwipeOpenListener set through setSwipeListener.
 */
package com.xw.callshow.draroza.ui.rc.adapter

import android.view.View
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.rc.Birthday
import com.xw.callshow.draroza.ui.rc.RCDateUtils
import com.xw.callshow.draroza.ui.rc.ZSLunarUtil

/**
 * Shows birthday rows with swipe-to-reveal actions. Opening a row reports its id through
 * SwipeOpenListener.
 */
class PlayBirthdayListAdapter :
    BaseQuickAdapter<Birthday, BaseViewHolder>(R.layout.item_rc_birthday_list) {
    /**
     * ViewBinderHelper keeps each row's open or closed state by key, so a recycled view is
     * restored to the state of the row it now shows.
     */
    var binderHelper: ViewBinderHelper? = ViewBinderHelper()
    /**
     * This flag is read on every bind, so a change only reaches rows bound afterwards and the list
     * must be refreshed for it to apply.
     */
    var isLockDrag = false
    private var swipeOpenListener: SwipeOpenListener? = null

    init {
        // Only one row may be open at a time; opening another row closes the previous one.
        binderHelper!!.setOpenOnlyOne(true)
    }

    fun setSwipeListener(swipeListener: SwipeOpenListener) {
        swipeOpenListener = swipeListener
    }

    override fun convert(helper: BaseViewHolder, data: Birthday) {
        // This must run on every bind so the helper links the reused layout to the current row's
        // id string.
        binderHelper!!.bind(
            helper.getView(R.id.swipe_layout),
            data.id.toString()
        )
        val cbSelected = helper.getView<CheckBox>(R.id.item_rc_birthday_select_checkbox)
        // iShowed toggles the checkbox, for a selection mode, and isSelected restores its checked
        // state on recycled views.
        cbSelected.visibility = if (data.iShowed) View.VISIBLE else View.GONE
        cbSelected.isChecked = data.isSelected
        helper.setText(R.id.item_rc_birthday_title, data.nickName)
        // When the year is hidden, it is dropped from the date text and the second line shows only
        // RCDateUtils.star.
        if (data.isGoneYear) {//取消年份
            if (data.isLunar) {
                // The lunar text joins the first two entries returned by solarToLunar, then adds
                // the solar month and day in parentheses. The conversion still uses mYear even
                // though the year is not shown.
                val mLunarMsg = ZSLunarUtil.solarToLunar(
                    data.mYear,
                    data.mMonth,
                    data.mDay
                )
                helper.setText(
                    R.id.item_rc_birthday_time,
                    mLunarMsg[0].toString() + mLunarMsg[1] + " (" + data.mMonth + "月" + data.mDay + "日)"
                )
            } else {
                helper.setText(
                    R.id.item_rc_birthday_time,
                    data.mMonth.toString() + "月" + data.mDay + "日"
                )
            }
            helper.setText(
                R.id.item_rc_birthday_come,
                RCDateUtils.star(data.mMonth, data.mDay)
            )
        } else {
            if (data.isLunar) {
                val mLunarMsg = ZSLunarUtil.solarToLunar(
                    data.mYear,
                    data.mMonth,
                    data.mDay
                )
                helper.setText(
                    R.id.item_rc_birthday_time,
                    data.mYear.toString() + "年" + mLunarMsg[0] + mLunarMsg[1] + " (" + data.mMonth + "月" + data.mDay + "日)"
                )
            } else {
                helper.setText(
                    R.id.item_rc_birthday_time,
                    data.mYear.toString() + "年" + data.mMonth + "月" + data.mDay + "日"
                )
            }
            helper.setText(
                R.id.item_rc_birthday_come,
                RCDateUtils.chineseZodiac(data.mYear) + "，" + RCDateUtils.star(
                    data.mMonth,
                    data.mDay
                )
            )
        }
        // The date is passed as an unpadded "year-month-day" string. A result above 0 shows "N
        // 天后", and any value of 0 or below shows the fixed today text.
        val surplusDay = RCDateUtils.getBirthDay(data.mYear.toString() + "-" + data.mMonth + "-" + data.mDay)
        if (surplusDay > 0) {
            helper.setText(R.id.item_rc_birthday_days, "$surplusDay 天后")
        } else {//今天出生
            helper.setText(R.id.item_rc_birthday_days, "今天出生")
        }
        val swipeRevealLayout = helper.getView<SwipeRevealLayout>(R.id.swipe_layout)
        swipeRevealLayout.setLockDrag(isLockDrag)
        // The listener is replaced on every bind so it captures this row's data. Only onOpened
        // reports the id, while close and slide events are ignored.
        swipeRevealLayout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onOpened(view: SwipeRevealLayout) {
                if (swipeOpenListener != null) {
                    swipeOpenListener?.onSwipeOpened(data.id)
                }
            }

            override fun onClosed(view: SwipeRevealLayout) {}
            override fun onSlide(
                view: SwipeRevealLayout,
                slideOffset: Float,
            ) {
            }
        })
    }

    /**
     * Implemented by the host to learn which row, by id, was just swiped open.
     */
    interface SwipeOpenListener {
        fun onSwipeOpened(id: Int?)
    }
}
