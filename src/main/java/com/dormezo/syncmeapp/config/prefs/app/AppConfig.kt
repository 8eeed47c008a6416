/*
 * Reads and writes app-level flags, counters and version codes. Some come from the default shared
 * preferences and others are delegated to AppPreferences. The prefs property is resolved again on
 * each access through App.getAppContext(), so every call here relies on App.onCreate having
 * already set that context. Writes go through SharedPreferences.apply(), which updates the
 * in-memory values at once and saves them to disk in the background.
 */
package com.dormezo.syncmeapp.config.prefs.app

import android.content.SharedPreferences
import app.prefs.AppPreferences
import app.prefs.SharedPrefsProvider
import com.dormezo.syncmeapp.App
import java.util.Date

/**
 * App-level flags kept in the default shared preferences.
 */
object AppConfig {

    /**
     * This is a getter, not a stored value, so each access fetches the preferences again instead
     * of caching them when the object is first used.
     */
    private val prefs: SharedPreferences
        get() = SharedPrefsProvider.getSharedPrefs(App.getAppContext())

    fun isAbEnabled(): Boolean = prefs.getBoolean("pref_ab_enabled", false)

    /**
     * Defaults to true, so the feature counts as on until a false is stored. isSyncEnabled and
     * shouldShowCallerIdActivatedDialog default the same way.
     */
    fun isIceEnabled(): Boolean = prefs.getBoolean("pref_ice_enabled", true)

    fun isInviteHidden(): Boolean = prefs.getBoolean("pref_invite_hidden", false)

    /**
     * Reads AppPreferences rather than prefs, so it follows that store's registration state.
     */
    fun isLoggedIn(): Boolean = AppPreferences.isRegistered

    fun isSyncEnabled(): Boolean = prefs.getBoolean("pref_sync_enabled", true)

    fun setEmailInvitesSent(sent: Boolean) {
        prefs.edit().putBoolean("pref_email_invites_sent", sent).apply()
    }

    fun shouldShowCallerIdActivatedDialog(): Boolean =
        prefs.getBoolean("pref_show_caller_id_activated_dialog", true)

    /**
     * Sync, version and screen-counter values read by legacy callers.
     */
    object LastSyncPreferences {

        @JvmStatic
        fun getLastSyncDate(): Date? = AppPreferences.lastSyncDate

        @JvmStatic
        fun getLastVersionCode(): Int = AppPreferences.lastVersionCode

        @JvmStatic
        fun setLastVersionCode(versionCode: Int) {
            AppPreferences.lastVersionCode = versionCode
        }

        @JvmStatic
        fun getCurrentVersionCode(): Int = AppPreferences.versionCode

        // Both screen counters read 0 when nothing has been stored yet.
        @JvmStatic
        fun getMainScreenCounter(): Int = prefs.getInt("pref_main_screen_counter", 0)

        @JvmStatic
        fun getSearchScreenCounter(): Int = prefs.getInt("pref_search_screen_counter", 0)

        @JvmStatic
        fun setInviteDismissed(dismissed: Boolean) = putBoolean("pref_invite_dismissed", dismissed)

        @JvmStatic
        fun setInvitePressed(pressed: Boolean) = putBoolean("pref_invite_pressed", pressed)

        @JvmStatic
        fun setPremiumDismissed(dismissed: Boolean) = putBoolean("pref_premium_dismissed", dismissed)

        @JvmStatic
        fun setRateUsDialogAnswered(answered: Boolean) {
            AppPreferences.hasRatedUs = answered
        }

        @JvmStatic
        fun isLegacySetting223Enabled(): Boolean = prefs.getBoolean("pref_legacy_setting_223", false)

        @JvmStatic
        fun isLegacySetting240Enabled(): Boolean = prefs.getBoolean("pref_legacy_setting_240", false)

        @JvmStatic
        fun setMigratedSetting216Enabled(enabled: Boolean) = putBoolean("pref_migrated_setting_216", enabled)

        @JvmStatic
        fun setMigratedSetting223Enabled(enabled: Boolean) = putBoolean("pref_migrated_setting_223", enabled)

        @JvmStatic
        fun setMigratedSetting240Enabled(enabled: Boolean) = putBoolean("pref_migrated_setting_240", enabled)

        // Every boolean setter above goes through this helper. Because of apply(), a read made
        // right after a set already sees the new value, even before it reaches disk.
        private fun putBoolean(key: String, value: Boolean) {
            prefs.edit().putBoolean(key, value).apply()
        }
    }
}
