package com.dormezo.syncmecore.ui

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ViewAnimator

/** Small view animations shared by the caller-id and sync screens. */
object ViewAnimationHelper {
    private const val DURATION_MS = 300L
    private const val GRADIENT_DURATION_MS = 3000L

    /** A ViewAnimator root switches its children with a fade. */
    @JvmStatic
    fun initRootView(rootView: View) {
        if (rootView is ViewAnimator) {
            rootView.inAnimation = AnimationUtils.loadAnimation(rootView.context, android.R.anim.fade_in)
            rootView.outAnimation = AnimationUtils.loadAnimation(rootView.context, android.R.anim.fade_out)
        }
    }

    /**
     * Cross-fades two stacked gradient views back and forth until cancelled; the caller starts
     * the returned animator.
     */
    @JvmStatic
    fun createGradientAnimator(firstGradient: View, secondGradient: View): ValueAnimator =
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = GRADIENT_DURATION_MS
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener {
                val fraction = it.animatedValue as Float
                firstGradient.alpha = 1f - fraction
                secondGradient.alpha = fraction
            }
        }

    /** Makes the view visible and fades it in from transparent. */
    @JvmStatic
    fun fadeIn(view: View) {
        view.animate().cancel()
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(DURATION_MS).start()
    }

    /** Makes the view visible, fading and growing it in. */
    @JvmStatic
    fun animateIn(view: View) {
        view.animate().cancel()
        view.alpha = 0f
        view.scaleX = 0.8f
        view.scaleY = 0.8f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION_MS).start()
    }

    /** Fades the view in again after its content changed. */
    @JvmStatic
    fun animateVisibility(view: View) = fadeIn(view)
}
