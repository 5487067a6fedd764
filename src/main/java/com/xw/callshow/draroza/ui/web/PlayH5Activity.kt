/*
 * Shows a web page in a WebView under a header, reading the title and the address from the
 * launching Intent under WebHelper's keys. The back icon finishes the activity.
 */
package com.xw.callshow.draroza.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayStatusBarUtil

/** A web page: extra url is the address, extra title the header. */
class PlayH5Activity : BasePlayActivity() {
    override fun setLayoutId() = R.layout.activity_play_h5

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the header by the status bar height so its content sits below the bar.
        PlayStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(WebHelper.ARG_TITLE)
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        val web = findViewById<WebView>(R.id.webView)
        web.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web.webViewClient = WebViewClient()
        // A missing url extra loads a blank page.
        web.loadUrl(intent.getStringExtra(WebHelper.ARG_URL) ?: "about:blank")
    }
}
