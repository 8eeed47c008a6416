/*
 * A NestedScrollView that logs a breadcrumb to CrashReporter when it is constructed and each time
 * its size changes, and otherwise behaves as its parent. Each constructor forces the nullable
 * context non-null with !!, so a null context throws.
 */
package com.dormezo.tools.ui.customViews

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import app.report.CrashReporter

class NestedScrollViewEx : NestedScrollView {
    init {
        CrashReporter.log("NestedScrollViewEx CTOR $context $this")
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        CrashReporter.log("NestedScrollViewEx onSizeChanged $context $this")

        super.onSizeChanged(w, h, oldw, oldh)
    }
    constructor(context: Context?) : super(context!!)

    constructor(
        context: Context?,
        attrs: AttributeSet?
    ) : super(context!!, attrs)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context!!, attrs, defStyleAttr)
}
