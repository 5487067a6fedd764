/*
 * Turns PlayColumnListBean.Data items into rows of draroza_item_new_search: title, singer and a
 * rounded cover image. A play control switches between a pause icon and label and a play icon and
 * label from isPlaying. Each row sends its play tap, with the row's current position, and its set
 * tap to a single Linstener held by the adapter. convert reads isPlaying only while binding, so
 * the owner must update the item and rebind it before the control changes.
 */
package com.xw.callshow.draroza.adapter

import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.bean.PlayColumnListBean
import kotlinx.android.synthetic.main.draroza_item_new_search.view.*

import app.draroza.feature.main.ads.click
import com.xw.callshow.draroza.adapter.PicassoRoundTransform

class PlayRingListAdapter :
        BaseQuickAdapter<PlayColumnListBean.Data, BaseViewHolder>(R.layout.draroza_item_new_search) {
    /**
     * No listener is set by default, and taps on either button do nothing until setButtonListener
     * supplies one.
     */
    private var mLinstener: Linstener? = null
    fun setButtonListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    override fun convert(holder: BaseViewHolder, item: PlayColumnListBean.Data) {
        // Empty strings are skipped rather than written, so a reused row can keep the title or
        // singer of the item it showed before.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_title, item.title)
        }

        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tv_singer, item.singer)
        }
        //加载图片
        val userBgImage = holder.getView<ImageView>(R.id.iv_pic)
        // Picasso loads the URL and rounds the bitmap with PicassoRoundTransform before putting it
        // into iv_pic; an empty URL starts no load.
        if (!TextUtils.isEmpty(item.imgurl)) {
            Picasso.get().load(item.imgurl).transform(PicassoRoundTransform(12)).into(userBgImage)
        }

        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_play,R.drawable.draroza_pause_circle)
            holder.setText(R.id.tv_play, "暂停")
        } else {
            holder.setImageResource(R.id.iv_play,R.drawable.draroza_play_circle)
            holder.setText(R.id.tv_play, "播放")
        }

        // holder.adapterPosition is looked up when the tap happens, so the listener gets the row's
        // current index, or -1 if the row has left the adapter.
        holder.itemView.ll_play.click{
            if (mLinstener != null) {
                mLinstener?.onPlay(holder.adapterPosition, item)
            }
        }

        holder.itemView.tv_set.click{
            if (mLinstener != null) {
                mLinstener?.onSet(item)
            }
        }
    }

    interface Linstener {
        fun onPlay(position: Int,item: PlayColumnListBean.Data)
        fun onSet(item: PlayColumnListBean.Data)
    }
}
