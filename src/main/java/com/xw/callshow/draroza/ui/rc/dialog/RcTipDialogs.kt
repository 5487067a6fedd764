/*
 * Two-button message dialogs. RcTipDialog shows the text and the confirm label and runs its
 * onCancel or onConfirm hook before closing. Each subclass fixes the text and passes the hooks on
 * to its own listener. Back cannot close these dialogs, so the hooks see every way out. A subclass
 * with no listener set just closes.
 */
package com.xw.callshow.draroza.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xw.callshow.draroza.R

/** A message with a cancel and a confirm button, both closing it. */
open class RcTipDialog(activity: Activity, private val content: String, private val confirm: String) :
    Dialog(activity, R.style.NiceDialog) {
    /**
     * No-ops by default. Subclasses override only the ones they report.
     */
    open fun onCancel() {}
    open fun onConfirm() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_tip)
        setCancelable(false)
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<TextView>(R.id.tv_confirm).text = confirm
        // Each hook runs before dismiss, so listeners run while the dialog is still showing.
        findViewById<View>(R.id.tv_cancel).setOnClickListener { onCancel(); dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener { onConfirm(); dismiss() }
    }
}

/** Asks to open the app's settings for a permission: "取消" → cancel(), "去开启" → open(). */
class CancelReminderDialog(activity: Activity, content: String) : RcTipDialog(activity, content, "去开启") {
    private var listen: Linsten? = null

    interface Linsten {
        fun cancel()
        fun open()
    }

    fun setOpenListen(listen: Linsten) {
        this.listen = listen
    }

    override fun onCancel() { listen?.cancel() }
    override fun onConfirm() { listen?.open() }
}

/** "Leave without saving?"; sure() on confirm. */
class SettingExitDialog(activity: Activity) : RcTipDialog(activity, "修改尚未保存，确定要退出吗？", "退出") {
    private var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun sure()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    /**
     * Cancel only closes; only confirm reaches the listener.
     */
    override fun onConfirm() { listener?.sure() }
}

/** Confirms deleting a schedule. */
class ScheduleDeleteDialog(activity: Activity, isRepeat: Boolean) : RcTipDialog(
    activity, if (isRepeat) "这是重复日程，删除后所有重复的日程都将删除，确定删除吗？" else "确定删除这条日程吗？", "删除"
) {
    private var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun sure()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    /**
     * isRepeat changes only the message; confirm behaves the same either way.
     */
    override fun onConfirm() { listener?.sure() }
}

/** Confirms switching the done mark of a repeating schedule; both callbacks get the state before the tap. */
class ScheduleRepeatDialog(activity: Activity, private val selected: Boolean) : RcTipDialog(
    activity, if (selected) "确定取消完成标记，恢复这个重复日程的提醒吗？" else "这是重复日程，标记完成后将不再提醒，确定吗？", "确定"
) {
    private var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun sure(selected: Boolean)
        fun cancel(selected: Boolean)
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    /**
     * Both pass back the unchanged selected flag from construction, so the caller learns which way
     * the switch would go without keeping that state.
     */
    override fun onCancel() { listener?.cancel(selected) }
    override fun onConfirm() { listener?.sure(selected) }
}
