/*
 * Gives each process of the app other than the main one its own WebView data directory suffix on
 * Android P and newer, and does this only once per process.
 */
package com.dormezo.ads

import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView
import androidx.annotation.UiThread

object AdsSafeInitializer {
    private var isInitialized = false

    @UiThread
    fun init(context: Context) {
        if (isInitialized) return
        isInitialized = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            // The default process is named after the package, so it keeps the default WebView
            // directory.
            if (context.packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }
}
