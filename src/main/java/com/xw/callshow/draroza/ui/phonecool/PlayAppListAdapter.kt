/*
 * Binds a list of Drawable icons to play_item_app_message rows, and Glide loads each icon into
 * that row's iv_icon ImageView using the context passed to the adapter.
 */
package com.xw.callshow.draroza.ui.phonecool

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R

class PlayAppListAdapter(val mcontext: Context) :
    BaseQuickAdapter<Drawable, BaseViewHolder>(R.layout.play_item_app_message) {
    public override fun convert(holder: BaseViewHolder, item: Drawable) {
        Glide.with(mcontext).load(item).into(holder.getView<View>(R.id.iv_icon) as ImageView)

    }
}
