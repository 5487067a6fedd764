/*
 * Shows a confirmation dialog for withdrawing consent to the privacy policy and user agreement,
 * with the app name spliced into fixed body text. Confirming calls the caller's listener and then
 * closes the dialog. Set the listener before the user can tap confirm, or confirm only closes.
 */
package com.xw.callshow.draroza.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.util.PlaySpanUtils
import app.draroza.feature.main.ads.click

/**
 *    desc: 注销账号
 */
class PlayDeleteUserDialog(context: Context) : PlayBaseDialog(context) {

    var onClickListen: OnClickListen? = null

    // layout resource id
    override fun getContentViewId() = 2131492949

    override fun init() {
        // The listener runs before dismiss(). If no listener is set, the safe call skips it and
        // the dialog just closes.
        findViewById<TextView>(R.id.tv_sure).click {
            onClickListen?.onClickSure()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }

        // The app name string is inserted three times between literal segments. create() writes
        // the assembled text into tv_content.
        PlaySpanUtils.with(findViewById<TextView>(R.id.tv_content))
            .append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            .append(context.getString(R.string.app_name))
            .append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            .append(context.getString(R.string.app_name))
            .append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            .append(context.getString(R.string.app_name))
            .append("的服务。确定撤销?")
            .create()
    }

    /**
     * Width scale passed to PlayBaseDialog, 0.8 here against 1 in the permission dialog.
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }

    /**
     * Both animators return null, so no animator set is supplied.
     */
    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickSure()
    }
}
