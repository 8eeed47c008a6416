/*
 * Shows one tile of a mosaic as either a centre-cropped image or centred text on a coloured
 * background. Two full-size children overlap in a FrameLayout, and every setter shows at most one
 * of them, clearing and hiding the other. Each setter also hides the whole cell when given no
 * content, so an empty cell takes no space. setContent takes an ImageOrText and picks the matching
 * setter.
 */
package com.dormezo.activities.custom_views.mosaic_view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class MosaicCellView : FrameLayout {
    private val imageView: ImageView = ImageView(context)
    private val textView: TextView = TextView(context)

    /**
     * Holds one kind of content per instance. Each constructor fills one field and leaves the
     * others at null or 0.
     */
    class ImageOrText {
        var bitmap: Bitmap? = null
        var imageResId: Int = 0
        var text: CharSequence? = null

        constructor(bitmap: Bitmap?) {
            this.bitmap = bitmap
        }

        constructor(imageResId: Int) {
            this.imageResId = imageResId
        }

        constructor(text: CharSequence?) {
            this.text = text
        }
    }

    constructor(context: Context) : super(context) {
        // Both children fill the cell and sit on top of each other, so visibility alone decides
        // which one is seen.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        imageView.adjustViewBounds = false
        addView(imageView)

        textView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        textView.gravity = Gravity.CENTER
        addView(textView)

        // Text is drawn on a solid background colour, so a text cell reads as a filled block.
        // MosaicView replaces these colours for each of its corner cells.
        setTextColors(0xFFFFFFFF.toInt(), -0xBC9A)


        // In the layout editor a sample letter is shown. At runtime the cell and both children
        // start hidden until content is set.
        if (isInEditMode) {
            setText("K")
        } else {
            textView.visibility = View.GONE
            imageView.visibility = View.GONE
            visibility = View.GONE
        }

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        imageView.adjustViewBounds = false
        addView(imageView)

        textView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        textView.gravity = Gravity.CENTER
        addView(textView)

        setTextColors(0xFFFFFFFF.toInt(), -0xBC9A)


        if (isInEditMode) {
            setText("K")
        } else {
            textView.visibility = View.GONE
            imageView.visibility = View.GONE
            visibility = View.GONE
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        imageView.adjustViewBounds = false
        addView(imageView)

        textView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        textView.gravity = Gravity.CENTER
        addView(textView)

        setTextColors(0xFFFFFFFF.toInt(), -0xBC9A)


        if (isInEditMode) {
            setText("K")
        } else {
            textView.visibility = View.GONE
            imageView.visibility = View.GONE
            visibility = View.GONE
        }
    }

    /**
     * Precedence is bitmap, then a non-zero resource id, then text. For example, ImageOrText(0)
     * has no bitmap and an id of 0, so it falls through to setText(null) and the cell is hidden.
     */
    fun setContent(imageOrText: ImageOrText) {
        val imageBitmap = imageOrText.bitmap
        if (imageBitmap != null) {
            setImageBitmap(imageBitmap)
        } else if (imageOrText.imageResId != 0) {
            setImageResource(imageOrText.imageResId)
        } else {
            setText(imageOrText.text)
        }
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        textView.text = null
        textView.visibility = View.GONE

        imageView.setImageBitmap(bitmap)
        // A null bitmap hides both the image view and the whole cell.
        imageView.visibility = if (bitmap == null) View.GONE else View.VISIBLE

        visibility = if (bitmap == null) View.GONE else View.VISIBLE
    }

    fun setImageResource(imageResId: Int) {
        textView.text = null
        textView.visibility = View.GONE

        imageView.setImageResource(imageResId)
        // Resource id 0 is treated as no image and hides the cell.
        imageView.visibility = if (imageResId == 0) View.GONE else View.VISIBLE

        visibility = if (imageResId == 0) View.GONE else View.VISIBLE
    }

    fun setText(s: CharSequence?) {
        // Drops the image view's reference to any previous bitmap while text is shown.
        imageView.setImageBitmap(null)
        imageView.visibility = View.GONE

        textView.text = s
        textView.visibility = if (s == null) View.GONE else View.VISIBLE

        visibility = if (s == null) View.GONE else View.VISIBLE
    }

    /**
     * Applies to the text view only, so the background colour is seen only while the cell shows
     * text.
     */
    fun setTextColors(textFontColor: Int, backgroundColor: Int) {
        textView.setTextColor(textFontColor)
        textView.setBackgroundColor(backgroundColor)
    }
}
