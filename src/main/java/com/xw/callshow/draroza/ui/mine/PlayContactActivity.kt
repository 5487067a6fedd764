/*
 * Shows a contact screen whose one tappable text view puts a fixed number on the clipboard and
 * confirms with a toast. initView applies status-bar padding and dark mode to the top bar and
 * wires the back button to close the activity.
 */
package com.xw.callshow.draroza.ui.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayStatusBarUtil
import app.draroza.feature.main.ads.click

class PlayContactActivity: BasePlayActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_contact
    }

    override fun initData() {
        // copies the contact number to the clipboard
        findViewById<TextView>(R.id.qqfz).click{
            val cm: ClipboardManager =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "Label" is only the clip's description; the copied text is the second argument.
            val mClipData = ClipData.newPlainText("Label", "123456789")
            cm.setPrimaryClip(mClipData)
            // The toast uses the application context rather than the activity.
            Toast.makeText(this.application, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        PlayStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_contact_top));
        PlayStatusBarUtil.darkMode(this, true);
        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            finish()
        }
    }
}
