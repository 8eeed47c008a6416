package com.dormezo.upgrade.steps

import android.content.Context
import androidx.annotation.WorkerThread
import app.upgrade.AppUpgrader

/**
 * The upgrade step for versions up to 219: app-state prefs move into the shared prefs file.
 */
object UpgradeSteps {
    @JvmStatic
    @WorkerThread
    fun run(context: Context) {
        AppUpgrader.migrateAppStatePrefs(context)
    }
}
