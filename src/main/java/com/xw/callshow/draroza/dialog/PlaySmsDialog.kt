/*
 * Lists fixed quick-reply texts and, when one is tapped, sends it by SMS to the number given at
 * construction, then closes. The adapter and the tap handler read the same REPLIES list, so a row
 * position maps straight to its text.
 */
package com.xw.callshow.draroza.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.telephony.SmsManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.adapter.PlaySmsAdapter

/** Quick replies to the caller; a tap sends the reply by SMS and closes. */
class PlaySmsDialog(activity: Activity, private val phoneNumber: String?) : PlayBaseDialog(activity) {

    override fun getContentViewId() = R.layout.dialog_sms
    override fun setWidthScale() = 1.0f
    override fun setEnterAnim(): AnimatorSet? = null
    override fun setExitAnim(): AnimatorSet? = null

    override fun init() {
        val adapter = PlaySmsAdapter()
        adapter.setList(REPLIES)
        // The message goes out with no service centre and no sent or delivery PendingIntent, so
        // success or failure is never reported back to this dialog before it closes.
        adapter.setOnItemClickListener { _, _, position ->
            @Suppress("DEPRECATION")
            SmsManager.getDefault().sendTextMessage(phoneNumber, null, REPLIES[position], null, null)
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rv_sms).adapter = adapter
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * The order matters, because the list index doubles as the row position.
         */
        val REPLIES = listOf("现在不方便接听，稍后回电。", "正在开会，稍后联系你。", "在开车，稍后回复。", "有什么事请发短信给我。")
    }
}
