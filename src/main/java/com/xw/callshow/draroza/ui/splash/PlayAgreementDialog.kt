/*
 * Shows a full-width dialog with the privacy notice, two tappable links that each open an
 * agreement page through WebHelper, and Agree and Cancel buttons that report back through
 * AgreementCallBack. showAgreementDialog builds the dialog for an activity, attaches the callback
 * and makes that activity the owner before show(). onCreate then inflates the layout and calls
 * initView to wire the views, so the callback has to be in place before a button is tapped.
 * Touches outside the dialog don't cancel it, and the back key finishes the owner activity.
 */
package com.xw.callshow.draroza.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.web.WebHelper
import com.xw.callshow.draroza.util.PlaySpanUtils

class PlayAgreementDialog : Dialog {
  private var mCallBack: AgreementCallBack? = null

  companion object {
    /**
     * When activity is null nothing is shown, and a null callback leaves mCallBack unset.
     */
    fun showAgreementDialog(activity: Activity?, back: AgreementCallBack?) {
      activity?.let { PlayAgreementDialog(it) }?.let { it1 ->
        back?.let { it1.setCallBack(it) }
        // The owner activity is what onKeyDown finishes when the back key is pressed.
        it1.ownerActivity = activity
        it1.show()
      }
    }
  }

  constructor(context: Context) : super(context)
  constructor(context: Context, i: Int) : super(context, i)

  private fun initView() {
    // The title is a fixed greeting prefix followed by the app_name string.
    findViewById<View>(R.id.tv_title).let { (it as TextView).text = "欢迎使用" + context.getString(R.string.app_name) }
    findViewById<View>(R.id.tv_agreement).let {
      (it as TextView).highlightColor = Color.TRANSPARENT
      PlaySpanUtils.with(findViewById(R.id.tv_agreement))
        .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
        .append("《隐私政策》").setForegroundColor(Color.parseColor(("#48C9E6"))).setClickSpan(object: ClickableSpan() {
          override fun onClick(widget: View) {
            Helper.showPrivacy(context)

          }

          // updateDrawState runs whenever the span is drawn, so setting the colour and underline
          // here keeps the link look regardless of the TextView's own link colour.
          override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color= Color.parseColor("#48C9E6");    //设置颜色
            ds.isUnderlineText = true
          }
        })
        .append("和").append("《用户服务协议》").setForegroundColor(Color.parseColor(("#48C9E6"))).setClickSpan(object: ClickableSpan() {
          override fun onClick(widget: View) {
            Helper.showAgreement(context)

          }

          override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#48C9E6");    //设置颜色
            ds.isUnderlineText = true
          }
        })
        .append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
        .create()}

    // Cancel only calls onDelay and leaves closing the screen to the callback.
    findViewById<View>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        mCallBack!!.onDelay()
      }
    })
    findViewById<View>(R.id.tv_agree).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        // The callback runs before dismiss, so it sees the dialog still showing.
        mCallBack!!.onAgree()
        dismiss()
      }
    })
  }

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.act_agreement_dialog)
    setCanceledOnTouchOutside(false)
    // With a transparent window background only the layout's own background is drawn, and
    // MATCH_PARENT makes the dialog span the screen width.
    window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    // initView must come after setContentView, because findViewById searches the inflated layout.
    initView()
  }

  fun setCallBack(back: AgreementCallBack?) {
    mCallBack = back
  }


  /**
   * Every key press returns true and is consumed, not only back, and back finishes the owner
   * activity.
   */
  override fun onKeyDown(i: Int, keyEvent: KeyEvent): Boolean {
    if (i == KeyEvent.KEYCODE_BACK) {
      ownerActivity?.finish()
    }
    return true
  }

  interface AgreementCallBack {
    fun onAgree()
    fun onDelay()
  }

  /**
   * Each method passes WebHelper the same key that SplashActivityZs uses to store that page's URL
   * in PlayMmkvUtil, together with a title and mode 1.
   */
  object Helper{
    fun showAgreement(context: Context){
      WebHelper.showAgreementPage(context, "user_agreement", "用户协议", 1)
    }

    fun showPrivacy(context: Context){

      WebHelper.showAgreementPage(context, "privacy_agreement", "隐私协议", 1)
    }
  }
}
