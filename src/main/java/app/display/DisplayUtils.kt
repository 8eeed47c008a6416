/*
 * Reads display geometry and system bar sizes from the default display and the platform's
 * resources. The methods are stateless and take a Context, fetching the WindowManager or Resources
 * again on each call. getNaturalOrientation infers the device's natural shape from the current
 * rotation and configuration, and getRealResolution uses it to report the full display size in
 * that shape. isPortrait builds on getScreenOrientation, and bar heights come from platform
 * dimension resources with fallbacks.
 */
package app.display

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.view.Surface
import android.view.WindowManager
import androidx.core.content.ContextCompat

/**
 * Screen and display utilities.
 *
 */
object DisplayUtils {

    /**
     * Rotation is measured from the natural orientation, so a landscape configuration at 0 or 180
     * degrees, or a portrait one at 90 or 270, means the device is naturally landscape; for
     * example, a phone at ROTATION_90 showing landscape yields portrait.
     */
    private fun getNaturalOrientation(context: Context): Int {
        val windowManager = ContextCompat.getSystemService(context, WindowManager::class.java)!!
        val config = context.resources.configuration
        val rotation = windowManager.defaultDisplay.rotation

        return if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE

                || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Configuration.ORIENTATION_LANDSCAPE
        } else {
            Configuration.ORIENTATION_PORTRAIT
        }
    }

    /**
     * Combines rotation with whether the display is wider than tall, and a square display counts
     * as portrait-shaped; for example, ROTATION_180 on a 1080x1920 display gives
     * SCREEN_ORIENTATION_REVERSE_PORTRAIT.
     */
    fun getScreenOrientation(context: Context): Int {
        val windowManager = ContextCompat.getSystemService(context, WindowManager::class.java)!!
        val display = windowManager.defaultDisplay

        val rotation = display.rotation
        val displaySize = Point()

        display.getSize(displaySize)

        val orientation: Int

        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            if (displaySize.x <= displaySize.y) {
                if (rotation == Surface.ROTATION_0) {
                    orientation = Configuration.ORIENTATION_PORTRAIT
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                }
            } else {
                if (rotation == Surface.ROTATION_0) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                }
            }
        } else {
            if (displaySize.x <= displaySize.y) {
                if (rotation == Surface.ROTATION_90) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } else {
                if (rotation == Surface.ROTATION_90) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                }
            }
        }

        return orientation
    }

    fun getNavigationBarHeight(context: Context): Float {
        try {
            val resources = context.resources
            // getIdentifier yields 0 when the platform has no such dimension, getDimension then
            // throws, and the catch returns 0f, so callers get zero pixels instead of an error.
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")

            return resources.getDimension(resourceId)
        } catch (t: Exception) {
            t.printStackTrace()
            return 0f
        }

    }

    @SuppressLint("ObsoleteSdkInt")
    fun getRealResolution(context: Context, naturalResolution: Boolean): Point {
        val windowManager = ContextCompat.getSystemService(context, WindowManager::class.java)!!
        val point = Point()
        // getRealSize reports the whole display including system bar areas, in the current
        // orientation; for example, a naturally portrait phone held in landscape gives 1920x1080,
        // which the swap below turns into 1080x1920.
        windowManager.defaultDisplay.getRealSize(point)
        if (naturalResolution) {
            val orientation = getNaturalOrientation(context)
            // swap the dimensions so they match the device's natural orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT && point.x > point.y || orientation == Configuration.ORIENTATION_LANDSCAPE && point.y > point.x) {
                val x = point.x
                point.x = point.y
                point.y = x
            }
        }
        return point
    }

    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        val result: Int
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        } else {
            // Fallback heights are in dp, 25 before API 23 and 24 from it, scaled by density and
            // rounded up, so density 1.5 with 25 gives 37.5 and then 38 px.
            var defaultStatusBarHeight = 25
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                defaultStatusBarHeight = 24
            }

            result = Math.ceil((defaultStatusBarHeight * resources.displayMetrics.density).toDouble()).toInt()
        }

        return result
    }

    fun isPortrait(context: Context): Boolean {
        val orientation = getScreenOrientation(context)
        return (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || orientation == Configuration.ORIENTATION_PORTRAIT)
    }


    @TargetApi(Build.VERSION_CODES.M)
    fun canDrawOverlays(context: Context): Boolean {
        // Returns true at API 22 and below without any check, and short-circuiting keeps the API
        // 23 call Settings.canDrawOverlays from running there.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || Settings.canDrawOverlays(context)
    }
}
