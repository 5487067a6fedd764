/*
 * Builds styled text by chained calls for one TextView. append starts a segment, style calls cover
 * that segment, and create puts the result on the view.
 */
package com.xw.callshow.draroza.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.ColorInt

/** Builds styled text segment by segment; a style applies to the segment appended last. */
class PlaySpanUtils private constructor(private val view: TextView) {
    private val builder = SpannableStringBuilder()
    /**
     * Where the last appended segment begins. Before any append it is 0, so a style then covers
     * the empty range 0 to 0.
     */
    private var start = 0
    private var clickable = false

    fun append(text: CharSequence): PlaySpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): PlaySpanUtils {
        // EXCLUSIVE_EXCLUSIVE stops the span from growing over text appended later. Several styles
        // after one append all apply to that segment.
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickSpan(span: ClickableSpan): PlaySpanUtils {
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        clickable = true
        return this
    }

    /** Sets the text on the view; links become tappable. */
    fun create(): SpannableStringBuilder {
        // clickable never turns back off. Without LinkMovementMethod, taps would not reach a
        // ClickableSpan's onClick.
        if (clickable) view.movementMethod = LinkMovementMethod.getInstance()
        view.text = builder
        return builder
    }

    companion object {
        @JvmStatic
        fun with(view: TextView) = PlaySpanUtils(view)
    }
}
