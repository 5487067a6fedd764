/*
 * Binds PlayStyleItem entries into play_item_style rows. Each row shows the item's image resource,
 * and the iv_select mark is visible only when the item's isCheck is true.
 */
package com.xw.callshow.draroza.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.bean.PlayStyleItem

class PlayStyleItemAdapter : BaseQuickAdapter<PlayStyleItem, BaseViewHolder>(R.layout.play_item_style) {

    public override fun convert(holder: BaseViewHolder, item: PlayStyleItem) {
        holder.setImageResource(R.id.iv_style, item.resource)
        // Both branches set visibility, so a reused view holder always shows the current item's
        // check state.
        if (item.isCheck) {
            holder.setVisible(R.id.iv_select, true)
        } else {
            holder.setVisible(R.id.iv_select, false)
        }
    }
}
