/*
 * Shows a song's title and singer in a full-width dialog with no enter or exit animation, and
 * reports which of two actions the user chose through a Linstener set by setButtonListener; the
 * close icon only dismisses.
 */
package com.xw.callshow.draroza.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.bean.PlayColumnListBean
import app.draroza.feature.main.ads.click

class PlayRingSettingDialog(val activity: Activity, var bean: PlayColumnListBean.Data? = null) :
    PlayBaseDialog(activity) {
    var mLinstener: Linstener? = null
    interface Linstener {
        fun onSetCl()
        fun onSetRing()
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_ring_setting
    }

    override fun init() {
        // When bean is null both texts are set to null, which a TextView shows as empty.
        findViewById<TextView>(R.id.tv_song_name).text = bean?.title
        findViewById<TextView>(R.id.tv_song_author).text = bean?.singer

        findViewById<ImageView>(R.id.iv_close).click { dismiss() }
        // The listener runs before dismiss, and with no listener set the tap only closes the
        // dialog.
        findViewById<TextView>(R.id.tv_set_cl).click {
            mLinstener?.onSetCl()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_set_ring).click {
            mLinstener?.onSetRing()
            dismiss()
        }
    }

    override fun setWidthScale(): Float {
        return 1f
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    fun setButtonListener(linstener: Linstener) {
        mLinstener = linstener
    }
}
