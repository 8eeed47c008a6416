/*
 * Two extension helpers: one reports whether an intent is non-null and resolves to at least one
 * activity, the other launches fallback inputs in turn until one launch succeeds.
 */
package com.dormezo.utils

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import app.report.CrashReporter

fun Intent?.isUsable(context: Context, flags: Int = 0): Boolean {
    return this != null && context.packageManager.queryIntentActivities(this, flags).isNotEmpty()
}

/**
 * Launches the inputs in order and returns true right away at the first launch that does not
 * throw. For example, with two inputs where the first throws, it reports "index:0/2" and then
 * launches the second. With no inputs it returns false.
 */
fun <I> ActivityResultLauncher<I>.tryLaunch(vararg inputArgs: I, reportIfFailed: Boolean = true): Boolean {
    inputArgs.forEachIndexed { index, input ->
        try {
            launch(input)
            return true
        } catch (t: Throwable) {
            if (reportIfFailed) {
                CrashReporter.recordError("index:$index/${inputArgs.size} intent:$input", t)
            }
        }
    }
    return false
}
