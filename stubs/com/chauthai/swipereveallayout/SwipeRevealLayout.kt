// Stand-in for SwipeRevealLayout (not served by any registry here): a row whose second child slides
// left under a horizontal swipe to reveal the first child (the actions behind it).
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout)
        fun onOpened(view: SwipeRevealLayout)
        fun onSlide(view: SwipeRevealLayout, slideOffset: Float)
    }

    private var listener: SwipeListener? = null
    internal var onStateChanged: ((Boolean) -> Unit)? = null
    private var lockDrag = false
    private var downX = 0f
    private var startOffset = 0f
    private var dragging = false
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    var isOpened = false; private set

    private val secondary: View? get() = if (childCount > 1) getChildAt(0) else null
    private val main: View? get() = getChildAt(childCount - 1)
    private val range: Float get() = (secondary?.width ?: 0).toFloat()

    fun setSwipeListener(l: SwipeListener?) { listener = l }
    fun setLockDrag(lock: Boolean) { lockDrag = lock }
    fun isDragLocked() = lockDrag

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        secondary?.let { it.layout(width - it.measuredWidth, 0, width, it.measuredHeight) }
        main?.translationX = if (isOpened) -range else 0f
    }

    /**
     * The animation flag is ignored here, and the row always snaps into place. In
     * SwipeRevealLayout, passing true slides the row open or shut instead.
     */
    fun open(animation: Boolean) = settle(true)
    fun close(animation: Boolean) = settle(false)

    private fun settle(open: Boolean) {
        main?.translationX = if (open) -range else 0f
        if (open == isOpened) return
        isOpened = open
        onStateChanged?.invoke(open)
        if (open) listener?.onOpened(this) else listener?.onClosed(this)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (lockDrag || secondary == null) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = ev.x; startOffset = main?.translationX ?: 0f; dragging = false }
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > slop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (lockDrag || secondary == null) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = ev.x; startOffset = main?.translationX ?: 0f }
            MotionEvent.ACTION_MOVE -> {
                val x = (startOffset + ev.x - downX).coerceIn(-range, 0f)
                main?.translationX = x
                if (range > 0) listener?.onSlide(this, -x / range)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> settle((main?.translationX ?: 0f) < -range / 2)
        }
        return true
    }
}
