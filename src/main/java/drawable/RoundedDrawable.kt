/*
 * Paints a bitmap through a BitmapShader clipped to a rounded rectangle or an oval, with an
 * optional stroked border around it. The builder-style setters store shape and border settings.
 * Those that change geometry (scale type, border width, size), and onBoundsChange, all go through
 * updateShader, which recomputes the fill and border rectangles and the shader matrix. draw only
 * reads that cached state. fromDrawable is the entry point for arbitrary drawables: it rasterises
 * them to a bitmap and recurses into LayerDrawable layers.
 */
package drawable

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.widget.ImageView.ScaleType

/** Draws a bitmap with rounded corners or as an oval, with an optional border. */
class RoundedDrawable(private val bitmap: Bitmap) : Drawable() {

    /**
     * Source size in pixels, fixed at construction; it is the from-rectangle of every shader
     * mapping.
     */
    private val bitmapRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
    private val drawableRect = RectF()
    private val borderRect = RectF()
    private val shaderMatrix = Matrix()
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /**
     * The intrinsic size reported to the host starts as the bitmap's pixel size and changes only
     * through setSize.
     */
    private var width = bitmap.width
    private var height = bitmap.height
    private var cornerRadius = 0f
    private var borderWidth = 0f
    private var borderColors: ColorStateList = ColorStateList.valueOf(Color.BLACK)
    private var oval = false
    private var scaleType: ScaleType = ScaleType.FIT_CENTER

    /**
     * A null scale type falls back to FIT_CENTER, which updateShader treats as center crop.
     */
    fun setScaleType(scaleType: ScaleType?): RoundedDrawable = apply {
        this.scaleType = scaleType ?: ScaleType.FIT_CENTER
        updateShader()
    }

    fun setCornerRadius(radius: Float): RoundedDrawable = apply { cornerRadius = radius; invalidateSelf() }

    fun setBorderWidth(width: Float): RoundedDrawable = apply {
        borderWidth = width
        borderPaint.strokeWidth = width
        updateShader()
    }

    fun setBorderColors(colors: ColorStateList?): RoundedDrawable = apply {
        borderColors = colors ?: ColorStateList.valueOf(Color.TRANSPARENT)
        // Picks the border colour for the current state at once, so a stateless list takes effect
        // without waiting for a state change; a null list gives a transparent border.
        borderPaint.color = borderColors.getColorForState(state, Color.BLACK)
        invalidateSelf()
    }

    fun setOval(oval: Boolean): RoundedDrawable = apply { this.oval = oval; invalidateSelf() }

    /** Makes the drawable report a square intrinsic size of [size] pixels. */
    fun setSize(size: Int) {
        width = size
        height = size
        // setBounds calls onBoundsChange only when the bounds actually differ, so updateShader is
        // also called directly to apply the new size in every case.
        setBounds(0, 0, size, size)
        updateShader()
    }

    /**
     * Reports stateful only when the border colours vary by state, since the bitmap fill never
     * depends on state.
     */
    override fun isStateful(): Boolean = borderColors.isStateful

    override fun onStateChange(state: IntArray): Boolean {
        // Returns true only when the border colour really changes, which is the caller's signal to
        // redraw; a state the list does not match gives colour 0, fully transparent.
        val newColor = borderColors.getColorForState(state, 0)
        if (borderPaint.color == newColor) return false
        borderPaint.color = newColor
        return true
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updateShader()
    }

    private fun updateShader() {
        val bounds = bounds
        // The border stroke is centred on borderRect, inset by half the width, so its outer edge
        // meets the bounds. The bitmap fill is inset by the full width and ends where the stroke's
        // inner edge begins. Example: bounds 0..100 with border 4 give borderRect 2..98 and
        // drawableRect 4..96.
        val inset = borderWidth
        borderRect.set(bounds)
        borderRect.inset(inset / 2, inset / 2)
        drawableRect.set(bounds)
        drawableRect.inset(inset, inset)
        // Only FIT_XY, FIT_START and FIT_END map to a Matrix.ScaleToFit. FIT_CENTER (the default),
        // CENTER, CENTER_INSIDE, CENTER_CROP and MATRIX all take the center-crop branch.
        val scaleToFit = when (scaleType) {
            ScaleType.FIT_XY -> Matrix.ScaleToFit.FILL
            ScaleType.FIT_START -> Matrix.ScaleToFit.START
            ScaleType.FIT_END -> Matrix.ScaleToFit.END
            else -> null
        }
        shaderMatrix.reset()
        if (scaleToFit != null) {
            shaderMatrix.setRectToRect(bitmapRect, drawableRect, scaleToFit)
        } else {
            // Center crop for the remaining scale types, so the shape is always filled.
            val scale = maxOf(drawableRect.width() / bitmapRect.width(), drawableRect.height() / bitmapRect.height())
            // Example: a 200x100 bitmap in a 96x96 drawableRect at left=top=4 gives scale
            // max(0.48, 0.96)=0.96, a scaled size of 192x96 and a translation of (4 + (96-192)/2,
            // 4) = (-44, 4), so equal strips are cropped from both sides.
            shaderMatrix.setScale(scale, scale)
            shaderMatrix.postTranslate(
                drawableRect.left + (drawableRect.width() - bitmapRect.width() * scale) / 2,
                drawableRect.top + (drawableRect.height() - bitmapRect.height() * scale) / 2
            )
        }
        // The local matrix maps bitmap pixels into drawableRect; invalidateSelf then asks for a
        // redraw with the new geometry.
        bitmapPaint.shader.setLocalMatrix(shaderMatrix)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (oval) {
            // Both shapes fill drawableRect through the shader, so the bitmap shows only inside
            // the shape. The border is stroked after the fill and only for a positive width, so a
            // zero width draws no outline.
            canvas.drawOval(drawableRect, bitmapPaint)
            if (borderWidth > 0) canvas.drawOval(borderRect, borderPaint)
        } else {
            canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, bitmapPaint)
            if (borderWidth > 0) canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint)
        }
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    override fun setAlpha(alpha: Int) {
        bitmapPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        bitmapPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        /** Wraps a drawable (each layer of a LayerDrawable); one that cannot be drawn to a bitmap is returned as is. */
        @JvmStatic
        fun fromDrawable(drawable: Drawable?): Drawable? {
            // Null and already-wrapped drawables come back unchanged, so wrapping the same
            // drawable twice has no further effect.
            if (drawable == null || drawable is RoundedDrawable) return drawable
            // A LayerDrawable is edited in place: each layer is replaced by its wrapped form and
            // the same LayerDrawable is returned, keeping its layer order.
            if (drawable is LayerDrawable) {
                for (i in 0 until drawable.numberOfLayers) {
                    val layer = drawable.getDrawable(i)
                    drawable.setDrawable(i, fromDrawable(layer))
                }
                return drawable
            }
            // When no bitmap can be made the original drawable is returned, so callers get
            // rounding only if rasterising succeeds.
            val bitmap = toBitmap(drawable) ?: return drawable
            return RoundedDrawable(bitmap)
        }

        private fun toBitmap(drawable: Drawable): Bitmap? {
            // A BitmapDrawable hands over its own bitmap object; any other drawable is rendered
            // into a new ARGB_8888 bitmap at its intrinsic size.
            if (drawable is BitmapDrawable) return drawable.bitmap
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, cannot be
            // rasterised and yield null.
            if (width <= 0 || height <= 0) return null
            return try {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // This changes the source drawable's bounds as a side effect.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            } catch (e: OutOfMemoryError) {
                null
            }
        }
    }
}
