/*
 * Remembers the first non-zero elevation given to this AppBarLayout so callers can toggle between
 * it and zero.
 */
package com.dormezo.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.AppBarLayout

class AppBarLayoutEx : AppBarLayout {
    private var defaultElevation: Float = 0f

    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        // Only the first non-zero value is kept, and later calls leave it, including the zero set
        // by setHasDefaultElevation(false). If none has been recorded yet, enabling sets zero.
        if (defaultElevation == 0f)
            defaultElevation = elevation
    }

    fun setHasDefaultElevation(enable: Boolean) {
        this.elevation = if (enable) defaultElevation else 0f
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
