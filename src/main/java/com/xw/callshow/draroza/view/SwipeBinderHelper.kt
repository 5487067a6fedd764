/*
 * Every call goes to one private ViewBinderHelper, so binding, the open-only-one mode and closing
 * by id all act on the same per-id open state that the helper keeps.
 */
package com.xw.callshow.draroza.view

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper

/** ViewBinderHelper that also closes a row by id; setting openId (the row acted on) closes its menu. */
class SwipeBinderHelper {
    private val helper = ViewBinderHelper()

    var openId: String? = null
        set(value) {
            field = value
            // Assigning null only clears the field and closes nothing.
            value?.let { closeSwipe(it) }
        }

    fun setOpenOnlyOne(openOnlyOne: Boolean) = helper.setOpenOnlyOne(openOnlyOne)

    fun bind(layout: SwipeRevealLayout, id: String) = helper.bind(layout, id)

    fun closeSwipe(id: String) = helper.closeLayout(id)
}
