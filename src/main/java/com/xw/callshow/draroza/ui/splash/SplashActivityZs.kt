/*
 * Runs the splash screen: it loads the agreement URLs, checks stored consent, and once consent is
 * given waits three seconds before opening MainActivity. initView starts the URL load and then
 * either calls next() at once or shows PlayAgreementDialog. Agreeing records consent in AppConfig,
 * initializes the app's SDKs and calls next(), while cancelling finishes the splash. next()
 * requests account info and schedules mGoMainTask on mHandler, and onDestroy clears that handler
 * so MainActivity isn't opened after the splash is gone. The back key is swallowed.
 */
package com.xw.callshow.draroza.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.api.PlayCommonRetrofitClient
import com.xw.callshow.draroza.api.NEW_URL
import com.xw.callshow.draroza.app.PlayMyApplication
import com.xw.callshow.draroza.ui.MainActivity
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayChannelUtil
import com.xw.callshow.draroza.util.PlayMmkvUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.sdk.account.getAccountInfo
import com.sdk.account.CallshowInfroCallback
import app.draroza.feature.main.ads.AppConfig

class SplashActivityZs : BasePlayActivity() {
  /**
   * Handler() with no looper binds to the looper of the thread that creates it, which here is the
   * main thread where activities are built.
   */
  private val mHandler = Handler()
  /**
   * Posted by next() and removed in onDestroy.
   */
  private val mGoMainTask = Runnable { openHome(index) }
  private val handler = Handler(Looper.getMainLooper())

  private var index = 0

  private fun requestAccountInfo() {
    // The string the callback receives is stored under callshow_appkey and passed to set as it is,
    // even when null.
    getAccountInfo("wzls", false, callback = object : CallshowInfroCallback {
      override fun callshowInfro(i: String?) {
       PlayMmkvUtil.set("callshow_appkey", i)
      }
    })
  }

  override fun setLayoutId(): Int {
    return R.layout.activity_splash
  }

  private fun getAgreementList(){
    // The baidu channel writes fixed URLs under the same four keys instead of making the network
    // request.
    if (PlayChannelUtil.getChannel(this) == "baidu") {
      PlayMmkvUtil.set("privacy_agreement", "https://policy.example/protocol-config/wzls/eb3cc90092bb428fab964b570a8618ae.html")
      PlayMmkvUtil.set("user_agreement", "https://policy.example/protocol-config/wzls/74be25d5170d4c4b8afc3b9981f0f211.html")
      PlayMmkvUtil.set("sdk_list_agreement", "https://policy.example/protocol-config/comm/422d7ea39afe448898c771c2d5652ef5.html")
      PlayMmkvUtil.set("detailed_list_agreement", "https://policy.example/protocol-config/comm/30e43258fc7541edb9b37721a28d9364.html")
    }else {
      // The request runs on an IO coroutine that isn't tied to the activity, so initView goes on
      // without waiting, and the keys may be written after the dialog has appeared.
      CoroutineScope(Dispatchers.IO).launch {
        try {
          val response = PlayCommonRetrofitClient(NEW_URL).service.getAgreementConfig()
          val data = response.data
          // Values are written only on code 200 with non-null data; otherwise the previously
          // stored URLs stay.
          if (response.code == 200 && data != null) {
            data.forEach {
              // Types 1, 2, 7 and 8 map to the four keys, and other types and null entries are
              // skipped. If a type appears twice, the later entry overwrites the earlier one.
              if (it?.protocolType == 1) PlayMmkvUtil.set("privacy_agreement", it.protocolUrl)
              if (it?.protocolType == 2) PlayMmkvUtil.set("user_agreement", it.protocolUrl)
              if (it?.protocolType == 7) PlayMmkvUtil.set("sdk_list_agreement", it.protocolUrl)
              if (it?.protocolType == 8) PlayMmkvUtil.set("detailed_list_agreement", it.protocolUrl)
            }
          }
        }catch (e: Exception){}
      }
    }
  }

  private fun openHome(i: Int) {
    val intent = Intent(this@SplashActivityZs, MainActivity::class.java)
    // finish() removes the splash from the back stack, so pressing back in MainActivity doesn't
    // return here.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startActivity(intent)
    finish()
  }

  override fun initData() {

  }

  override fun initView(bundle: Bundle?) {
    getAgreementList()
    // agreementStatus stays true once set, so later launches skip the dialog.
    if (AppConfig.agreementStatus) {
      next()
    } else {
      PlayAgreementDialog.showAgreementDialog(this, object : PlayAgreementDialog.AgreementCallBack {
        override fun onAgree() {
          AppConfig.agreementStatus = true
          (PlayMyApplication.getAppContext() as PlayMyApplication).initSdks()
          this@SplashActivityZs.next()
        }

        override fun onDelay() {
          finish()
        }
      })
    }
  }

  fun next(){
    requestAccountInfo()
    // The account request is asynchronous and isn't awaited; after 3000 ms the home screen opens
    // either way.
    mHandler.postDelayed(mGoMainTask, 3000)

  }

  override fun onDestroy() {
    super.onDestroy()
    // A null token removes every pending callback and message, including mGoMainTask.
    mHandler.removeCallbacksAndMessages(null)
  }


  override fun onKeyDown(i: Int, keyEvent: KeyEvent?): Boolean {
    // Returning true for back means the splash can't be left with the back key while it waits.
    return if (keyEvent!!.keyCode == KeyEvent.KEYCODE_BACK) {
      true
    } else super.onKeyDown(i, keyEvent)
  }
}
