/*
 * Fills the oval inscribed in its bounds with the bitmap through a clamped BitmapShader.
 * onBoundsChange caches that oval and a center-crop shader matrix, and draw only reads them. Until
 * bounds are set the oval is empty and nothing shows.
 */
package drawables

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Draws [bitmap] cropped to a circle (an oval when the bounds are not square), scaled to cover
 * the bounds. Its intrinsic size is the bitmap's.
 */
open class BitmapDrawableWrapper(val bitmap: Bitmap) : Drawable() {
    private val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    /**
     * FILTER_BITMAP_FLAG smooths the scaled bitmap; the outer this is needed because inside apply
     * the receiver is the Paint.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { shader = this@BitmapDrawableWrapper.shader }
    private val shaderMatrix = Matrix()
    private val ovalRect = RectF()

    override fun onBoundsChange(bounds: android.graphics.Rect) {
        super.onBoundsChange(bounds)
        ovalRect.set(bounds)
        // Takes the larger scale factor so the bitmap covers both dimensions, then centres the
        // overflow. Example: a 100x50 bitmap in 40x40 bounds at the origin scales by max(0.4,
        // 0.8)=0.8 to 80x40 and shifts left by 20.
        val scale = maxOf(bounds.width().toFloat() / bitmap.width, bounds.height().toFloat() / bitmap.height)
        shaderMatrix.setScale(scale, scale)
        shaderMatrix.postTranslate(
            bounds.left + (bounds.width() - bitmap.width * scale) / 2f,
            bounds.top + (bounds.height() - bitmap.height * scale) / 2f
        )
        shader.setLocalMatrix(shaderMatrix)
    }

    override fun draw(canvas: Canvas) {
        // Once the bitmap has been recycled its pixels are gone, so drawing is skipped and the
        // drawable shows nothing.
        if (bitmap.isRecycled) {
            return
        }
        canvas.drawOval(ovalRect, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = bitmap.width

    override fun getIntrinsicHeight(): Int = bitmap.height
}
