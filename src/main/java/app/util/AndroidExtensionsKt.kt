/*
 * Extension helpers for Android fragments, contexts, lifecycles and services, gathered into one
 * class named by the JvmName annotation for Java callers. Fragment color helpers go through the
 * host activity. Theme colors first turn an attribute into a resource id through StatusBarUtils.
 * The lifecycle helpers add observers whose callbacks run the given lambdas, so their timing
 * follows the lifecycle's own events.
 */
@file:JvmName("AndroidExtensionsKt")

package app.util

import android.app.Activity
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import app.report.CrashReporter

/**
 * The new empty Bundle is stored back on the fragment, so later writes to it are kept as the
 * arguments.
 */
val Fragment.orCreateArguments: Bundle
    get() = arguments ?: Bundle().also { arguments = it }

@ColorInt
fun Context.resolveColor(@ColorRes colorRes: Int) = ContextCompat.getColor(this, colorRes)

/**
 * Needs an attached fragment, because the !! throws when activity is null.
 */
@ColorInt
fun Fragment.resolveFragmentColor(@ColorRes colorRes: Int) = activity!!.resolveColor(colorRes)

@ColorInt
fun Context.resolveThemeColor(@AttrRes colorAttrRes: Int) = resolveColor(StatusBarUtils.resolveAttrResourceId(this, colorAttrRes))

@ColorInt
fun Fragment.resolveFragmentThemeColor(@AttrRes colorAttrRes: Int) = activity!!.resolveThemeColor(colorAttrRes)

val Fragment.isHostActivityGone: Boolean
    get() = activity.isActivityInvalid

/**
 * Masks the night bits of uiMode, so an undefined night mode yields false just like night mode
 * off.
 */
val Context.isNightMode: Boolean
    get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

val Fragment.isNightMode: Boolean
    get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/**
 * A null activity counts as invalid, so a detached fragment is reported as gone.
 */
val Activity?.isActivityInvalid: Boolean
    get() = this == null || isFinishing || isDestroyed

val Fragment.isFragmentGone: Boolean
    get() = !isAdded || isHostActivityGone

fun Fragment.popBackStackOrFinish() {
    // popBackStack returns false when there is nothing to pop, and then the host activity is
    // finished instead.
    if (!findNavController().popBackStack()) {
        activity?.finish()
    }
}

fun SharedPreferences.runOnPreferenceChange(lifecycle: Lifecycle, monitoredKey: String, runnable: () -> Unit) {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == monitoredKey) {
            runnable()
        }
    }
    // The observer captures the listener and keeps it reachable, which matters because
    // SharedPreferences holds its listeners only weakly. Listening starts at onCreate and ends at
    // onDestroy. A null key never equals monitoredKey.
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            registerOnSharedPreferenceChangeListener(listener)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            unregisterOnSharedPreferenceChangeListener(listener)
        }
    })
}

fun Lifecycle.runOnDestroy(runnable: () -> Unit) {
    addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            runnable()
        }
    })
}

fun Lifecycle.runOnStart(removeAfterStart: Boolean, runnable: () -> Unit) {
    addObserver(object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            // With removeAfterStart set, the observer removes itself before running, so the
            // runnable runs on the first start only. Otherwise it runs on every start.
            if(removeAfterStart)
                removeObserver(this)

            runnable()
        }
    })
}

fun <T : Activity> Fragment.startActivityFromFragment(clazz: Class<T>) {
    val intent = Intent(activity!!, clazz)
    startActivity(intent)
}
fun Context.startActivityClearTop(intent: Intent) {
    // NEW_TASK allows starting from a non-activity context. NO_HISTORY keeps the activity off the
    // back stack once it is left. MULTIPLE_TASK with NEW_DOCUMENT opens a separate task each time.
    startActivity(intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT))
}

fun Service.startForegroundCompat(id: Int, notification: Notification, foregroundServiceType: Int = -1) {
    // The service type is passed only on API 33 and up, so older versions ignore the argument,
    // including its -1 default.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        CrashReporter.logMessage("startForegroundCompat with foregroundServiceType:$foregroundServiceType")
        startForeground(id, notification, foregroundServiceType)
    } else {
        CrashReporter.logMessage("startForegroundCompat with nothing for foregroundServiceType")
        startForeground(id, notification)
    }
}

fun Service.stopForegroundCompat(removeNotification: Boolean) {
    // DETACH keeps the notification shown but no longer tied to the service, while REMOVE
    // dismisses it.
    ServiceCompat.stopForeground(this, if (removeNotification) ServiceCompat.STOP_FOREGROUND_REMOVE else ServiceCompat.STOP_FOREGROUND_DETACH)
}
