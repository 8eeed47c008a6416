/*
 * Swaps the ViewPager's internal scroller, through reflection on its private fields, for a
 * Scroller subclass that multiplies each programmatic scroll duration by an adjustable factor.
 * installScroller runs once from init. It copies the pager's static interpolator so the easing
 * curve stays the same, then writes the new scroller back into the pager. If any reflective step
 * throws, the error is reported and scroller stays null, so setScrollDurationFactor then has no
 * effect.
 */
package com.dormezo.syncmecore.ui.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.Scroller
import app.report.CrashReporter

class GentleScrollingViewPager(context: Context, attrs: AttributeSet?) : androidx.viewpager.widget.ViewPager(context, attrs) {

    private var scroller: GentleScroller? = null

    init {
        installScroller()
    }

    private class GentleScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
        private var durationFactor: Double = 1.0
        fun setDurationFactor(factor: Double) {
            this.durationFactor = factor
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // Example: a duration of 250 with a factor of 2.5 gives 625 ms; toInt drops any
            // fractional milliseconds.
            super.startScroll(startX, startY, dx, dy, (duration * this.durationFactor).toInt())
        }
    }

    private fun installScroller() {
        try {
            val mScroller = androidx.viewpager.widget.ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val sInterpolator = androidx.viewpager.widget.ViewPager::class.java.getDeclaredField("sInterpolator")
            sInterpolator.isAccessible = true
            scroller = GentleScroller(this.context, sInterpolator.get(null) as Interpolator)
            mScroller.set(this, scroller)
        } catch (e: Exception) {
            CrashReporter.recordError("failed to prepare GentleScrollingViewPager using reflection", e)
        }

    }

    fun setScrollDurationFactor(scrollFactor: Double) {
        scroller?.setDurationFactor(scrollFactor)
    }
}
