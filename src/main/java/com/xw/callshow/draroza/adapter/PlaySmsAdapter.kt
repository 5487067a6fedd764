/*
 * Shows each string in the list as the tv_msg text of one play_item_sms row.
 */
package com.xw.callshow.draroza.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R

class PlaySmsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.play_item_sms) {

    public override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_msg, item)
    }
}
