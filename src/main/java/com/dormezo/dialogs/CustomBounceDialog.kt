/*
 * Shows a given view in a title-less dialog with a transparent window, animating the view in on
 * each start and out before dismissal. The view sits inside a FrameLayout container that is the
 * dialog's content view. Every animation runs on that container, so a view swapped in through
 * setContentLayout animates the same way. The dismissing flag stops overlapping exit animations
 * and is reset when the dialog starts again.
 */
package com.dormezo.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import com.dormezo.syncmeapp.R

/**
 * A dialog around a custom view that pops in with a bounce and can shrink away with
 * [dismissAnimated]. A content view that is a [DialogCallback] is told when the dialog is created.
 */
class CustomBounceDialog(activity: Activity, private var contentLayout: View) : Dialog(activity, R.style.BounceDialog) {

    interface DialogCallback {
        fun onDialogCreated(bounceDialog: CustomBounceDialog)
    }

    private val container = FrameLayout(activity)
    private var dismissing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(container)
        // Set after the content view: full width, with the height following the content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        attachContent()
        (contentLayout as? DialogCallback)?.onDialogCreated(this)
    }

    /** Replaces the dialog's content with [view]. */
    fun setContentLayout(view: View) {
        contentLayout = view
        // Before onCreate the container is empty and detached, so the view is only stored here and
        // onCreate attaches it.
        if (container.isAttachedToWindow || container.childCount > 0) {
            attachContent()
        }
    }

    /**
     * Detaches the view from any old parent first, since addView throws when a view already has
     * one.
     */
    private fun attachContent() {
        container.removeAllViews()
        (contentLayout.parent as? ViewGroup)?.removeView(contentLayout)
        container.addView(contentLayout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun onStart() {
        super.onStart()
        dismissing = false
        container.scaleX = START_SCALE
        container.scaleY = START_SCALE
        container.alpha = 0f
        container.animate().scaleX(1f).scaleY(1f).alpha(1f)
            .setDuration(SHOW_DURATION_MS).setInterpolator(OvershootInterpolator()).start()
    }

    /** Shrinks and fades the content, then dismisses. */
    fun dismissAnimated() {
        if (dismissing || !isShowing) {
            return
        }
        dismissing = true
        // Cancels a running show animation so it cannot fight the exit animation.
        container.animate().cancel()
        container.animate().scaleX(START_SCALE).scaleY(START_SCALE).alpha(0f)
            .setDuration(DISMISS_DURATION_MS).setInterpolator(AccelerateInterpolator())
            .withEndAction {
                // The dialog may have been dismissed some other way during the 150 ms exit
                // animation.
                if (isShowing) {
                    dismiss()
                }
            }.start()
    }

    fun dismissDialog() {
        dismissAnimated()
    }

    private companion object {
        const val START_SCALE = 0.7f
        const val SHOW_DURATION_MS = 300L
        const val DISMISS_DURATION_MS = 150L
    }
}
