/*
 * A drawable that draws a resource drawable at its intrinsic size, with a line of text centered
 * horizontally over it. Text size starts at 12dp. When textSizePercentageComparedToHeight is
 * positive, the size is instead set from the bounds height on every bounds change. The text's
 * measured bounds, refreshed when the text or the bounds change, set the vertical position in
 * draw.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.TypedValue
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

internal class TextDrawable(context: Context,
                            initialText: CharSequence,
                            @DrawableRes drawableResId: Int,
                            private val textSizePercentageComparedToHeight: Float = 0f
) : Drawable() {

    /**
     * The dp size is turned into pixels with the display density at construction; at density 3.0
     * the 12dp default becomes 36px.
     */
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = DEFAULT_COLOR
        this.textAlign = Paint.Align.CENTER
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE_IN_DP.toFloat(), context.resources.displayMetrics)
    }

    /**
     * The inner drawable keeps these intrinsic bounds and is never scaled to this drawable's
     * bounds.
     */
    private val drawable = AppCompatResources.getDrawable(context, drawableResId)!!.apply {
        setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)
    }

    /**
     * The initializer does not run this setter, so textBounds stays empty until the first text
     * assignment or bounds change.
     */
    var text: CharSequence = initialText
        set(value) {
            field = value
            textPaint.getTextBounds(value.toString(), 0, value.length, textBounds)
            invalidateSelf()
        }

    private val textBounds = Rect()

    override fun draw(canvas: Canvas) {
        val bounds = this.bounds
        drawable.draw(canvas)

        val textHeight = textBounds.bottom - textBounds.top

        // Position comes from right and bottom only. With bounds (0,0,80,100) and a text height of
        // 20, x is 40 and the baseline is (100+20+1)/2 = 60.5, which centers the text vertically.
        canvas.drawText(text as String, (bounds.right / 2).toFloat(), (bounds.bottom + textHeight + 1) / 2f, textPaint)
    }

    override fun getIntrinsicHeight(): Int = drawable.intrinsicHeight
    override fun getIntrinsicWidth(): Int = drawable.intrinsicWidth

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        if(textSizePercentageComparedToHeight > 0f){
            // For example, a factor of 0.25 with a height of 80 gives a 20px text size.
            textPaint.textSize = bounds.height() * textSizePercentageComparedToHeight
        }

        // Text bounds are measured here too, so they follow size changes caused by new bounds.
        textPaint.getTextBounds(text.toString(), 0, text.length, textBounds)
    }

    /**
     * Alpha and the color filter below affect only the text, not the inner drawable.
     */
    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        private const val DEFAULT_COLOR = Color.WHITE
        private const val DEFAULT_TEXT_SIZE_IN_DP = 12
    }
}
