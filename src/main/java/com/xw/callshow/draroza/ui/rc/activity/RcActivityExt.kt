package com.xw.callshow.draroza.ui.rc.activity

import com.chauthai.swipereveallayout.ViewBinderHelper
import com.xw.callshow.draroza.ui.rc.adapter.PlayCategorySettingAdapter

/** Closes the swipe menu of the row with this id. */
fun ViewBinderHelper.closeSwipe(id: String) = closeLayout(id)

fun PlayCategorySettingAdapter.setCategoryId(id: Int) {
    categoryId = id
}
