/*
 * Binds PlayColumnListBean.Data items to ring rows with a cover image, a play/pause toggle and a
 * set button. The cover loads through Picasso with PicassoRoundTransform, and the play icon
 * follows isPlaying. Both buttons forward to the Linstener given to setButtonListener and do
 * nothing while it is unset.
 */
package com.xw.callshow.draroza.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.bean.PlayColumnListBean
import com.squareup.picasso.Picasso
import com.xw.callshow.draroza.adapter.PicassoRoundTransform
import app.draroza.feature.main.ads.click

class PlayHotRingAdapter : BaseQuickAdapter<PlayColumnListBean.Data, BaseViewHolder>(R.layout.play_item_hot_ring) {

    interface Linstener {
        fun onPlay(position: Int, item: PlayColumnListBean.Data)

        fun onSet(item: PlayColumnListBean.Data)
    }

    private var mLinstener: Linstener? = null

    fun setButtonListener(linstener: Linstener?) {
        this.mLinstener = linstener
    }

    override fun convert(holder: BaseViewHolder, item: PlayColumnListBean.Data) {
        val ivImg = holder.getView<ImageView>(R.id.iv_img)
        // With no imgurl, a pending load is cancelled and the recycled view is cleared.
        if (!TextUtils.isEmpty(item.imgurl)) {
            // into replaces any earlier Picasso request on this ImageView, so a recycled row does
            // not receive the old item's image.
            val requestOptions = Picasso.get().load(item.imgurl)
            requestOptions.transform(PicassoRoundTransform(12))
            requestOptions.into(ivImg)
        } else {
            Picasso.get().cancelRequest(ivImg)
            ivImg.setImageDrawable(null)
        }

        // The icon is set in both branches so a recycled row never keeps the other state's icon.
        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_play, R.drawable.play_ic_pause)
        } else {
            holder.setImageResource(R.id.iv_play, R.drawable.play_ic_play)
        }

        holder.itemView.findViewById<ImageView>(R.id.iv_play).click {
            if (mLinstener != null) {
                // adapterPosition is read at tap time, so it reflects later inserts or removals.
                // RecyclerView returns -1 (NO_POSITION) when the position is not yet known.
                mLinstener?.onPlay(holder.adapterPosition, item)
            }
        }

        holder.itemView.findViewById<ImageView>(R.id.iv_set).click {
            //设为铃声
            if (mLinstener != null) {
                mLinstener?.onSet(item)
            }
        }
    }

}
