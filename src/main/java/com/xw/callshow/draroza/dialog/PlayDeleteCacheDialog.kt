/*
 * Asks for confirmation before clearing the cache. It is built directly on Dialog with theme
 * 2131821067 and layout 2131493020. One click handler serves the OK, cancel and close views. Only
 * OK calls the registered listener, and all three dismiss the dialog.
 */
package com.xw.callshow.draroza.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xw.callshow.draroza.R

/**
 * 类描述:清除缓存弹窗
 */
class PlayDeleteCacheDialog : Dialog, View.OnClickListener {
    private val context: Activity

    constructor(context: Activity) : super(context, 2131821067) {
        this.context = context
    }

    private var mLinstener: Linsten? = null

    private fun initView() {
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.tv_ok) {
            if (mLinstener != null) {
                mLinstener!!.onClick()
            }
            this.dismiss()
        } else if (id == R.id.tv_cancel) {
            this.dismiss()
        } else if (id == R.id.iv_close) {
            this.dismiss()
        }
    }

    /**
     * The content view is set before initView so that the findViewById calls there can find the
     * buttons. The dialog also closes on back or on a tap outside it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131493020)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        initView()
    }


    interface Linsten {
        fun onClick()
    }

    fun setSuListen(mLinstener: Linsten?) {
        this.mLinstener = mLinstener
    }
}
