/*
 * Works out the activity's current orientation constant from the default display's rotation and
 * size. Callers can use it to test for portrait, or to pin the activity where it is through
 * setOrientationSafely.
 */
package app.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.view.Surface

object ScreenOrientation {
    fun getOrientation(activity: Activity): Int {
        val display = activity.windowManager.defaultDisplay
        val rotation = display.rotation
        val size = Point()
        display.getSize(size)

        return when {
            // Width against height decides whether a rotation means portrait or landscape, so a
            // display whose natural shape is wide still maps correctly. For example, ROTATION_0 at
            // 1080x2400 gives PORTRAIT, and at 2400x1080 gives LANDSCAPE.
            rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180 ->
                if (size.x <= size.y) {
                    when (rotation) {
                        Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        else -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    }
                } else {
                    when (rotation) {
                        Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        else -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    }
                }
            else ->
                if (size.x <= size.y) {
                    // At a quarter turn a tall display means its natural shape is wide, so
                    // ROTATION_90 maps to reverse portrait and 270 maps to portrait.
                    when (rotation) {
                        Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                } else {
                    when (rotation) {
                        // ROTATION_90 on a wide display is plain landscape, and 270 is the
                        // reverse.
                        Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        else -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    }
                }
        }
    }

    fun isPortrait(activity: Activity): Boolean {
        // True for both portrait variants.
        return getOrientation(activity).run {
            this == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                    this == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        }
    }

    fun lockOrientation(activity: Activity): Boolean {
        // Returns false when setOrientationSafely skips the request on API 26 for translucent,
        // floating or swipe-to-dismiss windows.
        return getOrientation(activity).let { requestedOrientation -> activity.setOrientationSafely(requestedOrientation) }
    }
}
