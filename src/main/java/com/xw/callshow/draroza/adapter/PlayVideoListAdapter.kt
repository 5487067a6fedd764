package com.xw.callshow.draroza.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.squareup.picasso.Picasso
import com.showring.lib.core.download.DownloadManager
import app.callshow.module.common.util.DialerUtils

class PlayVideoListAdapter : BaseQuickAdapter<PlayVideoListBean.DataDTO, BaseViewHolder>(com.xw.callshow.draroza.R.layout.play_item_video) {

    public override fun convert(holder: BaseViewHolder, item: PlayVideoListBean.DataDTO) {
        val img = holder.getView<ImageView>(com.xw.callshow.draroza.R.id.iv_img)
        // The image loads only for a non-empty pvurl, with corners rounded by
        // PicassoRoundTransform(12); without one, a recycled row is cleared.
        if (!TextUtils.isEmpty(item.pvurl)) {
            Picasso.get()
                .load(item.pvurl)
                .transform(PicassoRoundTransform(12))
                .into(img);
        } else {
            Picasso.get().cancelRequest(img)
            img.setImageDrawable(null)
        }
        if (!TextUtils.isEmpty(item.nm)) {
            holder.setText(com.xw.callshow.draroza.R.id.tv_msg, item.nm)
        }
        // Clear the saved call video while the app is not the default dialer
        if (!DialerUtils.isDefaultDialer(context)) {
            PlayMmkvUtil.set("CallPhoneVideo","")
        }
        // Mark the item whose video is the saved call video
        if (DownloadManager.fileName(item.url) == PlayMmkvUtil.getString("CallPhoneVideo")) {
            holder.setVisible(com.xw.callshow.draroza.R.id.iv_select, true)
        } else {
            holder.setVisible(com.xw.callshow.draroza.R.id.iv_select, false)
        }
    }
}
