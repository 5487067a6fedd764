/*
 * Draws a full ring in the track paint and, over it, an arc starting at the top whose sweep is
 * progress/100 of a circle. setProgress clamps the value, then either redraws at once or runs a
 * ValueAnimator that updates progress and invalidates on each frame. onDraw reads only the current
 * progress and the two paints.
 */
package com.xw.callshow.draroza.ui.phonecool

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt

/** A ring track with a progress arc over it; progress runs 0..100. */
class PlayCircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * 12dp in pixels, shared by both paints and by the inset in onDraw.
     */
    private val stroke = 12 * resources.displayMetrics.density
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; color = Color.LTGRAY }
    private val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = stroke; strokeCap = Paint.Cap.ROUND; color = Color.RED
    }
    private val box = RectF()
    var progress = 0f
        private set

    fun setBackgroundCircleColor(@ColorInt color: Int) { track.color = color; invalidate() }

    fun setProgressColor(@ColorInt color: Int) { arc.color = color; invalidate() }

    fun setProgress(progress: Float, animate: Boolean) {
        // Values outside 0..100 are clamped: 150 draws a full ring and -5 an empty one.
        val target = progress.coerceIn(0f, 100f)
        if (!animate) {
            this.progress = target; invalidate(); return
        }
        // The animation starts from the value currently shown and lasts 800 ms.
        ValueAnimator.ofFloat(this.progress, target).apply {
            duration = 800
            addUpdateListener { this@PlayCircleProgressView.progress = it.animatedValue as Float; invalidate() }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        val half = stroke / 2
        // Insetting by half the stroke keeps the stroke's outer edge inside the view bounds.
        box.set(half, half, width - half, height - half)
        canvas.drawArc(box, 0f, 360f, false, track)
        // -90 starts at twelve o'clock and the sweep runs clockwise, so progress 25 sweeps 90
        // degrees.
        canvas.drawArc(box, -90f, 360f * progress / 100f, false, arc)
    }
}
