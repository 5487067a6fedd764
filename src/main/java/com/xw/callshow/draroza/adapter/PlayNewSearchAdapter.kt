/*
 * Binds each PlayColumnListBean.Data of a list into draroza_item_new_search: title, singer, a
 * rounded cover image and a play control that shows a pause look or a play look depending on
 * isPlaying. Taps on the play area and on the set button go to the one Linstener given to
 * setButtonListener. convert reads isPlaying only while binding, so the host has to change the
 * flag and rebind the row before the control changes.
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

class PlayNewSearchAdapter :
        BaseQuickAdapter<PlayColumnListBean.Data, BaseViewHolder>(R.layout.draroza_item_new_search) {
    /**
     * Stays null until setButtonListener is called; while null, both row buttons ignore taps.
     */
    private var mLinstener: Linstener? = null
    fun setButtonListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    override fun convert(holder: BaseViewHolder, item: PlayColumnListBean.Data) {
        // An empty or null title skips setText, so tv_title keeps whatever text the recycled view
        // last showed; the singer check below works the same way.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_title, item.title)
        }

        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tv_singer, item.singer)
        }
        //加载图片
        val userBgImage = holder.getView<ImageView>(R.id.iv_pic)
        // With no image URL no Picasso request is made and iv_pic keeps its current drawable.
        if (!TextUtils.isEmpty(item.imgurl)) {
            Picasso.get().load(item.imgurl).transform(PicassoRoundTransform(12)).into(userBgImage)
        }

        // The image and the label are set together in each branch, so a recycled row never mixes
        // the play icon with the pause text.
        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_play,R.drawable.draroza_pause_circle)
            holder.setText(R.id.tv_play, "暂停")
        } else {
            holder.setImageResource(R.id.iv_play,R.drawable.draroza_play_circle)
            holder.setText(R.id.tv_play, "播放")
        }

        // adapterPosition is read at tap time, not at bind time, so it reflects later inserts or
        // removals; for a row already removed from the adapter RecyclerView reports -1.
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
