/*
 * Folds cancel and end into one callback for subclasses, so the end handler knows whether a cancel
 * came first.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.animation.Animator
import app.listing.util.SelfRemovingAnimatorListener

abstract class AnimatorListener : SelfRemovingAnimatorListener() {
    private var isCancelled: Boolean = false

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
        // The platform calls onAnimationEnd after a cancel, so the flag is read there.
        isCancelled = true
    }

    final override fun onAnimationEnd(animation: Animator) {
        onAnimationEnded(animation, isCancelled)
        // Reset after each end so a reused listener does not report a stale cancel on its next
        // run.
        isCancelled = false
    }

    abstract fun onAnimationEnded(animation: Animator, isCancelled:Boolean)
}
