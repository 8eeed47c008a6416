package com.dormezo.activities.main_activity

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import androidx.annotation.LayoutRes
import androidx.core.view.doOnPreDraw
import app.listing.util.BaseBindingFragment
import app.util.KeyboardUtils

// All the activity's fragments should extend this class
abstract class MainActivityFragment(@LayoutRes layoutResId: Int) : BaseBindingFragment(layoutResId) {
    /**
     * Set only by onSwitchedToFragment, so it reflects the most recent switch this fragment was
     * told about.
     */
    @JvmField
    protected var isCurrentFragment = false

    fun onSwitchedToFragment(fragmentSwitchedTo: MainActivityFragment) {
        // Identity check: each fragment that gets the notification sets its own flag, true only
        // for the instance switched to.
        isCurrentFragment = fragmentSwitchedTo === this
    }

    fun setCurrentFragment(isCurrent: Boolean) {
        isCurrentFragment = isCurrent
    }

    open fun onBeforeSwitchingToFragment(fragmentSwitchedTo: MainActivityFragment) {}

    open fun setPage(slidingMenuItem: MainActivityScreen?) {}

    /**
     * False leaves the back press unconsumed, so the activity handles it.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    open fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    open fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = false

    fun interface OnGotViewsSizesListener {
        //fired inside onPreDraw, so no need to redraw it at onDraw phase
        fun onGotViewSizes(targetViewMinimalMeasuredHeight: Int, targetViewMaxHeight: Int) //You might want to set its height to targetViewMinimalMeasuredHeight with an animation
    }

    companion object {
        fun animateInitialViews(context: Context, initialViewTopRightAnimatedView: View, initialViewBottomLeftAnimatedView: View) {
            val animationDurationMillis = 1200L
            val translationDiffDp = 20f
            // The offset is given in dp so it looks the same on any density; for example, 20dp at
            // density 2.0 is 40px.
            val translationDiffPixels = KeyboardUtils.dpToPx(context, translationDiffDp)

            //hide both views at first (so we won't be able to see the initial state)
            initialViewTopRightAnimatedView.alpha = 0f
            initialViewBottomLeftAnimatedView.alpha = 0f

            //move the top-right view back to where it should be, fading it in
            initialViewTopRightAnimatedView.translationX = -translationDiffPixels
            // Starts shifted left and down, so it slides up and right into place.
            initialViewTopRightAnimatedView.translationY = translationDiffPixels
            initialViewTopRightAnimatedView.animate()
                    .translationX(0f)
                    .translationY(0f)
                    .setDuration(animationDurationMillis)
                    .setInterpolator(AnticipateOvershootInterpolator())
                    .start()
            // Alpha is started as its own animation so it can use a different interpolator from
            // the movement.
            initialViewTopRightAnimatedView.animate()
                    .alpha(1f)
                    .setDuration(animationDurationMillis)
                    .setInterpolator(AnticipateInterpolator(1f))
                    .start()

            //move the bottom-left view back to where it should be, fading it in
            initialViewBottomLeftAnimatedView.translationX = translationDiffPixels
            // Mirror of the top-right view: starts shifted right and up, so it slides down and
            // left into place.
            initialViewBottomLeftAnimatedView.translationY = -translationDiffPixels
            initialViewBottomLeftAnimatedView.animate()
                    .translationX(0f)
                    .translationY(0f)
                    .setDuration(animationDurationMillis)
                    .setInterpolator(AnticipateOvershootInterpolator())
                    .start()
            initialViewBottomLeftAnimatedView.animate()
                    .alpha(1f)
                    .setDuration(animationDurationMillis)
                    .setInterpolator(AnticipateInterpolator(1f))
                    .start()
        }

        fun setViewToBeCentered(rootView: View, appBarView: View, viewToCenter: View, listener: OnGotViewsSizesListener? = null) {
            // Runs once just before the next draw, after layout, so the heights read below are
            // already measured.
            viewToCenter.doOnPreDraw {
                //the space left for the view below the app bar
                val targetViewMaxHeight = rootView.height - appBarView.height
                val targetViewMinimalMeasuredHeight = viewToCenter.measuredHeight
                // With no listener the sizes are computed and dropped.
                listener?.onGotViewSizes(targetViewMinimalMeasuredHeight, targetViewMaxHeight)
            }
        }
    }
}
