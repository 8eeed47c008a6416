package com.dormezo.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.report.CrashReporter
import logging.logThrowable

/**
 * Utility class taking care to avoid crashes in case we try to start activities that are not available for some reason
 * in the device
 */
object ContextEx {

    /**
     * try to start activity
     *
     * @return true if activity started, false otherwise
     */
    @JvmStatic
    @JvmOverloads
    fun tryStartActivity(context: Context, intent: Intent?, reportAboutIssues: Boolean = true): Boolean {
        // A null intent returns false without logging or reporting.
        if (intent != null) {
            try {
                context.startActivity(intent)
                return true
            } catch (e: ActivityNotFoundException) {
                e.logThrowable()
                // With reportAboutIssues false the failure is still logged locally, just not sent
                // to CrashReporter.
                if (reportAboutIssues) CrashReporter.recordError("failed to start activity (action:" + intent.action, e)
            }

        }

        return false
    }

    /**
     * try to start activity for result
     *
     * @return true if activity started, false otherwise
     */
    @JvmStatic
    @JvmOverloads
    fun tryStartActivityForResult(activity: Activity, intent: Intent?, requestCode: Int, reportAboutIssues: Boolean = true): Boolean {
        if (intent != null) {
            try {
                // requestCode is passed through unchanged and comes back in the activity's
                // onActivityResult.
                activity.startActivityForResult(intent, requestCode)
                return true
            } catch (e: ActivityNotFoundException) {
                e.logThrowable()
                if (reportAboutIssues) CrashReporter.recordError("failed to start activity (action:" + intent.action, e)
            }

        }

        return false
    }

    /**
     * try to start activity
     *
     * @return true if activity started, false otherwise
     */
    fun tryStartActivity(fragment: Fragment, intent: Intent?, reportAboutIssues: Boolean = true): Boolean {
        if (intent != null) {
            try {
                // Goes through the fragment so the fragment stays the caller, and through the
                // other overload any result is routed to it.
                fragment.startActivity(intent)
                return true
            } catch (e: ActivityNotFoundException) {
                e.logThrowable()
                if (reportAboutIssues) CrashReporter.recordError("failed to start activity (action:" + intent.action, e)
            }

        }

        return false
    }

    /**
     * try to start activity for result
     *
     * @return true if activity started, false otherwise
     */
    fun tryStartActivityForResult(fragment: Fragment, intent: Intent?, requestCode: Int, reportAboutIssues: Boolean = true): Boolean {
        if (intent != null) {
            try {
                // The result is delivered to this fragment's onActivityResult, not only to its
                // host activity.
                fragment.startActivityForResult(intent, requestCode)
                return true
            } catch (e: ActivityNotFoundException) {
                e.logThrowable()
                if (reportAboutIssues) CrashReporter.recordError("failed to start activity (action:" + intent.action, e)
            }

        }

        return false
    }
}
