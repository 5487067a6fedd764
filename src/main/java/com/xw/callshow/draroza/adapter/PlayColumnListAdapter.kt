/*
 * Binds PlayColumnListBean.Data items to ranked list rows with BaseQuickAdapter. convert fills the
 * title and aword text. It then shows either a leaderboard icon for the playing item or a 1-based
 * rank number coloured by position. Each bind reattaches two button handlers so they act on the
 * row's current item: one opens a web page for the item id, and the other passes the item to the
 * listener set through setSetListener.
 */
package com.xw.callshow.draroza.adapter

import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.bean.PlayColumnListBean
import com.xw.callshow.draroza.ui.web.WebHelper
import app.draroza.feature.main.ads.click

class PlayColumnListAdapter : BaseQuickAdapter<PlayColumnListBean.Data, BaseViewHolder>(R.layout.play_item_column_list) {

    interface Linstener {
        fun onClick(item: PlayColumnListBean.Data)
    }

    /**
     * Stays null until setSetListener is called, and taps on tv_set_ls do nothing until then.
     */
    private var mLinstener: Linstener? = null

    fun setSetListener(linstener: Linstener?) {
        this.mLinstener = linstener
    }

    override fun convert(holder: BaseViewHolder, item: PlayColumnListBean.Data) {
        // Empty values clear the text, so a recycled view shows none of the previous item's.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_title, item.title)
        } else {
            holder.setText(R.id.tv_title, "")
        }

        if (!TextUtils.isEmpty(item.aword)) {
            holder.setText(R.id.tv_time, item.aword)
        } else {
            holder.setText(R.id.tv_time, "")
        }

        // Both views' visibility is set in each branch, since a recycled row may have shown the
        // other one.
        if (item.isPlaying) {
            holder.setGone(R.id.tv_paxu_top, true)
            holder.setImageResource(R.id.iv_paxu_top, R.drawable.play_ic_leaderboard)
            holder.setVisible(R.id.iv_paxu_top, true)
        } else {
            // The first three rows get their own colours, and all later rows share one colour. The
            // rank text is layoutPosition + 1, so row 0 reads 1.
            if (holder.layoutPosition == 0) {
                holder.setTextColor(R.id.tv_paxu_top, Color.parseColor("#E12F2F"))
            } else if (holder.layoutPosition == 1) {
                holder.setTextColor(R.id.tv_paxu_top, Color.parseColor("#EB5F00"))
            } else if (holder.layoutPosition == 2) {
                holder.setTextColor(R.id.tv_paxu_top, Color.parseColor("#FFD445"))
            } else {
                holder.setTextColor(R.id.tv_paxu_top, Color.parseColor("#666666"))
            }
            holder.setText(R.id.tv_paxu_top, "${holder.layoutPosition + 1}")
            holder.setVisible(R.id.tv_paxu_top, true)
            holder.setGone(R.id.iv_paxu_top, true)
        }

        // The item id is passed as the wno query parameter.
        holder.itemView.findViewById<TextView>(R.id.tv_set_cl).click {
            //设为彩铃
            WebHelper.showWeb(this.context, "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=${item.id}", "szcl")
        }

        holder.itemView.findViewById<TextView>(R.id.tv_set_ls).click {
            if (mLinstener != null) {
                mLinstener?.onClick(item)
            }
        }

    }

}
