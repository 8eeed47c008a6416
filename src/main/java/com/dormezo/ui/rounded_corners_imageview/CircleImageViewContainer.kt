/*
 * Clips the frame's children to the largest circle centred in its bounds, using an oval outline
 * with clipToOutline turned on.
 */
package com.dormezo.ui.rounded_corners_imageview

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

/**
 * A frame that clips its children to the largest circle that fits its bounds.
 */
class CircleImageViewContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The circle's diameter is the shorter side. For example, a 200x100 view gives the
                // oval (50, 0, 150, 100).
                val size = minOf(view.width, view.height)
                val left = (view.width - size) / 2
                val top = (view.height - size) / 2
                outline.setOval(left, top, left + size, top + size)
            }
        }
        // Without this flag the outline only shapes shadows and does not clip the children.
        clipToOutline = true
    }
}
