/*
 * Lets the user pick which reminder offsets apply to a schedule item, using nine checkboxes where
 * state1 excludes all the others, and hands the chosen list back to the caller. The list travels
 * through the static remindList field and not through the intent. actionStart stores the caller's
 * list there, initData turns its entries into checked boxes, and the confirm handler rebuilds the
 * same list from the boxes and returns it as a result extra. Cancel and back both go through a
 * confirm dialog that finishes without a result. Option 9 carries custom values that are kept in
 * customTime and customType and edited through CustomDateDialog.
 */
package com.xw.callshow.draroza.ui.rc.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.ui.rc.RemindSettingBean
import com.xw.callshow.draroza.ui.rc.dialog.CustomDateDialog
import com.xw.callshow.draroza.ui.rc.dialog.SettingExitDialog
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil
import kotlinx.android.synthetic.main.play_activity_reminder_setting.*
import java.io.Serializable

//消息提醒设置
class PlayReminderSettingActivity : BasePlayActivity() {

    /**
     * A new dialog is built on every cancel or back press; its sure() only finishes the activity.
     */
    var settingExitDialog: SettingExitDialog? = null
    var customDateDialog: CustomDateDialog? = null
    /**
     * customTime and customType start at 1. initData replaces them from an existing type 9 entry
     * and the dialog's sure() replaces them again, and they are written into the type 9 bean on
     * confirm.
     */
    var customTime = 1;
    var customType = 1;

    override fun setLayoutId(): Int {
        return R.layout.play_activity_reminder_setting
    }

    /**
     * Confirming here finishes without setResult, so the caller gets the default canceled result
     * and remindList is not rebuilt.
     */
    private fun initExitDialog() {
        settingExitDialog = SettingExitDialog(this)
        settingExitDialog?.setOnSelectButtonListener(object :
            SettingExitDialog.OnSelectButtonListener {
            override fun sure() {
                finish()
            }
        })
        settingExitDialog?.show()
    }

    /**
     * Each entry's type is mapped back to its checkbox. Types outside 1..9 are ignored and
     * duplicates just check the same box again. Only type 9 carries extra values. A null or empty
     * list falls back to state1.
     */
    override fun initData() {
        if (remindList != null && remindList!!.isNotEmpty()) {
            for (i in remindList!!.indices) {
                when (remindList!![i].type) {
                    1 -> {
                        reminder_setting_state1.isChecked = true
                    }
                    2 -> {
                        reminder_setting_state2.isChecked = true
                    }
                    3 -> {
                        reminder_setting_state3.isChecked = true
                    }
                    4 -> {
                        reminder_setting_state4.isChecked = true
                    }
                    5 -> {
                        reminder_setting_state5.isChecked = true
                    }
                    6 -> {
                        reminder_setting_state6.isChecked = true
                    }
                    7 -> {
                        reminder_setting_state7.isChecked = true
                    }
                    8 -> {
                        reminder_setting_state8.isChecked = true
                    }
                    9 -> {
                        reminder_setting_state9.isChecked = true
                        customTime = remindList!![i].data
                        customType = remindList!![i].customType
                    }
                }
            }
        } else {
            reminder_setting_state1.isChecked = true
        }
    }

    /**
     * The shared list is cleared and refilled in place, in order 1..9. actionStart stores the
     * caller's reference, so the caller's own list object changes too. When remindList is null,
     * the safe calls make this do nothing. Example: with state3 and state9 checked, customType 2
     * and customTime 15, the list becomes [RemindSettingBean(3, 5), RemindSettingBean(9, 15, 2)].
     */
    private fun remindSettingList() {
        remindList?.clear()
        if (reminder_setting_state1.isChecked) { //准时
            remindList?.add(RemindSettingBean(1, -1))
        }
        if (reminder_setting_state2.isChecked) {
            remindList?.add(RemindSettingBean(2, 0))
        }
        if (reminder_setting_state3.isChecked) {
            remindList?.add(RemindSettingBean(3, 5))
        }
        if (reminder_setting_state4.isChecked) {
            remindList?.add(RemindSettingBean(4, 10))
        }
        if (reminder_setting_state5.isChecked) {
            remindList?.add(RemindSettingBean(5, 30))
        }
        if (reminder_setting_state6.isChecked) {
            remindList?.add(RemindSettingBean(6, 60))
        }
        if (reminder_setting_state7.isChecked) {
            remindList?.add(RemindSettingBean(7, 1440))
        }
        if (reminder_setting_state8.isChecked) {
            remindList?.add(RemindSettingBean(8, 4320))
        }
        if (reminder_setting_state9.isChecked) {
            remindList?.add(RemindSettingBean(9, customTime, customType))
        }
    }

    /**
     * Keeps at least one choice when the user clears options. If boxes 2 through 9 are all
     * unchecked, state1 is checked again, and its listener then clears boxes that are already
     * clear.
     */
    private fun settingReminder1() {
        if (!reminder_setting_state2.isChecked &&
            !reminder_setting_state3.isChecked &&
            !reminder_setting_state4.isChecked &&
            !reminder_setting_state5.isChecked &&
            !reminder_setting_state6.isChecked &&
            !reminder_setting_state7.isChecked &&
            !reminder_setting_state8.isChecked &&
            !reminder_setting_state9.isChecked
        ) {
            reminder_setting_state1.isChecked = true
        }
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun initView(savedInstanceState: Bundle?) {

        PlayStatusBarUtil.setPaddingSmart(this, rl_reminder_top)
        PlayStatusBarUtil.darkMode(this, true)

        reminder_setting_tip.text =
            "提示：只有当您开启了" + resources.getString(R.string.app_name) + "的系统通知，并且将" + resources.getString(
                R.string.app_name
            ) + "加入了360手机助手、手机管家等管理软件的通知白名单，您才能收到日程提醒"

        tv_cancel.setOnClickListener {
            initExitDialog()
        }
        // The list is rebuilt before it is checked. It is returned under "remindSettingList" only
        // when it is non-empty. A null or empty list finishes with no result set, which the caller
        // receives as RESULT_CANCELED.
        PlayRxUtils.doubleClick(tv_right_title, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                remindSettingList()
                if (remindList != null && remindList!!.isNotEmpty()) {
                    val intent = Intent()
                    intent.putExtra("remindSettingList", remindList as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
        })

        // Checking state1, whether by touch or by code such as settingReminder1, unchecks options
        // 2 through 9. Unchecking state1 does nothing to the others, so all boxes can end up clear
        // and the confirm path then returns no result.
        reminder_setting_state1.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                reminder_setting_state2.isChecked = false
                reminder_setting_state3.isChecked = false
                reminder_setting_state4.isChecked = false
                reminder_setting_state5.isChecked = false
                reminder_setting_state6.isChecked = false
                reminder_setting_state7.isChecked = false
                reminder_setting_state8.isChecked = false
                reminder_setting_state9.isChecked = false
            }
        }
        // Options 2 to 9 follow the same pattern. The isPressed check passes only touch-driven
        // changes, so when the state1 listener clears these boxes their listeners return early and
        // do not call settingReminder1 again. Checking a box clears state1, and unchecking the
        // last one brings state1 back. Example: with only state4 checked, tapping it off leaves
        // 2..9 clear, so state1 is checked.
        reminder_setting_state2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!reminder_setting_state2.isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                reminder_setting_state1.isChecked = false
            } else {
                settingReminder1()
            }
        }
        reminder_setting_state3.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!reminder_setting_state3.isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                reminder_setting_state1.isChecked = false
            } else {
                settingReminder1()
            }
        }
        reminder_setting_state4.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!reminder_setting_state4.isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                reminder_setting_state1.isChecked = false
            } else {
                settingReminder1()
            }
        }
        reminder_setting_state5.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!reminder_setting_state5.isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                reminder_setting_state1.isChecked = false
            } else {
                settingReminder1()
            }
        }
        reminder_setting_state6.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!reminder_setting_state6.isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                reminder_setting_state1.isChecked = false
            } else {
                settingReminder1()
            }
        }
        reminder_setting_state7.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!reminder_setting_state7.isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                reminder_setting_state1.isChecked = false
            } else {
                settingReminder1()
            }
        }
        reminder_setting_state8.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!reminder_setting_state8.isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                reminder_setting_state1.isChecked = false
            } else {
                settingReminder1()
            }
        }
        reminder_setting_state9.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!reminder_setting_state9.isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                reminder_setting_state1.isChecked = false

            } else {
                settingReminder1()
            }
        }

        // Opens the dialog with the last custom values. Cancel unchecks state9 (state1 is checked
        // when no other option is left) and sure() stores the new type and time. Both changes come
        // from code, so the guarded state9 listener skips them.
        reminder_setting_state9.setOnClickListener {
            // A click on a CompoundButton toggles it before this listener runs, so tapping a
            // checked state9 would uncheck it. Forcing it checked keeps it selected while the
            // dialog is open.
            reminder_setting_state9.isChecked = true
            customDateDialog = CustomDateDialog(this, customType, customTime)
            customDateDialog?.setOnSelectButtonListener(object :
                CustomDateDialog.OnSelectButtonListener {
                // Unchecking here comes from code, so settingReminder1 is called directly to
                // restore state1 when nothing else is left.
                override fun cancel() {
                    reminder_setting_state9.isChecked = false
                    settingReminder1()
                }

                override fun sure(type: Int, time: Int) {
                    reminder_setting_state9.isChecked = true
                    customTime = time
                    customType = type
                }
            })
            customDateDialog?.show()
        }

    }

    /**
     * Back does not finish right away. It shows the same discard dialog as the cancel button.
     */
    override fun onBackPressed() {
        initExitDialog()
    }

    companion object {
        /**
         * Static state shared between the caller and this activity. actionStart sets it before
         * launch, initData reads it and the confirm handler rebuilds it. It keeps the last list
         * after the activity finishes.
         */
        var remindList: MutableList<RemindSettingBean>? = null

        /**
         * The list is passed through the companion field rather than intent extras. The result
         * comes back to the caller's onActivityResult with requestCode.
         */
        fun actionStart(
            activity: Activity,
            requestCode: Int,
            remindBean: MutableList<RemindSettingBean>?
        ) {
            remindList = remindBean
            val intent = Intent(activity, PlayReminderSettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
