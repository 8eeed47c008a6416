package com.dormezo.upgrade

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.prefs.AppPreferences
import app.upgrade.AppUpgrader
import com.dormezo.db.DBProvider
import kotlin.concurrent.thread

/**
 * Upgrade receiver, runs upgrades when the app package is replaced ( [Intent.ACTION_MY_PACKAGE_REPLACED] )
 *
 * - The upgrade itself runs in a separate thread
 *
 */
class OnUpgradeBroadcastReceiver : BroadcastReceiver() {

    /**
     * entry point for upgrades
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action reaching this receiver is ignored.
        if (intent.action != Intent.ACTION_MY_PACKAGE_REPLACED) return

        // The database is initialized before the upgrade thread starts, because the receiver can
        // run without any other app component having started.
        DBProvider.instance.initialize(context)

        val oldVersionCode = AppPreferences.instance.lastVersionCode
        val newVersionCode = AppPreferences.instance.versionCode

        //don't run upgrade if current running version is new-version.
        if (oldVersionCode == newVersionCode) return

        //perform upgrades only from versions newer than 214
        if (oldVersionCode <= 214) return

        // goAsync keeps the broadcast pending beyond onReceive, so the upgrade can run in the
        // background until finish is called.
        val result = goAsync()
        //run the upgrade off the main thread, finishing the broadcast when done
        thread {
            AppUpgrader.upgrade(context, oldVersionCode, newVersionCode)
            // Called only after the upgrade returns, so the broadcast stays open for the whole
            // upgrade.
            result.finish()
        }
    }
}
