/*
 * Sets up a static about screen: status-bar padding and dark mode on the top bar, a fixed title, a
 * version line and a back button that closes the activity.
 */
package com.xw.callshow.draroza.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayAppUtils
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayStatusBarUtil

public class PlayAboutUsActivity : BasePlayActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_about_us;
    }

    override fun initData() {
        PlayStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top));
        PlayStatusBarUtil.darkMode(this,true);
        val tvTitle = findViewById<TextView>(R.id.tv_title);
        tvTitle.text ="关于我们";
        val tvVersion = findViewById<TextView>(R.id.tv_version);
        // The label is "V" followed by the version name, for example "V1.2.0" when the name is
        // "1.2.0".
        tvVersion.text = "V" + PlayAppUtils.getAppVersionName();
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Stores the "isFirst4" flag as true every time the view is initialised.
        PlayMmkvUtil.set("isFirst4", true);
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish();
        }
    }
}
