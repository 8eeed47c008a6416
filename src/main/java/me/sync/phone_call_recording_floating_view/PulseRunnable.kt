/*
 * Drives the ring animation behind the floating button: each run starts the view at 60% size and
 * full opacity, grows it to full size while it fades out, then runs again as the end action.
 */
package me.sync.phone_call_recording_floating_view

import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView

// Plays the pulse animation at most twice, re-posting itself as the end action
internal class PulseRunnable(
    private val view: AppCompatImageView,
    private val owner: RecordingFloatingView
) : Runnable {
    private var count = 0

    override fun run() {
        // The counter is never reset, so a fresh instance is needed to pulse again.
        if (++count > 2) {
            return
        }

        view.pivotX = owner.viewSize / 2f
        view.pivotY = owner.viewSize / 2f
        view.alpha = 1f
        view.scaleX = 0.6f
        view.scaleY = 0.6f
        view.animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(0f)
            .setStartDelay(250)
            .setDuration(1250)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction(this)
            .start()
    }
}
