/*
 * Collects a feedback message and an 11-character contact number, lets the user pick a feedback
 * category, and submits them through the view model. The radio group listener keeps feedbackType
 * in step with the checked button and recolours the four buttons so only the checked one uses the
 * highlight colour. On submit the inputs are checked, trimmed and packed into a PlayFeedbackBean
 * with app version and device id, then passed to mViewModel.getFeedback. startObserve shows the
 * returned result as a toast and closes the screen. A separate contact dialog can copy a fixed
 * text to the clipboard.
 */
package com.xw.callshow.draroza.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.bean.PlayFeedbackBean
import com.xw.callshow.draroza.ui.base.BasePlayVMActivity
import com.xw.callshow.draroza.util.PlayAppUtils
import com.xw.callshow.draroza.util.PlayDeviceUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil
import com.xw.callshow.draroza.util.PlayStringUtils
import com.xw.callshow.draroza.util.PlayToastUtils
import com.xw.callshow.draroza.vm.PlayFeedbackViewModel

import kotlinx.android.synthetic.main.play_activity_feedback.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.jetbrains.anko.textColor

class PlayFeedbackActivity : BasePlayVMActivity<PlayFeedbackViewModel>() {

    /**
     * Category code sent with the feedback; it stays 1 until the radio listener sets 1, 2, 3 or
     * 99.
     */
    var feedbackType = 1

    /**
     * Created on the first showContact call and reused by later calls.
     */
    private var mDialog: Dialog? = null

    override fun setLayoutId(): Int {
        return 2131492901
    }

    override fun initView(savedInstanceState: Bundle?) {
        PlayStatusBarUtil.setPaddingSmart(this, rl_top)
        PlayStatusBarUtil.darkMode(this)
        tv_title.text = "意见反馈"
        tv_title.setTextColor(Color.parseColor("#333436"))
        iv_back.setOnClickListener { finish() }

        et_idea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Checks the whole field's length rather than the change, so every edit that
                // leaves 200 or more characters shows the toast again.
                if (et_idea.text.length >= 200) {
                    PlayToastUtils.showShort("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // i is the id of the newly checked button; any id outside the four cases leaves
        // feedbackType and the colours unchanged.
        rg_feedback.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {

                //意见建议
                R.id.rb_jy -> {

                    // Each branch sets its code, gives its own button colour 2131099701 and gives
                    // the other three colour 2131099707.
                    feedbackType = 1
                    rb_jy.textColor = resources.getColor(2131099701)
                    rb_ts.textColor = resources.getColor(2131099707)
                    rb_gz.textColor = resources.getColor(2131099707)
                    rb_qt.textColor = resources.getColor(2131099707)

                }
                //投诉
                R.id.rb_ts -> {
                    feedbackType = 2
                    rb_jy.textColor = resources.getColor(2131099707)
                    rb_ts.textColor = resources.getColor(2131099701)
                    rb_gz.textColor = resources.getColor(2131099707)
                    rb_qt.textColor = resources.getColor(2131099707)

                }

                //功能故障
                R.id.rb_gz -> {
                    feedbackType = 3
                    rb_jy.textColor = resources.getColor(2131099707)
                    rb_ts.textColor = resources.getColor(2131099707)
                    rb_gz.textColor = resources.getColor(2131099701)
                    rb_qt.textColor = resources.getColor(2131099707)
                }

                //其他
                R.id.rb_qt -> {

                    feedbackType = 99
                    rb_jy.textColor = resources.getColor(2131099707)
                    rb_ts.textColor = resources.getColor(2131099707)
                    rb_gz.textColor = resources.getColor(2131099707)
                    rb_qt.textColor = resources.getColor(2131099701)
                }


            }
        }

        iv_back.setImageResource(2131558426)
        iv_back.setOnClickListener { finish() }

        tv_commit.setOnClickListener {

            // Counts raw characters, not digits, before any trimming: any 11 characters pass, and
            // an empty field (length 0) stops here.
            if (et_phone.text.toString().length != 11) {
                PlayToastUtils.showShort("请输入正确的手机号码")
                return@setOnClickListener
            }

            // Trimming removes every char <= ' ' from both ends, so a message made only of spaces
            // counts as empty.
            if (PlayStringUtils.isEmpty(et_idea.text.toString().trim { it <= ' ' }) || PlayStringUtils.isEmpty(
                    et_phone.text.toString().trim { it <= ' ' }
                ) ||
                et_phone.text.toString().length != 11
            ) {
                PlayToastUtils.showShort("反馈内容或者联系人不能为空")
            } else {

                // Reached only when both checks pass; content and contact are stored trimmed.
                val playFeedbackBean = PlayFeedbackBean()

               playFeedbackBean.appSource = "wzls"
                playFeedbackBean.appVersion = PlayAppUtils.getAppVersionName()

                playFeedbackBean.deviceId = PlayDeviceUtils.getUniqueDeviceId()
                playFeedbackBean.content = et_idea.text.toString().trim { it <= ' ' }

                playFeedbackBean.contactInformation = et_phone.text.toString().trim { it <= ' ' }

                playFeedbackBean.feedbackType = feedbackType

                // The outcome comes back through mViewModel.result, which startObserve handles.
                mViewModel.getFeedback(playFeedbackBean)

            }

        }

        tv_lxkf.setOnClickListener {

            showContact()

        }

    }

    /**
     * Every call sets the content view again and re-binds both buttons on the reused dialog.
     */
    private fun showContact() {
        if (mDialog == null) {
            mDialog = Dialog(this, 2131820776)
        }
        mDialog!!.setContentView(2131493023)
        val tv_cancle = mDialog!!.findViewById<View>(R.id.tv_cancle)
        tv_cancle.setOnClickListener { view ->
            mDialog!!.dismiss()
        }
        val tv_fu_zhi = mDialog!!.findViewById<View>(R.id.tv_fu_zhi)
        // Puts the fixed text "123456789" on the system clipboard as plain text under the label
        // "Label". The dialog stays open afterwards.
        tv_fu_zhi.setOnClickListener { view ->
            val clipboardManager =
                this@PlayFeedbackActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            //将文本内容放到系统剪贴板里。
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", "123456789"))
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        // Touching outside the dialog dismisses it, as the cancel button does.
        mDialog!!.setCanceledOnTouchOutside(true)
        mDialog!!.show()
    }

    override fun initData() {

    }

    override fun startObserve() {
        // Each emitted value is shown as a toast, then the activity finishes, so the screen closes
        // after the first result it observes.
        mViewModel.result.observe(this, Observer {
            PlayToastUtils.showShort(it)
            finish()
        })
    }

    override fun initVM(): PlayFeedbackViewModel {
        // Koin resolves the view model for this activity.
        return getViewModel()
    }
}
