/*
 * Binds ColsDTO columns into play_item_video_sub rows. Each name is shown in tv_sub. A selected
 * column is colored play_pink and its name repeats in tv_select, while other columns are play_gray
 * with tv_select emptied.
 */
package com.xw.callshow.draroza.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.bean.PlayVideoSubBean

class PlayVideoSubAdapter : BaseQuickAdapter<PlayVideoSubBean.DataDTO.ColsDTO, BaseViewHolder>(com.xw.callshow.draroza.R.layout.play_item_video_sub) {
    public override fun convert(holder: BaseViewHolder, item: PlayVideoSubBean.DataDTO.ColsDTO) {
        // A null or empty name skips all binding, so neither text nor color is set for that row.
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(com.xw.callshow.draroza.R.id.tv_sub, item.name)
            if (item.isSelected) {
                holder.setTextColor(com.xw.callshow.draroza.R.id.tv_sub, context.resources.getColor(com.xw.callshow.draroza.R.color.play_pink))
                holder.setText(com.xw.callshow.draroza.R.id.tv_select, item.name)
            } else {
                holder.setTextColor(com.xw.callshow.draroza.R.id.tv_sub, context.resources.getColor(com.xw.callshow.draroza.R.color.play_gray))
                holder.setText(com.xw.callshow.draroza.R.id.tv_select, "")
            }
        }
    }
}
