package com.dormezo.syncmecore.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import app.util.ScreenOrientation

object ScreenUtils {
    /** Screen size in pixels (width, height) for the current orientation. */
    @JvmStatic
    fun getScreenSize(context: Context): Point {
        val metrics = context.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /** Fixes the activity to its current orientation. */
    @JvmStatic
    fun applyLockOrientation(activity: Activity) {
        ScreenOrientation.lockOrientation(activity)
    }
}
