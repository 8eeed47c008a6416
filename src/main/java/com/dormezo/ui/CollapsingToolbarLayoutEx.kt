/*
 * A CollapsingToolbarLayout that calls one optional listener from setScrimsShown, passing the
 * requested state.
 */
package com.dormezo.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout

/** A CollapsingToolbarLayout that reports when its content scrim is shown or hidden. */
class CollapsingToolbarLayoutEx @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CollapsingToolbarLayout(context, attrs, defStyleAttr) {

    interface OnScrimChangedListener {
        fun onScrimChanged(scrimShown: Boolean)
    }

    private var onScrimChangedListener: OnScrimChangedListener? = null

    fun setOnScrimChangedListener(listener: OnScrimChangedListener?) {
        onScrimChangedListener = listener
    }

    override fun setScrimsShown(shown: Boolean, animate: Boolean) {
        super.setScrimsShown(shown, animate)
        // The listener runs after the superclass call, on every call of this method, not only when
        // the shown state changes.
        onScrimChangedListener?.onScrimChanged(shown)
    }
}
