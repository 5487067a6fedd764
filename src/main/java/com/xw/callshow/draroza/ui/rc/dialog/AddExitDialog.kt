/*
 * A centered dialog with close, cancel and confirm buttons and an ad slot. Only confirm reports
 * back, through OnSelectButtonListener.sure(). The listener can be set by property or by
 * setOnSelectButtonListener. It is read at click time, so it may be set after show().
 */
package com.xw.callshow.draroza.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.xw.callshow.draroza.R
import app.draroza.feature.main.ads.loadAd

/**
 * The Activity is kept because loadAd is given it along with the ad frame.
 */
class AddExitDialog(@JvmField var context: Activity) :
    Dialog(context, R.style.NiceDialog) {
    var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun sure()
    }
    /**
     * It is an inner class so it can reach the enclosing dialog's listener and dismiss(). It holds
     * no state of its own.
     */
    inner class mClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Ids other than the three wired in initView are ignored.
            when (v.id) {
                R.id.ivClose, R.id.tv_cancel -> {
                    dismiss()
                }
                R.id.ivConfirm -> {
                    // With no listener set, confirm only dismisses; with one, sure() runs before
                    // dismiss().
                    if (listener != null) {
                        listener!!.sure()
                    }
                    dismiss()
                }
                else -> {}
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dailog_add_ctrl)
        // Back presses and outside taps cannot close the dialog, so only ivClose, tv_cancel or
        // ivConfirm dismiss it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = this.window
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.ivClose).setOnClickListener(mClickListener())
        findViewById<View>(R.id.tv_cancel).setOnClickListener(mClickListener())
        findViewById<View>(R.id.ivConfirm).setOnClickListener(mClickListener())
        // loadAd receives the activity and the fl_bill frame. Its empty trailing lambda means
        // nothing happens here when it calls back.
        loadAd(context, findViewById<View>(R.id.fl_bill) as FrameLayout) {
        }
    }

    /**
     * Passing null clears the listener, so confirm then only dismisses.
     */
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }
}
