/*
 * Shows PlayColumnListBean.Data search results in draroza_item_search_result: a title, the aword
 * text and either a rank number or a pause icon, depending on isPlaying. Each row has two set
 * buttons. One opens a web page through WebHelper for the item's id. The other hands the item to
 * the Linstener given to setSetListener.
 */
package com.xw.callshow.draroza.adapter

import android.graphics.Color
import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.bean.PlayColumnListBean
import com.xw.callshow.draroza.ui.web.WebHelper
import kotlinx.android.synthetic.main.draroza_item_search_result.view.*

import app.draroza.feature.main.ads.click

class PlaySearchAdapter :
        BaseQuickAdapter<PlayColumnListBean.Data, BaseViewHolder>(R.layout.draroza_item_search_result) {
    private var mLinstener: Linstener? = null
    fun setSetListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    override fun convert(holder: BaseViewHolder, item: PlayColumnListBean.Data) {
        // Empty fields are skipped, so a recycled row keeps the text it showed before; the second
        // line shows aword, not singer.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.name_tv, item.title)
        }

        if (!TextUtils.isEmpty(item.aword)) {
            holder.setText(R.id.singer_tv, item.aword)
        }

        // Each branch sets both the icon and the number view, so one always hides the other. A
        // playing row shows the pause icon in place of its rank. An idle row clears the icon with
        // resource 0, hides it and shows the rank.
        if (item.isPlaying) {
            holder.setGone(R.id.num_tv,true)
            holder.setVisible(R.id.iv_play_state,true)
            holder.setImageResource(R.id.iv_play_state,R.drawable.draroza_pause_circle)
            holder.setTextColor(R.id.name_tv,Color.parseColor("#333333"))
        } else {
            holder.setTextColor(R.id.name_tv,Color.parseColor("#333333"))
            holder.setImageResource(R.id.iv_play_state,0)
            holder.setGone(R.id.iv_play_state,true)
            holder.setVisible(R.id.num_tv,true)
            // holder.position counts from zero, so the first row shows "1" and the fourth shows
            // "4".
            holder.setText(R.id.num_tv,(holder.position+1).toString())
        }

        holder.itemView.tv_set_cl.click{
            // item.id is added to the end of the query string, so each row opens a page for its
            // own entry.
            WebHelper.showWeb(context,"https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno="+item.id,"szcl")
        }

        holder.itemView.tv_set_ls.click{
            // The listener receives the whole item, and with none registered the tap is ignored.
            if (mLinstener != null) {
                mLinstener?.onClick(item)
            }
        }
    }

    interface Linstener {
        fun onClick(item: PlayColumnListBean.Data)
    }
}
