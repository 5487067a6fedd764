/*
 * Tells the user how to re-enable a denied permission. type selects the wording: 1 gives the steps
 * for sending SMS, any other value gives the steps for storage. Both texts include the app name.
 * Confirm opens the system app-details settings page for this package and closes the dialog;
 * cancel only closes it.
 */
package com.xw.callshow.draroza.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.util.PlaySpanUtils
import app.draroza.feature.main.ads.click

/**
 *    desc: 拒绝授权弹窗
 */
class PlayPermissionWarningDialog(val activity: Activity, var type: Int = 0) : PlayBaseDialog(activity) {

    // layout resource id
    override fun getContentViewId() = 2131493024

    override fun init() {

        // Only type 1 takes this branch. The default 0, and any other value, falls through to the
        // storage wording.
        if (type == 1) {
            PlaySpanUtils.with(findViewById<TextView>(R.id.tv_content))
                .append("在【设置】>【应用程序】>【")
                .append(activity.getString(R.string.app_name))
                .append("】>【信息】> 启用发送短信 ")
                .create()
        } else {
            PlaySpanUtils.with(findViewById<TextView>(R.id.tv_content))
                .append("在【设置】>【应用程序】>【")
                .append(activity.getString(R.string.app_name))
                .append("】>【权限】>【存储】中启用储存权限 ")
                .create()
        }

        findViewById<TextView>(R.id.tv_sure).click {
            // The "package" URI built from activity.packageName makes the settings screen open
            // this app's own details page.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", activity.packageName, null)
            // The screen is started from the Activity passed to the constructor, then the dialog
            // dismisses itself.
            activity.startActivity(intent)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    /**
     * A scale of 1 makes this dialog use the full width.
     */
    override fun setWidthScale(): Float {
        return 1f
    }

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

}
