/*
 * Positions an image for scale type MATRIX. The image is scaled to cover the padded area and then
 * shifted so the focal point lines up as far as the image edges allow. The matrix is rebuilt
 * whenever the focal point, the frame or the drawable changes, and other scale types are left to
 * the base class.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max

/**
 * ImageView that, with scale type MATRIX, fills itself like center-crop but keeps the focal point
 * (fractions of the image width and height) as close to the view's same point as the crop allows.
 */
class ScaleCropImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val focalPoint = PointF(0.5f, 0.5f)

    fun setFocalPoint(point: PointF) {
        // The values are copied into this view's own point, so later changes to the caller's
        // PointF have no effect.
        focalPoint.set(point)
        updateMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        // super.setFrame runs first so that width and height already hold the new size when
        // updateMatrix reads them.
        val changed = super.setFrame(l, t, r, b)
        updateMatrix()
        return changed
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateMatrix()
    }

    private fun updateMatrix() {
        if (scaleType != ScaleType.MATRIX) return
        val drawable = drawable ?: return
        val viewWidth = (width - paddingLeft - paddingRight).toFloat()
        val viewHeight = (height - paddingTop - paddingBottom).toFloat()
        val imageWidth = drawable.intrinsicWidth.toFloat()
        val imageHeight = drawable.intrinsicHeight.toFloat()
        // Skips an unmeasured view and drawables without an intrinsic size, which report -1.
        if (viewWidth <= 0f || viewHeight <= 0f || imageWidth <= 0f || imageHeight <= 0f) return

        // The larger ratio makes both sides cover the view. For a 100x200 view and a 200x200
        // image, the scale is max(0.5, 1) = 1.
        val scale = max(viewWidth / imageWidth, viewHeight / imageHeight)
        val scaledWidth = imageWidth * scale
        val scaledHeight = imageHeight * scale
        // The offset is focal.x*(view-scaled), clamped to [view-scaled, 0] so no gap shows. For
        // view 100 and scaled 200, focal 0.5 gives -50, 0 gives 0 and 1 gives -100.
        val dx = (viewWidth * focalPoint.x - scaledWidth * focalPoint.x).coerceIn(viewWidth - scaledWidth, 0f)
        val dy = (viewHeight * focalPoint.y - scaledHeight * focalPoint.y).coerceIn(viewHeight - scaledHeight, 0f)

        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate(dx, dy)
        imageMatrix = matrix
    }
}
