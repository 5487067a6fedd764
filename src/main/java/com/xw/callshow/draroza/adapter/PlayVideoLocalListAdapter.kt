/*
 * Binds local videos into play_item_video rows, with a MediaStore mini thumbnail, the duration as
 * minutes:seconds and a selection mark. The mark compares the row's contentUri with the
 * CallPhoneVideo value in PlayMmkvUtil. Binding also clears that value when the app is not the
 * default dialer, so binding any row changes what later rows compare against.
 */
package com.xw.callshow.draroza.adapter

import android.graphics.Bitmap
import android.provider.MediaStore
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.bean.PlayVideoInfo
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.callshow.module.common.util.DialerUtils

class PlayVideoLocalListAdapter : BaseQuickAdapter<PlayVideoInfo, BaseViewHolder>(com.xw.callshow.draroza.R.layout.play_item_video) {
    public override fun convert(holder: BaseViewHolder, item: PlayVideoInfo) {
        val imgView = holder.getView<ImageView>(R.id.iv_img)
        if (item.contentUri!=null) {
            // The thumbnail is fetched by the item's id. A non-null contentUri only decides
            // whether the lookup runs.
            val bitmap: Bitmap? = MediaStore.Video.Thumbnails.getThumbnail(context.contentResolver, item.id, MediaStore.Video.Thumbnails.MINI_KIND, null)

            bitmap?.let {
                Glide.with(context).load(it)
                    .transform(RoundedCorners(12))
                    .into(imgView)
            }
        }

        // Minutes and seconds of the duration, e.g. 90 s shows "01:30"
        val minute = "%02d".format(item.duration/1000/60)
        // Duration is in milliseconds. For example, 65000 ms gives 65 s, so minute is "01" and
        // second is 5.
        var second = item.duration/1000%60
        // Seconds under 10 get their leading zero here, so 65000 ms shows "01:05". Minutes past 99
        // print in full, so 100 minutes shows "100:00".
        if (second<10){
            holder.setText(R.id.tv_msg,"$minute:0$second")
        }else{
            holder.setText(R.id.tv_msg,"$minute:$second")
        }
        // Clear the saved call video while the app is not the default dialer
        if (!DialerUtils.isDefaultDialer(context)) {
            PlayMmkvUtil.set("CallPhoneVideo","")
        }
        // Per Kotlin, a null contentUri becomes the text "null" here. Both branches set
        // visibility, so reused rows are reset.
        if (item.contentUri.toString() == PlayMmkvUtil.getString("CallPhoneVideo")) {
            holder.setVisible(com.xw.callshow.draroza.R.id.iv_select, true)
        } else {
            holder.setVisible(com.xw.callshow.draroza.R.id.iv_select, false)
        }
    }

}
