/*
 * Account-deregistration prompt whose texts depend on step: 1 gives the first confirmation, and
 * any other value gives the final warning. The confirm button runs the listener and then closes,
 * while cancel only closes.
 */
package com.xw.callshow.draroza.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import android.widget.TextView
import com.xw.callshow.draroza.R
import app.draroza.feature.main.ads.click

/**
 * 类描述:注销弹窗
 */
class PlayDeleteDialog(context: Context,private var step : Int) : PlayBaseDialog(
    context
) {
    override fun getContentViewId(): Int {
       return 2131492947
    }

    var onClickListen: OnClickListen? = null

    override fun init() {
        // Only step == 1 selects the first set of texts, so both 2 and 0 show the 注销 wording.
        if(step==1){
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text= "确认注销"
            // Html.fromHtml turns the font tag into red styling for the warning phrase inside the
            // content.
            findViewById<TextView>(R.id.tv_content).text= Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
        }else{
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text= "注销提示"
            findViewById<TextView>(R.id.tv_content).text= Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }
        // Both buttons use the click extension from app.draroza.feature.main.ads instead of
        // setOnClickListener.
        findViewById<TextView>(R.id.tv_sure).click {
            if(onClickListen != null){
                onClickListen!!.onClickAgree()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }
    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }


    /**
     * 进场动画
     */
    override fun setEnterAnim(): AnimatorSet? {
        return null
    }
    /**
     * 结束动画
     */
    override fun setExitAnim(): AnimatorSet? {return null}

    /**
     * 设置弹窗宽度
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }
    interface OnClickListen {
        fun onClickAgree()
    }
}
