/*
 * Shows a prompt with a title, a content text, an optional cancel button and a confirm button
 * whose label can be replaced, using the layout, width and animation hooks of PlayBaseDialog. Each
 * button calls its listener when one is set and then dismisses the dialog.
 */
package com.xw.callshow.draroza.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.xw.callshow.draroza.R

/**
 * 类描述:通用提示弹窗
 */
class PlayCommonTipDialog (
    private var context: Activity,
    private var mTitle: String,
    private var mContent: String,
    private var isShowCancle: Boolean = true,
    private var mConfirm: String? = null
) : PlayBaseDialog(
    context
) {
    override fun getContentViewId(): Int {
       return 2131492944
    }
    /**
     * Either listener may stay null, in which case the matching button only dismisses.
     */
    var onClickListen: OnClickListen? = null
    var onClickCancleListen: OnCancleClickListen? = null

    override fun init() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            if(onClickCancleListen != null){
                onClickCancleListen!!.onClickCancle()
            }
            dismiss()
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if(onClickListen != null){
               onClickListen!!.onClickConfrim()
            }
            dismiss()
        }

        // An empty title hides the title view rather than leaving a blank line. Any other title
        // replaces the layout text.
        if (mTitle.isEmpty()){
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_title).text = mTitle
        }

        if(mContent!=null){
            findViewById<TextView>(R.id.tv_content).text =mContent
        }

        // Passing false for isShowCancle removes the cancel button, so confirm is the only button
        // left.
        if (!isShowCancle){
            findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        }

        // A null mConfirm keeps the confirm label defined by the layout.
        if(mConfirm!=null){
            findViewById<TextView>(R.id.tv_confirm).text =mConfirm
        }
    }
    fun setCancleListen(onClickListen: OnCancleClickListen) {
        this.onClickCancleListen = onClickListen
    }
    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

     /**
      * Replaces the content text that init filled from mContent.
      */
     fun setType(tip:String){
        findViewById<TextView>(R.id.tv_content).text = tip
    }

    /**
     * 进场动画
     */
    override fun setEnterAnim(): Nothing? {
        return null
    }
    /**
     * 结束动画
     */
    override fun setExitAnim(): Nothing? {return null}

    /**
     * 设置弹窗宽度
     */
    override fun setWidthScale(): Float {
        // 0.8f is the width scale handed to PlayBaseDialog.
        return 0.8f
    }
    interface OnClickListen {
        fun onClickConfrim()
    }

    interface OnCancleClickListen {
        fun onClickCancle()
    }
}
