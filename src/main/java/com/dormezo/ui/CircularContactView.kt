/*
 * Draws a square contact avatar from two stacked children, an image view and a text view, with
 * only one visible at a time. Each public setter clears all stored content with resetState, shows
 * the matching child, stores its inputs, then calls updateDrawable. updateDrawable renders in a
 * fixed precedence: image resource, then text, then bitmap, then image drawable. size is the side
 * in pixels; it starts from the layout width and height attributes and is reset in onMeasure to
 * the smaller measured side, which also sets the text height to half of it. Previews in edit mode
 * get a sample letter on a colored circle.
 */
package com.dormezo.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import app.util.KeyboardUtils
import app.util.resolveColor
import com.dormezo.syncmeapp.R
import drawables.BitmapDrawableWrapper

class CircularContactView : FrameLayout {
    /**
     * Side length in pixels; zero until it is read from attributes or measured.
     */
    private var size: Int = 0
    @DrawableRes
    private var imageResId: Int = 0
    private var text: CharSequence? = null
    @ColorInt
    private var backgroundColor: Int = 0
    private var backgroundDrawable: Drawable? = null
    private var imageDrawable: Drawable? = null
    private var bitmap: Bitmap? = null

    private val imageView: AppCompatImageView
    private val textView: TextView

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        imageView = androidx.appcompat.widget.AppCompatImageView(context)
        textView = TextView(context)

        addView(imageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(textView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))

        textView.gravity = Gravity.CENTER
        textView.isAllCaps = true
        textView.setTextColor(Color.WHITE)

        // Indexes 0 and 1 follow the order of this attribute array. If either value can't be read
        // as a dimension, the exception is swallowed and size stays 0 until the view is measured.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.layout_width, android.R.attr.layout_height)).apply {
            try {
                val width = getDimensionPixelSize(0, 0)
                val height = getDimensionPixelSize(1, 0)

                if (height > 0 && width > 0)
                    // Example: a width of 48 and a height of 40 pixels gives a size of 40.
                    size = Math.min(width, height)
            } catch (e: UnsupportedOperationException) {
                // use default size
            }

            recycle()
        }

        if(isInEditMode){
            val defaultColors = intArrayOf(
                context.resolveColor(R.color.colorPrimary),
                -0xeebe9c,
                -0xe09966,
                -0xd57c3b,
                -0xd46d23,
                -0xe86609,
                -0xe86609,
                -0xc63f07
            )

            // Math.abs of Int.MIN_VALUE stays negative, so max clamps it to 0 and both indexes
            // stay in range. For example, a hash of 30 picks letter index 4 and color index 6.
            val hash = Math.max(Math.abs(hashCode()), 0)
            val lettersToBeColored = "QWERTYUIOPASDFGHJKLZXCVBNM"
            setTextAndBackgroundColor(lettersToBeColored[hash % lettersToBeColored.length].toString(), defaultColors[hash % defaultColors.size])
        }
    }

    private fun updateDrawable() {
        // A non-zero color wins over backgroundDrawable and becomes an oval sized to the current
        // size. Color.TRANSPARENT is 0, so it falls back to backgroundDrawable.
        val circularBackgroundDrawable =
            if (backgroundColor != 0) {
                val drawable = ShapeDrawable(OvalShape())
                drawable.paint.color = backgroundColor
                drawable.intrinsicHeight = size
                drawable.intrinsicWidth = size
                drawable.bounds = Rect(0, 0, size, size)
                drawable
            } else {
                backgroundDrawable
            }

        // A resource image takes precedence over text, bitmap and drawable.
        if (imageResId != 0) {
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageView.background = circularBackgroundDrawable
            imageView.setImageResource(imageResId)
        } else {
            val text = text
            val bitmap = bitmap
            val imageDrawable = imageDrawable

            if (text != null) {
                textView.text = text
                textView.background = circularBackgroundDrawable
                // Example: a size of 96 gives 48 px text.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (size/2).toFloat())
            } else if (bitmap != null) {
                // A bitmap fills the whole view with no circular background, so any background
                // color is ignored.
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                imageView.background = null
                imageView.setImageDrawable(BitmapDrawableWrapper(bitmap))
            } else if (imageDrawable != null) {
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageView.background = circularBackgroundDrawable
                imageView.setImageDrawable(imageDrawable)
            }
        }
    }

    /**
     * Clears every stored input so the next updateDrawable sees only what the caller then sets.
     * With alsoResetViews, the children's text, image and backgrounds are cleared too, so nothing
     * from a previous mode remains under the new content.
     */
    private fun resetState(alsoResetViews: Boolean) {
        imageResId = 0
        backgroundColor = Color.TRANSPARENT
        imageDrawable = null
        backgroundDrawable = null
        bitmap = null
        text = null

        if (alsoResetViews) {
            textView.text = null
            textView.background = null

            imageView.setImageBitmap(null)
            imageView.background = null
        }
    }

    fun setColorFilter(@ColorInt color: Int) {
        // Tints only the image view; updateDrawable then reapplies the current content.
        imageView.setColorFilter(color)
        updateDrawable()
    }

    fun setElevationIfPossible(px: Float) {
        // Both children get the elevation because either one may be the visible one.
        KeyboardUtils.prepareForElevation(imageView)
        ViewCompat.setElevation(imageView, px)

        KeyboardUtils.prepareForElevation(textView)
        ViewCompat.setElevation(textView, px)
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        // Transparent is 0, so no oval background is built.
        showBitmap(bitmap, Color.TRANSPARENT)
    }

    /**
     * Shows the image over an oval background with an optional stroke.
     * @see [.setImageWithStrokeDrawable]
     */
    fun setImageWithBackgroundAndStrokeDrawable(@DrawableRes imageDrawableResId: Int, strokeWidth: Int, @ColorInt strokeColor: Int, @ColorInt backgroundColor: Int) {
        // The oval is passed as backgroundDrawable and becomes the image view's background, so it
        // is sized to the view rather than to size.
        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(backgroundColor)
            // The stroke is added only for a positive width.
            if (strokeWidth > 0)
                setStroke(strokeWidth, strokeColor)
        }

        val imageDrawable = AppCompatResources.getDrawable(context, imageDrawableResId)
        setImageDrawableAndBackgroundDrawableNoOval(imageDrawable, gradientDrawable)
    }

    /**
     * Layers an oval background of the given size, a stroke drawable and the image.
     * @see [.setImageWithBackgroundAndStrokeDrawable]
     */
    fun setImageWithBackgroundAndStrokeDrawableRes(@DrawableRes imageDrawableResId: Int, @DrawableRes strokeDrawableResId: Int, @ColorInt backgroundColor: Int, imageSize: Int) {
        // Layers draw from bottom to top: oval background, stroke, image. The !! on stroke and
        // image throws if either resource can't be loaded.
        val stroke = AppCompatResources.getDrawable(context, strokeDrawableResId)
        val imageShape = OvalShape()
        val background = ShapeDrawable(imageShape).apply {
            intrinsicHeight = imageSize
            intrinsicWidth = imageSize
            paint.color = backgroundColor
            bounds = Rect(0, 0, imageSize, imageSize)
        }

        val image = AppCompatResources.getDrawable(context, imageDrawableResId)
        val drawable = LayerDrawable(arrayOf(background, stroke!!, image!!))

        // The layer goes in as the image with no background drawable, so updateDrawable shows it
        // centered inside the view.
        setImageDrawableNoOval(drawable)
    }

    fun setPaddingToInnerImageView(px: Int) {
        imageView.setPadding(px, px, px, px)
    }

    fun setImageDrawableAndBackgroundDrawableNoOval(drawable: Drawable?, backgroundDrawable: Drawable?) {
        resetState(true)
        showOnlyView(imageView)

        // backgroundColor was reset to 0, so updateDrawable uses this drawable as the background
        // instead of building a sized oval.
        this.backgroundDrawable = backgroundDrawable
        imageDrawable = drawable

        updateDrawable()
    }

    fun setImageDrawableNoOval(drawable: Drawable?) {
        setImageDrawableAndBackgroundDrawableNoOval(drawable, null)
    }

    fun setImageResource(@DrawableRes imageResId: Int, @ColorInt backgroundColor: Int) {
        resetState(true)
        showOnlyView(imageView)

        // With a non-zero backgroundColor, this draws the icon centered over a colored oval of the
        // current size.
        this.imageResId = imageResId
        this.backgroundColor = backgroundColor

        updateDrawable()
    }

    fun setImageWithStrokeDrawable(image: Bitmap, @DrawableRes strokeDrawableResId: Int, imageSize: Int) {
        // The wrapper makes the bitmap report imageSize as its intrinsic size, so the layer is
        // sized to match, and the stroke is drawn over it.
        val imageDrawable = SizedBitmapDrawable(image, imageSize)
        val strokeDrawable = AppCompatResources.getDrawable(context, strokeDrawableResId)!!
        val circularDrawable = LayerDrawable(arrayOf(imageDrawable, strokeDrawable))
        setImageDrawableNoOval(circularDrawable)
    }

    fun setTextAndBackgroundColor(text: CharSequence?, @ColorInt backgroundColor: Int) {
        resetState(true)
        // Hides the image view so only the letters on the oval show.
        showOnlyView(textView)

        this.backgroundColor = backgroundColor
        this.text = text

        updateDrawable()
    }

    fun setTextColor(@ColorInt color: Int) {
        // Changes the text color, then redraws from the current state.
        textView.setTextColor(color)
        updateDrawable()
    }

    private fun showBitmap(bitmap: Bitmap?, @ColorInt backgroundColor: Int) {
        resetState(true)
        showOnlyView(imageView)

        this.backgroundColor = backgroundColor
        this.bitmap = bitmap

        updateDrawable()
    }

    private fun showOnlyView(view: View) {
        // INVISIBLE rather than GONE keeps both children laid out at full size.
        imageView.visibility = if (view === imageView) View.VISIBLE else View.INVISIBLE
        textView.visibility = if (view === textView) View.VISIBLE else View.INVISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sizes are read whatever the measure mode. The smaller one becomes the side, and both
        // dimensions are forced to it exactly; for example, 120 by 80 measures as 80 by 80 with 40
        // px text.
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val calculatedSize = Math.min(widthSize, heightSize)

        // The text size is recalculated only when the side changes.
        if (size != calculatedSize) {
            size = calculatedSize
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (calculatedSize / 2).toFloat())
        }

        val sizeSpec = MeasureSpec.makeMeasureSpec(calculatedSize, MeasureSpec.EXACTLY)
        super.onMeasure(sizeSpec, sizeSpec)
    }

    /**
     * Bitmap drawable that reports the given size as its intrinsic width and height.
     */
    class SizedBitmapDrawable(image: Bitmap, private val imageSize: Int) : BitmapDrawableWrapper(image) {
        override fun getIntrinsicHeight(): Int {
            return imageSize
        }

        override fun getIntrinsicWidth(): Int {
            return imageSize
        }
    }
}
