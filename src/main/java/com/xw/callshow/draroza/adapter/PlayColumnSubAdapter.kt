/*
 * Binds a column entry's name into its title view. The name is repeated in tv_subscript_line only
 * when isSelected.
 */
package com.xw.callshow.draroza.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.bean.PlayColumnSubBean

class PlayColumnSubAdapter : BaseQuickAdapter<PlayColumnSubBean.Data.Col, BaseViewHolder>(R.layout.play_item_column_subscript) {

    override fun convert(holder: BaseViewHolder, item: PlayColumnSubBean.Data.Col) {

        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tv_subscript_title, item.name)

            // The line text marks the selected column, and unselected rows clear it so a recycled
            // row shows no stale marker.
            if (item.isSelected) {
                holder.setText(R.id.tv_subscript_line, item.name)
            } else {
                holder.setText(R.id.tv_subscript_line, "")
            }
        }
    }
}
