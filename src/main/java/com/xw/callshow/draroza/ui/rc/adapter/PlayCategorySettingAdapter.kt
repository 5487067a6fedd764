/*
 * Binds category setting items to checkbox cells, each with its drawable resource drawn above its
 * label. Position 0 is always styled as the add entry and never checked. Any other row is checked
 * only when its id equals categoryId, so callers set categoryId and then refresh the list to move
 * the check.
 */
package com.xw.callshow.draroza.ui.rc.adapter

import android.annotation.SuppressLint
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.rc.CategorySettingBean
import com.xw.callshow.draroza.ui.rc.StyleUtils

/**
 * 分类设置
 */
class PlayCategorySettingAdapter :
    BaseQuickAdapter<CategorySettingBean, BaseViewHolder>(R.layout.item_category_setting) {
    /**
     * 只是确定选中的哪一个
     */
    var categoryId: Int = -1

    @SuppressLint("UseCompatLoadingForDrawables", "ResourceType")
    override fun convert(holder: BaseViewHolder, item: CategorySettingBean) {
        val checkBox = holder.getView<CheckBox>(R.id.categorySettingBtn)
        val drawable = context.getDrawable(item.imageString)
        // setCompoundDrawables uses the bounds as given, so the drawable needs its intrinsic
        // minimum size set here or it has no area to draw in.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        checkBox.setCompoundDrawables(null, drawable, null, null)
        checkBox.text = item.data
        // The first position takes the add styling whatever item it holds.
        if (holder.adapterPosition == 0) {
            checkBox.setBackgroundResource(R.drawable.bg_category_add)
            checkBox.setTextColor(context.resources.getColor(R.color.ts_color, null))
            checkBox.isChecked = false
        } else {
            checkBox.setBackgroundResource(StyleUtils.getReminderCheckboxIcon(context))
            checkBox.isChecked = categoryId == item.id
        }
    }
}
