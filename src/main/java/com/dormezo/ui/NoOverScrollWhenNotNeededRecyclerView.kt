/*
 * Replaces the "overscroll if content scrolls" mode after each layout, using NEVER when the
 * content fits in both directions and ALWAYS otherwise. overScrollWasAuto keeps the mode the
 * caller asked for. suppressOverScrollUpdate marks the view's own call so that setOverScrollMode
 * doesn't overwrite that choice.
 */
package com.dormezo.ui

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

class NoOverScrollWhenNotNeededRecyclerView : RecyclerView {

    private var suppressOverScrollUpdate: Boolean = false
    private var overScrollWasAuto: Boolean? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // Null means no mode has been recorded yet, so the first layout reads the current one.
        if (overScrollWasAuto == null) {
            overScrollWasAuto = overScrollMode == ViewCompat.OVER_SCROLL_IF_CONTENT_SCROLLS
        }

        if (overScrollWasAuto == true) {
            // Example: a scroll range of 1200 inside an 800-pixel height means vertical scrolling
            // is possible.
            val scrollVerticallyPossible = computeVerticalScrollRange() > height
            val scrollHorizontallyPossible = computeHorizontalScrollRange() > width

            suppressOverScrollUpdate = true
            val overScrollMode =
                if (!scrollVerticallyPossible && !scrollHorizontallyPossible) ViewCompat.OVER_SCROLL_NEVER else ViewCompat.OVER_SCROLL_ALWAYS
            setOverScrollMode(overScrollMode)
        }
    }

    override fun setOverScrollMode(overScrollMode: Int) {
        if (!suppressOverScrollUpdate) {
            this.overScrollWasAuto = overScrollMode == ViewCompat.OVER_SCROLL_IF_CONTENT_SCROLLS
        } else {
            // The flag lasts for one call: clearing it here lets the next outside call record its
            // mode again.
            suppressOverScrollUpdate = false
        }

        super.setOverScrollMode(overScrollMode)
    }
}
