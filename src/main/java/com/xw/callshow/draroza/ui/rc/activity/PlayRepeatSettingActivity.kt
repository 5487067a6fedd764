/*
 * Lets the user pick a repeat mode for a schedule (0 no repeat, 1 daily, 2 weekly) and returns it
 * to the caller. actionStart stores the starting mode and a begin date in companion fields, then
 * starts the screen for a result. initView reads those fields to pre-check the matching radio
 * button and label. Radio changes rewrite the shared repeatState. Confirm sends repeatState back
 * as the result, while cancel and back compare it with the starting value before leaving. Because
 * all state lives in the companion object, actionStart must run before the activity is created,
 * and the values outlive each instance.
 */
package com.xw.callshow.draroza.ui.rc.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.ui.rc.dialog.SettingExitDialog
import com.xw.callshow.draroza.util.PlayDateUtils
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil

class PlayRepeatSettingActivity : BasePlayActivity() {
    /**
     * A new dialog is built on every initExitDialog call; this field only holds the most recent
     * one.
     */
    private var settingExitDialog: SettingExitDialog? = null

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        val div = findViewById<RelativeLayout>(R.id.rl_repeat_setting_top)
        // Pads the top bar by the status bar height so the title row is not drawn under it.
        PlayStatusBarUtil.setPaddingSmart(this, div)
        PlayStatusBarUtil.darkMode(this, true)
        val tv_cancel = findViewById<TextView>(R.id.tv_cancel)
        tv_cancel.setOnClickListener {
            // If the selection is unchanged the screen closes at once; otherwise the dialog asks
            // first, and only its sure() callback finishes the screen.
            if (defaultRepeatState == repeatState) {
                this.finish()
            } else {
                initExitDialog()
            }
        }
        val tv_ok = findViewById<TextView>(R.id.tv_right_title)
        PlayRxUtils.doubleClick(tv_ok, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent()
                // Under the key "repeatSettingState" the caller gets 0, 1 or 2 in
                // onActivityResult, paired with the requestCode it passed to actionStart.
                intent.putExtra("repeatSettingState", repeatState)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        val rg_schedule_reminder = findViewById<RadioGroup>(R.id.schedule_repeat_radio_all)
        // This listener is registered before the initial setChecked call further down, so that
        // call also fires it and writes the same state and label a second time.
        rg_schedule_reminder.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.schedule_repeat_radio_one -> {
                    repeatState = 0
                    val tvRemindSettingChecked = findViewById<TextView>(R.id.repeat_setting_checked)
                    tvRemindSettingChecked.text = "不重复"
                }
                R.id.schedule_repeat_radio_two -> {
                    repeatState = 1
                    val tvRemindSettingChecked = findViewById<TextView>(R.id.repeat_setting_checked)
                    tvRemindSettingChecked.text = "每天"
                }
                R.id.schedule_repeat_radio_three -> {
                    repeatState = 2
                    val tvRemindSettingChecked = findViewById<TextView>(R.id.repeat_setting_checked)
                    // The weekly label is "每" followed by whatever PlayDateUtils.getWeek returns
                    // for the begin date stored by actionStart.
                    tvRemindSettingChecked.text =
                        "每${
                            PlayDateUtils.getWeek(
                                beginYear,
                                beginMonth,
                                beginDay,
                            )
                        }"
                }
            }
        }
        // Pre-selects the button for the incoming state. Any value outside 0..2 checks no button
        // and leaves the label as the layout defines it.
        when (repeatState) {
            0 -> {
                val scheduleRepeatRadio = findViewById<RadioButton>(R.id.schedule_repeat_radio_one)
                scheduleRepeatRadio.setSelected(true)
                scheduleRepeatRadio.setChecked(true)
                val tvRemindSettingChecked = findViewById<TextView>(R.id.repeat_setting_checked)
                tvRemindSettingChecked.text = "不重复"
            }
            1 -> {
                val scheduleRepeatRadio = findViewById<RadioButton>(R.id.schedule_repeat_radio_two)
                scheduleRepeatRadio.setSelected(true)
                scheduleRepeatRadio.setChecked(true)
                val tvRemindSettingChecked = findViewById<TextView>(R.id.repeat_setting_checked)
                tvRemindSettingChecked.text = "每天"
            }
            2 -> {
                val scheduleRepeatRadio =
                    findViewById<RadioButton>(R.id.schedule_repeat_radio_three)
                scheduleRepeatRadio.setSelected(true)
                scheduleRepeatRadio.setChecked(true)
                val tvRemindSettingChecked = findViewById<TextView>(R.id.repeat_setting_checked)
                tvRemindSettingChecked.text =
                    "每${
                        PlayDateUtils.getWeek(
                            beginYear,
                            beginMonth,
                            beginDay,
                        )
                    }"
            }
        }
    }

    /**
     * The system back key follows the same rule as the cancel text: leave directly only when
     * repeatState still equals the value at launch.
     */
    override fun onBackPressed() {
        if (defaultRepeatState == repeatState) {
            this.finish()
        } else {
            initExitDialog()
        }
    }

    /**
     * Nothing is loaded here, because every input arrives through the companion fields set by
     * actionStart.
     */
    override fun initData() {}

    override fun setLayoutId(): Int {
        return R.layout.activity_schedule_repeat_setting
    }

    companion object {
        /**
         * This is the mode at launch. Cancel and back compare against it to decide whether to
         * confirm leaving.
         */
        private var defaultRepeatState: Int = 0
        private var beginYear: Int = 0
        private var beginMonth: Int = 0
        private var beginDay: Int = 0
        /**
         * This field is public and shared by every instance. It keeps the last chosen value after
         * the screen finishes, until actionStart overwrites it.
         */
        var repeatState: Int = 0

        fun actionStart(
            activity: Activity,
            requestCode: Int,
            repeatState: Int,
            beginYear: Int,
            beginMonth: Int,
            beginDay: Int,
        ) {
            // These fields must be assigned before the activity starts, because initView reads
            // them when the new instance builds its views.
            defaultRepeatState = repeatState
            this.repeatState = repeatState
            Companion.beginYear = beginYear
            this.beginMonth = beginMonth
            this.beginDay = beginDay
            val i = Intent(activity, PlayRepeatSettingActivity::class.java)
            activity.startActivityForResult(i, requestCode)
        }
    }

    /**
     * 弹出　提醒方式 弹窗
     */
    private fun initExitDialog() {
        // Only sure() is handled here. It finishes the screen and drops the unsaved choice without
        // setting a result.
        settingExitDialog = SettingExitDialog(this)
        settingExitDialog?.setOnSelectButtonListener(object :
            SettingExitDialog.OnSelectButtonListener {
            override fun sure() {
                finish()
            }
        })
        settingExitDialog?.show()
    }
}
