/*
 * Binds PlayTimeItem entries into play_item_time rows. Each row labels the time with the "s后"
 * suffix, so 5 shows "5s后", and shows a checked or unchecked icon that follows isCheck.
 */
package com.xw.callshow.draroza.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.bean.PlayTimeItem

class PlayTimeItemAdapter : BaseQuickAdapter<PlayTimeItem, BaseViewHolder>(R.layout.play_item_time) {

    public override fun convert(holder: BaseViewHolder, item: PlayTimeItem) {
        holder.setText(R.id.tv_time, "${item.time}s后")
        // Each branch sets the icon explicitly, so reused holders show the current item's state.
        if (item.isCheck) {
            holder.setImageResource(R.id.iv_check, R.mipmap.play_checked)
        } else {
            holder.setImageResource(R.id.iv_check, R.mipmap.play_un_checked)
        }
    }
}
