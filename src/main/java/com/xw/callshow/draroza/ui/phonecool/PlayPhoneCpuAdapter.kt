/*
 * Binds each PlayPhoneCpuScanBean to a play_item_cpu_item row: content goes to tv_content, and the
 * isComplete flag picks which of the two status views is visible.
 */
package com.xw.callshow.draroza.ui.phonecool

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One row per scan item. It shows the text, then swaps the lottiew animation for the iv_select
 * mark once the item is complete.
 */
class PlayPhoneCpuAdapter(val mcontext: Context) : BaseQuickAdapter<PlayPhoneCpuScanBean, BaseViewHolder>(com.xw.callshow.draroza.R.layout.play_item_cpu_item) {
    /**
     * Runs on every bind, recycled rows included, so a change to isComplete shows only after the
     * row is bound again, for example through notifyItemChanged.
     */
    public override fun convert(holder: BaseViewHolder, item: PlayPhoneCpuScanBean) {
        holder.setText(com.xw.callshow.draroza.R.id.tv_content,item.content)

        // Both views are set on every bind because recycled rows would otherwise keep a previous
        // item's visibility.
        if(!item.isComplete){
            holder.setVisible(com.xw.callshow.draroza.R.id.lottiew,true)
            holder.setGone(com.xw.callshow.draroza.R.id.iv_select,true)
        }else{
            holder.setGone(com.xw.callshow.draroza.R.id.lottiew,true)
            holder.setVisible(com.xw.callshow.draroza.R.id.iv_select,true)
        }

    }
}
