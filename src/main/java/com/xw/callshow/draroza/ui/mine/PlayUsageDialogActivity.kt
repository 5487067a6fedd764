/*
 * Shows a usage hint in a full-width window anchored to the bottom of the screen and plays the
 * frame animation from the layout's image view. onCreate positions and sizes the window, then
 * starts the AnimationDrawable. onDestroy stops the animation if it is still running.
 */
package com.xw.callshow.draroza.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.xw.callshow.draroza.R

class PlayUsageDialogActivity : AppCompatActivity() {
    private var drawable: AnimationDrawable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131493016)
        window.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // 设置它的现有的布局参数的一个窗口
        window.attributes = params
        val ivUsageAnim: ImageView = findViewById(R.id.iv_usage_anim)
        // The cast throws ClassCastException unless the image view's drawable is an
        // AnimationDrawable.
        drawable = ivUsageAnim.drawable as AnimationDrawable
        drawable?.start()

    }

    override fun onDestroy() {
        super.onDestroy()
        if (drawable != null) {
            if (drawable!!.isRunning) {
                drawable!!.stop()
            }
        }
    }
}
