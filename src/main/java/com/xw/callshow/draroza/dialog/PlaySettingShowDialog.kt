/*
 * Shows the outcome of applying a call-show setting: status 0 gives the success icon and text, and
 * any other value gives the failure icon and a message that the needed permission was not granted.
 * Outside taps and Back are both disabled, so tv_i_know is the only way out; it calls the listener
 * from setSureListener, if one was set, then dismisses.
 */
package com.xw.callshow.draroza.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.xw.callshow.draroza.R

class PlaySettingShowDialog(val activity: Activity, val status: Int = 0) :
    Dialog(activity, R.style.Translucent_NoTitle), View.OnClickListener {
    var mLinstener: Linstener? = null

    interface Linstener {
        fun onClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_set_show)
        setCanceledOnTouchOutside(false) //点击外部不可取消
        setCancelable(false) //不可通过Back按钮取消
        initView()

    }

    private fun initView() {
        // For example, the 1 passed by LocalVideoListActivity on a refused prompt takes the else
        // branch.
        if (status == 0) {
            findViewById<ImageView>(R.id.iv_head).setImageResource(R.drawable.icon_set_succ)
            findViewById<TextView>(R.id.tv_status).text = "尊享奇妙来电"
        } else {
            findViewById<ImageView>(R.id.iv_head).setImageResource(R.drawable.icon_set_failed)
            findViewById<TextView>(R.id.tv_status).text = "未开通相应权限，设置失败"
        }
        findViewById<TextView>(R.id.tv_i_know).setOnClickListener(this)
    }

    /**
     * The listener is read at click time, so setSureListener may be called before or after show().
     */
    override fun onClick(v: View?) {
        if (mLinstener != null) {
            mLinstener!!.onClick()
        }
        dismiss()
    }

    fun setSureListener(listener: Linstener){
        mLinstener = listener
    }

}
