/*
 * A Picasso transformation that redraws an image onto a new bitmap of the same size through a
 * clamped shader, clipping its corners to a rounded rectangle.
 */
package com.xw.callshow.draroza.adapter

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Rounds an image's corners by radius pixels. */
class PicassoRoundTransform(private val radius: Int) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        // ARGB_8888 gives the cut-off corners transparency whatever the source's config.
        val out = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        Canvas(out).drawRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radius.toFloat(), radius.toFloat(), paint)
        // Picasso expects the source to be recycled when a different bitmap is returned, and out
        // is a fresh bitmap here.
        if (out != source) source.recycle()
        return out
    }

    /**
     * Picasso caches results by this key, so each radius is stored apart; radius 12 gives round12.
     */
    override fun key() = "round$radius"
}
