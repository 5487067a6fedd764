/*
 * Asks the user to confirm one action in a dialog that closes on an outside tap or Back. One
 * onClick handles both buttons by view id: tv_pa calls the listener from setSureListener, if set,
 * then dismisses, and tv_cancel only dismisses.
 */
package com.xw.callshow.draroza.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.xw.callshow.draroza.R

class PlayToShowDialog(val activity: Activity) : Dialog(activity, R.style.Translucent_NoTitle),
    View.OnClickListener {
    var mLinstener: Linstener? = null

    interface Linstener {
        fun onClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_to_show)
        setCanceledOnTouchOutside(true) //点击外部可取消
        setCancelable(true) //可通过Back按钮取消
        initView()

    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_pa).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A click from any other view id matches no branch, so the dialog stays open.
        when (v?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_pa -> {
                if (mLinstener != null) {
                    mLinstener!!.onClick()
                }
                dismiss()
            }
        }

    }

    fun setSureListener(listener: Linstener) {
        mLinstener = listener
    }

}
