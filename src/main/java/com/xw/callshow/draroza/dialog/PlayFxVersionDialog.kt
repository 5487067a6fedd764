/*
 * Shows a new-version notice with a title, release notes and an update button that opens
 * downloadUrl with ACTION_VIEW. In must-update mode the close icon is hidden and back and outside
 * touches do nothing. The dialog also stays open after the update button is tapped.
 */
package com.xw.callshow.draroza.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.xw.callshow.draroza.R

/** Offers a newer version; a must-update ("1"/"true") has no close and cannot be cancelled. */
class PlayFxVersionDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    mustUpdate: String
) : PlayBaseDialog(activity) {
    /**
     * "1" or "true" in any letter case means must update, so "TRUE" counts. Anything else, such as
     * "0" or "yes", does not.
     */
    private val must = mustUpdate == "1" || mustUpdate.equals("true", true)

    override fun getContentViewId() = R.layout.dialog_fx_version
    override fun setWidthScale() = 0.8f
    /**
     * With no animations, dismiss closes the dialog at once.
     */
    override fun setEnterAnim(): AnimatorSet? = null
    override fun setExitAnim(): AnimatorSet? = null

    override fun init() {
        setCancelable(!must)
        findViewById<TextView>(R.id.tv_version_title).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_version_body).text = versionBody
        findViewById<View>(R.id.iv_close).apply {
            visibility = if (must) View.GONE else View.VISIBLE
            setOnClickListener { dismiss() }
        }
        findViewById<View>(R.id.tv_update).setOnClickListener {
            // Hands the address to whichever app handles ACTION_VIEW for it.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            if (!must) dismiss()
        }
    }
}
