/*
 * Extensions and small objects for dp conversion, the notification service, snackbar styling and
 * line count, endless spin animations and recursive enabling of view trees. The objects give Java
 * callers static entry points that forward to the Kotlin extensions.
 */
package app.util

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

/**
 * Example: at density 2.0, 8dp gives 16px.
 */
fun Context.dpToPx(dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

/**
 * The !! throws when the system returns no NotificationManager.
 */
val Context.notificationManager: NotificationManager
    get() = ContextCompat.getSystemService(this, NotificationManager::class.java)!!

fun Snackbar.applyAppStyle(): Snackbar = styleSnackbar()

/** Lets the snackbar message wrap to more lines than the default two. */
fun Snackbar.setMaxLines(maxLines: Int = 5): Snackbar {
    // If no TextView is found nothing changes; the snackbar is returned either way for chaining.
    firstMessageView(view)?.maxLines = maxLines
    return this
}

private fun firstMessageView(view: View): TextView? {
    // Depth-first in child order, skipping Buttons (which extend TextView) so an action button is
    // not taken for the message.
    if (view is TextView && view !is android.widget.Button) return view
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) firstMessageView(view.getChildAt(i))?.let { return it }
    }
    return null
}

/**
 * A runnable that turns the view a full circle per duration, on and on: each turn starts the next.
 * Cancelling the view's animate() stops it.
 */
fun createSpin(view: View, durationMs: Long, reverse: Boolean = false): Runnable = object : Runnable {
    override fun run() {
        // rotationBy adds to the current angle, so the rotation keeps growing (360, 720, and on);
        // reverse turns the other way, and withEndAction(this) starts the next turn.
        view.animate()
            .rotationBy(if (reverse) -360f else 360f)
            .setDuration(durationMs)
            .setInterpolator(LinearInterpolator())
            .withEndAction(this)
            .start()
    }
}

/**
 * Always spins forward.
 */
fun View.createRecurringTaskRunnable(durationMs: Long): Runnable = createSpin(this, durationMs)

object OrientationLock {
    @JvmStatic
    fun setOrientationSafely(activity: Activity, requestedOrientation: Int): Boolean = activity.setOrientationSafely(requestedOrientation)
}

object SnackbarStyler {
    @JvmStatic
    fun styleSnackbar(snackbar: Snackbar): Snackbar = snackbar.styleSnackbar()
}

object ViewUtil {
    /** Keeps the buttons inside the view (e.g. a snackbar action) enabled and clickable. */
    @JvmStatic
    fun enableButtonTouch(view: View) {
        // Only clickable TextViews, Buttons included, are enabled; nothing is ever disabled.
        if (view is TextView && view.isClickable) {
            view.isEnabled = true
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) enableButtonTouch(view.getChildAt(i))
        }
    }

    @JvmStatic
    fun setViewEnabled(view: View, enabled: Boolean) {
        // Every descendant gets the same state; each child is set here and again at the start of
        // its own recursive call.
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                child.isEnabled = enabled
                setViewEnabled(child, enabled)
            }
        }
    }
}
