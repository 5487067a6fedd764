/*
 * Asks before deleting search history. Cancel only closes the dialog, while sure calls
 * listener.sure() first and then closes it. The dialog uses theme 2131821067 and layout
 * 2131493021, sets CENTER gravity on its window attributes and gives the window a transparent
 * background.
 */
package com.xw.callshow.draroza.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.xw.callshow.draroza.R

/**
 * 类描述: 删除搜索
 */
class PlayDeleteHistoryDialog(private val activity: Activity) : Dialog(
    activity,
    2131821067
) {

    interface OnSelectButtonListener {
        fun sure()
    }

    var listener: OnSelectButtonListener? = null

    private fun initView() {
        // Each button gets its own ClickListener, and the two share the same when on the view id.
        findViewById<View>(R.id.btn_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.btn_sure).setOnClickListener(ClickListener())
    }

    /**
     * Ids other than the two buttons fall through the when and do nothing.
     */
    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btn_cancel -> dismiss()
                R.id.btn_sure -> {
                    if (listener != null) {
                        listener!!.sure()
                    }
                    dismiss()
                }
            }
        }
    }

    /**
     * setContentView runs before initView so its lookups can find the buttons. The transparent
     * background keeps the default dialog window background from showing behind the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131493021)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val win = window!!
        val lp = win.attributes
        lp.gravity = Gravity.CENTER
        getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()
    }

    /**
     * Passing null removes the listener, and sure then only closes the dialog.
     */
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

}
