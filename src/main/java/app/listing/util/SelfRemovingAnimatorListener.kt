package app.listing.util

import android.animation.Animator

/**
 * An [Animator.AnimatorListener] with no-op callbacks that removes itself from the animator once
 * the animation ends, so it runs once even if the animator is started again.
 */
abstract class SelfRemovingAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        onAnimationEnd(animation)
        animation.removeListener(this)
    }
}
