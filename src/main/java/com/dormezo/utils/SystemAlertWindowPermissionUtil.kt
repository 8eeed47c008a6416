package com.dormezo.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment

/**
 * The "display over other apps" permission the full screen caller id needs.
 */
object SystemAlertWindowPermissionUtil {

    @JvmStatic
    fun isSystemAlertPermissionGranted(context: Context): Boolean = Settings.canDrawOverlays(context)

    /** The app's overlay settings screen first, then the general overlay list. */
    @JvmStatic
    fun getAllSystemAlertPermissionFallbacks(context: Context): Array<Intent> = arrayOf(
        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName)),
        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
    )

    /**
     * Opens the overlay settings when the permission is missing, with the result going to
     * [fragment] when given, else to [activity]. True when a settings screen was started.
     */
    @JvmStatic
    fun requestSystemAlertPermissionIfNeeded(activity: Activity, fragment: Fragment?, requestCode: Int): Boolean {
        if (isSystemAlertPermissionGranted(activity)) return false
        for (intent in getAllSystemAlertPermissionFallbacks(activity)) {
            val started = if (fragment != null) ContextEx.tryStartActivityForResult(fragment, intent, requestCode, false)
            else ContextEx.tryStartActivityForResult(activity, intent, requestCode, false)
            if (started) return true
        }
        return false
    }
}
