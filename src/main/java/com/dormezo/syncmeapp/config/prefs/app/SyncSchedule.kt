package com.dormezo.syncmeapp.config.prefs.app

import android.content.SharedPreferences
import app.prefs.SharedPrefsProvider
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R

/**
 * The background sync schedule the user chose in the settings (frequency, Wi-Fi only, charging only).
 */
object SyncSchedule {

    private val prefs: SharedPreferences
        get() = SharedPrefsProvider.getSharedPrefs(App.getAppContext())

    private fun key(resId: Int): String = App.getAppContext().getString(resId)

    /** Milliseconds between background syncs; 0 means none. */
    fun getIntervalMillis(): Long {
        val default = key(R.string.pref_sync_frequency_default_value)
        return (prefs.getString(key(R.string.pref_sync_frequency), default) ?: default).toLongOrNull() ?: 0L
    }

    fun isNetworkRequired(): Boolean = prefs.getBoolean(key(R.string.pref_sync_only_on_wifi),
            App.getAppContext().resources.getBoolean(R.bool.pref_sync_only_on_wifi_default_value))

    fun isChargingRequired(): Boolean = prefs.getBoolean(key(R.string.pref_sync_only_while_charging),
            App.getAppContext().resources.getBoolean(R.bool.pref_sync_only_while_charging_default_value))

    /** Switches of the sync feature the user controls. */
    object FeatureFlags {
        /** Whether a finished background sync may post a notification. */
        @JvmStatic
        fun isSyncNotificationEnabled(): Boolean = prefs.getBoolean(key(R.string.pref_background_sync_notifications),
                App.getAppContext().resources.getBoolean(R.bool.pref_background_sync_notifications_default_value))
    }
}
