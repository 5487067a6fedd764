/*
 * Shows one agreement page in a WebView, picked by the key passed in the launch extras and
 * resolved to an address stored in PlayMmkvUtil. onCreate sets the layout, registers with
 * ActivityUtil and then runs initData, which reads the extras into mUrl, mType and mInitTitle
 * before initViewsAndEvents sets up the WebView. initViewsAndEvents then decides whether to load a
 * stored address or fetch the agreement list first. getAgreementList writes each address it
 * receives into storage and then calls loadWebView, which reads them back. The fetch job is kept
 * in agreementJob so onDestroy can cancel it before the WebView is destroyed.
 */
package com.xw.callshow.draroza.ui.web

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.api.PlayCommonRetrofitClient
import com.xw.callshow.draroza.api.NEW_URL
import com.xw.callshow.draroza.util.ActivityUtil
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayStatusBarUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PlayUserActivity : AppCompatActivity() {
    /**
     * Holds one of the four storage keys that initViewsAndEvents and loadWebView compare against;
     * getBundleExtras replaces it with an empty string when the extra is absent or null.
     */
    private var mUrl: String? = ""
    private var mInitTitle = ""//这个title为进当前页面之前就知道的title
    /**
     * A value of 0 makes every visit fetch the list before loading; any other value loads the
     * stored address when one exists and fetches only when it is empty.
     */
    private var mType: Int = 0
    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private var agreementJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything below looks up views by id.
        setContentView(setLayoutId())
        PlayMmkvUtil.set("isFirst4",true)

        // Any exception from locking the orientation is ignored, so the page still opens.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        ActivityUtil.getInstance().addActivity(this)
        initImmersionBar()
        initData()
    }

    /**
     * 设置布局 id
     * @return 布局资源 id
     */
    fun setLayoutId(): Int {
        return 2131492921
    }

    /**
     * 初始化沉浸式
     * Init immersion bar.
     */
    fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            statusBarColor(2131099909)
            init()
        }
    }

    /**
     * 获取传过来的参数
     */
    fun initData() {
        // With no extras the fields keep their defaults, so mType is 0 and mUrl is empty: the list
        // is fetched, and loadWebView then falls to its else branch and shows the error address.
        intent.extras?.let {
            getBundleExtras(it)
        }
        initViewsAndEvents()
    }

    fun initViewsAndEvents() {
        var rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        //设置头部状态栏高度给当前View
        PlayStatusBarUtil.setPaddingSmart(this, rl_top)
        //以下设置状态栏暗色字体
        PlayStatusBarUtil.darkMode(this, true)

        //初始化WebView
        initWebView()
        // Example: with mType 1, mUrl "user_agreement" and nothing stored, the list is fetched,
        // the type 2 address is saved and loadWebView loads it; a later visit loads the stored
        // address directly without a request.
        if(mType == 0) {
            // 获取并更新隐私政策
            getAgreementList()
        }else {
            // There is no else branch, so with a nonzero type any other key loads nothing here.
            when (mUrl) {
                "privacy_agreement" -> {
                    if (PlayMmkvUtil.getString("privacy_agreement").isNullOrEmpty()) {
                        // 获取并更新隐私政策
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(PlayMmkvUtil.getString("privacy_agreement"))
                    }
                }
                "user_agreement" -> {
                    if (PlayMmkvUtil.getString("user_agreement").isNullOrEmpty()) {
                        // 获取并更新隐私政策
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(PlayMmkvUtil.getString("user_agreement"))
                    }
                }
                "sdk_list_agreement" -> {
                    if (PlayMmkvUtil.getString("sdk_list_agreement").isNullOrEmpty()) {
                        // 获取并更新隐私政策
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(PlayMmkvUtil.getString("sdk_list_agreement"))
                    }
                }
                "detailed_list_agreement" -> {
                    if (PlayMmkvUtil.getString("detailed_list_agreement").isNullOrEmpty()) {
                        // 获取并更新隐私政策
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(PlayMmkvUtil.getString("detailed_list_agreement"))
                    }
                }
            }
        }
        //设置监听事件
        initListener()
    }

    /**
     * 接收Intent参数
     * @param bundle
     */
    fun getBundleExtras(bundle: Bundle) {
        // Bundle.getString with a default returns that default both when the key is missing and
        // when its value is null, so after this call mUrl is never null.
        mUrl = bundle.getString(WebHelper.ARG_URL, "")
        mInitTitle = bundle.getString(WebHelper.ARG_TITLE, "")
        mType = bundle.getInt(WebHelper.ARG_TYPE, 0)
    }

    /**
     * 设置监听事件
     */
    fun initListener() {
        // The back arrow closes the page without any WebView history navigation.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val settings = findViewById<WebView>(R.id.webView).settings
        settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = webClient

        findViewById<WebView>(R.id.webView).webChromeClient = webChromeClient

        // Caching is off, so each load fetches the current page from the network rather than an
        // older copy.
        settings.setAppCacheEnabled(false)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setSupportZoom(true)
        // A wide viewport with single-column layout and zoom lets pages built for wider screens
        // fit this one.
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.displayZoomControls = true
        settings.defaultFontSize = 12
    }

    /**
     * 获取协议列表
     */
    private fun getAgreementList() {
        // Runs on Dispatchers.Main, so loadWebView touches the WebView from the main thread.
        agreementJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val data =
                    PlayCommonRetrofitClient(NEW_URL).service.getAgreementConfig()
                // Only a code of 200 stores anything; any other code skips straight to
                // loadWebView, which then shows whatever was stored earlier or the error address.
                if (data.code == 200) {
                    if (data.data != null) {
                        if (data.data!!.size > 0) {
                            data.data!!.forEach {
                                // Null items are skipped, protocol types other than 1, 2, 7 and 8
                                // are ignored, and when a type appears twice the later item's
                                // address overwrites the earlier one.
                                it?.let { response ->
                                    if (response.protocolType != null && response.protocolType == 1) {
                                        //隐私政策
                                        PlayMmkvUtil.set("privacy_agreement", response.protocolUrl)
                                    }
                                    if (response.protocolType != null && response.protocolType == 2) {
                                        //用户服务协议
                                        PlayMmkvUtil.set("user_agreement", response.protocolUrl)
                                    }
                                    if (response.protocolType != null && response.protocolType == 7) {
                                        //SDK列表
                                        PlayMmkvUtil.set("sdk_list_agreement", response.protocolUrl)
                                    }
                                    if (response.protocolType != null && response.protocolType == 8) {
                                        //SDK个人信息共享清单
                                        PlayMmkvUtil.set("detailed_list_agreement", response.protocolUrl)
                                    }
                                }
                            }

                        }
                    }
                }


                // Reached after every completed request, even when nothing was stored.
                loadWebView()
            } catch (e: Exception) {
                // A failed request still shows a page, using any address stored before; a request
                // cancelled because the page was left loads nothing.
                if (isActive) loadWebView()
            }
        }
    }

    /**
     * Each key falls back to the error address when nothing is stored under it, and so does any
     * key outside the four, so a completed fetch always requests some page.
     */
    private fun loadWebView() {
        when (mUrl) {
            "privacy_agreement" -> {
                if (PlayMmkvUtil.getString("privacy_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(PlayMmkvUtil.getString("privacy_agreement"))
                }
            }
            "user_agreement" -> {
                if (PlayMmkvUtil.getString("user_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(PlayMmkvUtil.getString("user_agreement"))
                }
            }
            "sdk_list_agreement" -> {
                if (PlayMmkvUtil.getString("sdk_list_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(PlayMmkvUtil.getString("sdk_list_agreement"))
                }
            }
            "detailed_list_agreement" -> {
                if (PlayMmkvUtil.getString("detailed_list_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(PlayMmkvUtil.getString("detailed_list_agreement"))
                }
            }
            else -> {
                findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
            }
        }
    }

    /**
     * A default client, so links open inside this WebView instead of being handed to another app.
     */
    val webClient: WebViewClient = object : WebViewClient() {}

    val webChromeClient: WebChromeClient = object : WebChromeClient() {
        // Replaces the header text with each title that the loaded page reports.
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            val tvTitle = findViewById<TextView>(R.id.tv_title)!!
            tvTitle.text = title
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled before the WebView is destroyed so a late response cannot load into it; the
        // catch in getAgreementList then sees isActive as false and skips loading.
        agreementJob?.cancel()
        try {
            // Child views are removed before destroy, and any exception is swallowed so teardown
            // still completes.
            findViewById<WebView>(R.id.webView)!!.removeAllViews()
            findViewById<WebView>(R.id.webView)!!.destroy()
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the page at once instead of stepping back through the WebView's history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers resumes JavaScript timers for every WebView in the process, while onResume
        // resumes only this one.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
    }

}
