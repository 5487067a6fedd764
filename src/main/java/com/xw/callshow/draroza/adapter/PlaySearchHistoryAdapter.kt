/*
 * Lists saved search keywords as plain strings in draroza_item_search_history. A tap on a row's
 * delete icon sends that keyword to the Linstener set with setDeleteListener.
 */
package com.xw.callshow.draroza.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import kotlinx.android.synthetic.main.draroza_item_search_history.view.*

import org.jetbrains.anko.sdk27.coroutines.onClick

class PlaySearchHistoryAdapter :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.draroza_item_search_history) {
    private var mLinstener: Linstener? = null

    fun setDeleteListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        // The text is set even when it is empty, so no stale keyword is left on a recycled row.
        holder.setText(R.id.tv_keyword, item)

        // click handler run as a coroutine
        holder.itemView.iv_delete.onClick {
            if (mLinstener != null) {
                // The keyword is passed by value with no position, so the listener has to find it
                // in the data itself; two equal keywords cannot be told apart.
                mLinstener?.onClick(item)
            }
        }

    }

    interface Linstener {
        fun onClick(item: String)
    }
}
