package app.util

import android.app.Activity
import android.os.Build

/**
 * Requests the orientation for an activity. On Android 8.0 (API 26) the request is
 * skipped for translucent, floating or swipe-to-dismiss windows.
 *
 * @param requestedOrientation The activity info constant (e.g., ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).
 * @return True if the orientation was set, false if the request was skipped on API 26.
 */
fun Activity.setOrientationSafely(requestedOrientation: Int): Boolean {
    // On every other API level the orientation is always set.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
        setRequestedOrientation(requestedOrientation)
        return true
    }

    // Indices into the internal Window styleable of the window style
    val windowStyle = window.windowStyle
    val windowIsTransparent = windowStyle.getBoolean(5, false)
    val windowIsFloating = windowStyle.getBoolean(4, false)
    val windowSwipeToDismiss = !windowStyle.hasValue(5) &&
            window.hasFeature(/* Window.FEATURE_SWIPE_TO_DISMISS = */ 11)

    // A window matching any of the three checks keeps its orientation, and false is returned.
    return if (windowIsTransparent || windowIsFloating || windowSwipeToDismiss) {
        false
    } else {
        setRequestedOrientation(requestedOrientation)
        true
    }
}
