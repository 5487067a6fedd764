/*
 * Edits a schedule's remark text and returns it to the caller. actionStart stores the starting
 * text in the companion field, and initView loads it into the editor along with a length counter
 * shown against 30. Each edit refreshes the counter. Saving returns the editor text as the
 * remarkString extra, while going back returns no result.
 */
package com.xw.callshow.draroza.ui.rc.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil
import kotlinx.android.synthetic.main.activity_play_rc_remarks_setting.*

/**
 * 日程内容设置
 */
class PlayRemarksSettingActivity : BasePlayActivity(){

    companion object {
        /**
         * Carries the text from actionStart across the launch, since the intent has no extras;
         * edits never update it.
         */
        var remarkString = ""

        fun actionStart(activity: Activity, requestCode: Int, remarks: String) {
            remarkString = remarks
            val intent = Intent(activity, PlayRemarksSettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_play_rc_remarks_setting

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        // 设置NoActionBar标题栏
        PlayStatusBarUtil.setPaddingSmart(this, remarks_setting_rl_top)
        PlayStatusBarUtil.darkMode(this, true)

        remarks_setting_edit_remarks.setText(remarkString)
        // Shows the initial length before the watcher takes over; for example, a 12-character
        // remark gives 12/30.
        remarks_setting_remarks_quantity.text = "${remarkString.length}/30"

        remarks_setting_back.setOnClickListener {
            finish()
        }

        PlayRxUtils.doubleClick(remarks_setting_right_title, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent()
                // Sends the current editor text rather than remarkString, so this is the only path
                // that returns edits.
                intent.putExtra("remarkString", remarks_setting_edit_remarks.text.toString())
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        remarks_setting_edit_remarks.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Runs after every change. If s were null, the safe call would make the counter
                // read null/30.
                remarks_setting_remarks_quantity.text = "${s?.length}/30"
            }
        })
    }

    override fun initData() {

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
