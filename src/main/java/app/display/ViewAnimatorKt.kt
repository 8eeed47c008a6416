/*
 * Kotlin extensions for sizing layout params, which returns the same params object for chaining,
 * and for switching a ViewAnimator's displayed child either by child id or by the child instance.
 * Both switchers return true only when they changed the displayed child.
 */
@file:JvmName("ViewAnimatorKt")

package app.display

import android.view.View
import android.view.ViewGroup
import android.widget.ViewAnimator
import androidx.annotation.IdRes

fun ViewGroup.LayoutParams.setSize(width: Int, height: Int): ViewGroup.LayoutParams {
    this.width = width
    this.height = height

    return this
}

@JvmOverloads
fun ViewAnimator.displayChildByIdAnimated(@IdRes viewIdToSwitchTo: Int, animate: Boolean = true): Boolean {
    if (currentView.id == viewIdToSwitchTo) {
        return false
    }

    val count = childCount

    for (i in 0 until count) {
        if (getChildAt(i).id == viewIdToSwitchTo) {
            if (animate) {
                displayedChild = i
            } else {
                // Animations are cleared for this one switch so it happens at once, then restored
                // so later switches still animate.
                val oldAnimationIn = inAnimation
                val oldAnimationOut = outAnimation
                inAnimation = null
                outAnimation = null
                displayedChild = i
                inAnimation = oldAnimationIn
                outAnimation = oldAnimationOut
            }
            return true
        }
    }

    return false
}

fun ViewAnimator.displayChildView(viewToSwitchTo: View, animate: Boolean = true): Boolean {
    // Matches by identity, so an equal but distinct view is not found.
    if (currentView === viewToSwitchTo) {
        return false
    }

    val count = childCount

    for (i in 0 until count) {
        if (getChildAt(i) === viewToSwitchTo) {
            if (animate) {
                displayedChild = i
            } else {
                val oldAnimationIn = inAnimation
                val oldAnimationOut = outAnimation
                inAnimation = null
                outAnimation = null
                displayedChild = i
                inAnimation = oldAnimationIn
                outAnimation = oldAnimationOut
            }
            return true
        }
    }

    return false
}
