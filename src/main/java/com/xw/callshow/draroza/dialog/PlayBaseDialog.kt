/*
 * Base for the app's dialogs. Subclasses supply the layout, a width fraction, setup code and
 * optional animator sets, and this class applies them when the dialog is created, shown and
 * dismissed. The window is transparent, centred and as tall as its content. An exit animation
 * delays the real dismiss until it ends.
 */
package com.xw.callshow.draroza.dialog

import android.animation.AnimatorSet
import android.animation.AnimatorListenerAdapter
import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.xw.callshow.draroza.R

/** A centred dialog of screen width × setWidthScale(), with optional enter and exit animations. */
abstract class PlayBaseDialog(context: Context) : Dialog(context, R.style.Translucent_NoTitle) {

    abstract fun getContentViewId(): Int
    abstract fun init()
    abstract fun setWidthScale(): Float
    abstract fun setEnterAnim(): AnimatorSet?
    abstract fun setExitAnim(): AnimatorSet?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, which adds content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getContentViewId())
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // For example, a 1080-pixel-wide screen at 0.8 gives a width of 864 pixels.
            it.setLayout((context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.CENTER)
        }
        // Runs after the content view is set, so subclasses can find their views here.
        init()
    }

    /**
     * The root of the layout set by setContentView, which is the first child of the window's
     * content frame.
     */
    private fun content(): View? = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

    override fun show() {
        // super.show runs onCreate on the first show, so the content exists before the enter
        // animation targets it.
        super.show()
        val anim = setEnterAnim() ?: return
        content()?.let { anim.setTarget(it); anim.start() }
    }

    override fun dismiss() {
        val anim = setExitAnim()
        val view = content()
        // Without an exit animation or a content view, the dialog closes at once.
        if (anim == null || view == null) {
            super.dismiss()
            return
        }
        anim.setTarget(view)
        anim.addListener(object : AnimatorListenerAdapter() {
            // The real close happens only when the exit animation ends; superDismiss reaches
            // Dialog.dismiss from inside this listener.
            override fun onAnimationEnd(animation: Animator) = superDismiss()
        })
        anim.start()
    }

    private fun superDismiss() = super.dismiss()
}
