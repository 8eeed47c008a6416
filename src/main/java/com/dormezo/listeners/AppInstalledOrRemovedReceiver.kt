/*
 * Abstract receiver that forwards every package-added or package-removed broadcast to one callback
 * without reading the intent. Subclasses learn only that the installed set changed, not which
 * package changed.
 */
package com.dormezo.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Calls [onAppInstallationChanged] whenever any package is installed or removed.
 */
abstract class AppInstalledOrRemovedReceiver : BroadcastReceiver() {

    abstract fun onAppInstallationChanged()

    override fun onReceive(context: Context, intent: Intent) {
        onAppInstallationChanged()
    }

    /** The caller unregisters it with Context.unregisterReceiver. */
    fun register(context: Context) {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            // Package broadcasts carry a package: data URI, and a filter without this data scheme
            // would match none of them.
            addDataScheme("package")
        }
        context.registerReceiver(this, filter)
    }
}
