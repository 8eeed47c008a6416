package com.dormezo.syncmeapp.config.prefs.managers

import app.prefs.AppSettings

/**
 * Caller-id feature switches, read from the user's settings.
 */
object FeatureFlags {

    fun isIceFeatureEnabled(): Boolean = AppSettings.isDuringCallEnabledSetting()

    fun isAfterCallEnabled(): Boolean = AppSettings.isAfterCallDialogEnabled()

    fun isDuringCallContactsEnabled(): Boolean = AppSettings.isDuringCallDeviceContactsEnabled()

    /** How long the during-call view stays up, in milliseconds. */
    fun getDuringCallTimeoutMillis(): Long = AppSettings.getDuringCallTimeShown()

    fun isMissedCallEnabled(): Boolean = AppSettings.isShowBraveTiaEnabled()
}
