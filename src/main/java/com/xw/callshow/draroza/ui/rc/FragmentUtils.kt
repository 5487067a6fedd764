/*
 * Switches fragments inside one container by hiding the current one and showing or adding the
 * next. It also returns fixed drawables for the rc tab indicator and category tiles.
 */
package com.xw.callshow.draroza.ui.rc

import android.content.Context
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.xw.callshow.draroza.R

object FragmentUtils {
    /** Hides `from` and adds `to` (tag = index) or shows it again; returns `to`. */
    fun switchContent(fm: FragmentManager?, from: Fragment?, to: Fragment?, @IdRes container: Int, index: Int, flag: Boolean): Fragment? {
        // Switching to the fragment already shown, or to null, makes no transaction. Otherwise fm
        // must not be null.
        if (from === to || to == null) return to
        val transaction = fm!!.beginTransaction()
        if (from != null) transaction.hide(from)
        // A fragment added once stays added and is later only hidden and shown, so its views and
        // state survive switches. Its tag is index as text.
        if (to.isAdded) transaction.show(to) else transaction.add(container, to, index.toString())
        if (flag) transaction.addToBackStack(null)
        // commitAllowingStateLoss also runs after onSaveInstanceState, where a plain commit would
        // throw IllegalStateException.
        transaction.commitAllowingStateLoss()
        return to
    }
}

/**
 * Both icons are fixed drawables, the same for every context passed in.
 */
object StyleUtils {
    /** The indicator under the selected tab. */
    fun getRBIcon(ctx: Context): Int = R.drawable.rc_tab_indicator

    /** Background of a category tile, checked or not. */
    fun getReminderCheckboxIcon(ctx: Context): Int = R.drawable.rc_category_tile
}
