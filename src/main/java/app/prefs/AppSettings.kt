/*
 * Wraps the app's shared preferences as one Kotlin object, so callers read and write settings
 * through typed getters and setters instead of raw keys. On first access, the init block resolves
 * every key string and default value from app resources once and keeps them in private fields.
 * Each accessor then passes its cached key and default to the shared SharedPreferences. Numeric
 * settings such as durations, frequencies and the recording limit are stored as strings and parsed
 * on read, so every writer must store strings under those keys. Writes use apply(), so the
 * in-memory value changes at once and the disk write happens later.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.dormezo.missed_call_assistant.MissedCallAssistant.MissedCallTarget
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import app.source.AudioSource
import me.sync.phone_call_recording_library.core.RecordingConfiguration
import recording.RecordingFactory
import java.util.concurrent.TimeUnit

object AppSettings {

    /** The object itself, for callers written as `AppSettings.instance`. */
    @JvmField
    val instance: AppSettings = this

    /**
     * The one preferences instance used by every accessor; it is set in init before any key field
     * is read.
     */
    private val prefs: SharedPreferences

    /**
     * Key fields hold resource-resolved preference names and default fields hold resource
     * defaults; all are fixed after init, so a resource change takes effect only in a new process.
     */
    private val showBraveTiaKey: String
    private val showBraveTiaDefault: Boolean

    private val missedCallAssistantEnabledKey: String

    private val autoRecordContactsKey: String
    private val autoRecordContactsDefault: Boolean
    private val duringCallEnabledKey: String
    private val duringCallEnabledDefault: Boolean
    private val duringCallDeviceContactsKey: String
    private val duringCallDeviceContactsDefault: Boolean

    private val smsExperienceDeviceContactsKey: String
    private val smsExperienceDeviceContactsDefault: Boolean

    /**
     * This and the other String defaults hold numbers as text because the matching values are read
     * with getString and parsed by the getters below.
     */
    private val duringCallTimeShownKey: String
    private val duringCallTimeShownDefault: String
    private val smsCallerIdDurationKey: String
    private val smsCallerIdDurationDefault: String
    private val smsCallerIdKey: String
    private val smsCallerIdDefault: Boolean
    private val systemNotificationIdentificationKey: String
    private val systemNotificationIdentificationDefault: Boolean
    private val systemNotificationApps: String
    private val silentRingtoneWhenSpamKey: String
    private val silentRingtoneWhenSpamDefault: String
    private val birthdayOverwriteKey: String
    private val photoOverwriteKey: String
    private val photoOverwriteDefault: Boolean
    private val companyOverwriteKey: String
    private val websiteOverwriteKey: String
    private val addressOverwriteKey: String
    private val syncFrequencyKey: String
    private val syncFrequencyDefault: String
    private val syncOnlyOnWifiKey: String
    private val syncOnlyOnWifiDefault: Boolean
    private val syncOnlyWhileChargingKey: String
    private val syncOnlyWhileChargingDefault: Boolean
    private val backgroundSyncNotificationsKey: String
    private val backgroundSyncNotificationsDefault: Boolean
    private val autoBackupFrequencyKey: String
    private val autoBackupFrequencyDefault: String
    private val autoBackupContactsKey: String
    private val autoBackupContactsDefault: Boolean
    private val backupToGoogleDriveKey: String
    private val contactsMergeAllowedKey: String
    private val callerIdClipSoundKey: String
    private val phoneCallRecordingKey: String
    private val phoneCallRecordingAutoConfigKey: String
    private val phoneCallRecordingAudioSourceKey: String
    private val automaticPhoneCallRecordingKey: String
    private val maxPhoneCallRecordingsKey: String
    /**
     * Parsed from a string resource in init, so a non-numeric resource value makes the first
     * access of this object throw.
     */
    private val maxPhoneCallRecordingsDefault: Int
    private val smsQuickReplaySignatureDefault: String
    private val doNotShowAppPromotionDialogKey: String
    private val afterCallDialogKey: String
    private val afterCallDialogDefault: Boolean

    /**
     * Runs once, when AppSettings is first touched, so App.getInstance() must already return the
     * application at that point.
     */
    init {
        val app = App.getInstance()
        prefs = SharedPrefsProvider.getSharedPrefs(app)
        val res = app.resources

        showBraveTiaKey = res.getString(R.string.pref__show_missed_call_reminder)
        showBraveTiaDefault = res.getBoolean(R.bool.pref__show_missed_call_reminder_default)
        missedCallAssistantEnabledKey = res.getString(R.string.pref__missed_call_assistant_enabled)

        autoRecordContactsKey = res.getString(R.string.pref__enable_automatic_phone_call_recording_for_contacts)
        autoRecordContactsDefault = res.getBoolean(R.bool.pref__enable_automatic_phone_call_recording_for_contacts_default)

        duringCallEnabledKey = res.getString(R.string.com_dormezo_pref_enable_during_call_experience)
        duringCallEnabledDefault = res.getBoolean(R.bool.com_dormezo_pref_enable_during_call_experience_default)

        duringCallDeviceContactsKey = res.getString(R.string.com_dormezo_pref_enable_during_call_experience_for_device_contacts)
        duringCallDeviceContactsDefault = res.getBoolean(R.bool.com_dormezo_pref_enable_during_call_experience_for_device_contacts_default)

        smsExperienceDeviceContactsKey = res.getString(R.string.com_dormezo_pref_enable_sms_experience_for_device_contacts)
        smsExperienceDeviceContactsDefault = res.getBoolean(R.bool.com_dormezo_pref_enable_sms_experience_for_device_contacts_default)

        duringCallTimeShownKey = res.getString(R.string.com_dormezo_pref_during_call_time_shown)
        duringCallTimeShownDefault = res.getString(R.string.com_dormezo_pref_during_call_time_shown_default)

        smsCallerIdDurationKey = res.getString(R.string.com_dormezo_pref_sms_caller_id_duration)
        smsCallerIdDurationDefault = res.getString(R.string.com_dormezo_pref_sms_caller_id_duration_default)

        smsCallerIdKey = res.getString(R.string.com_dormezo_pref_enable_sms_caller_id)
        smsCallerIdDefault = res.getBoolean(R.bool.com_dormezo_pref_enable_sms_caller_id_default)

        systemNotificationIdentificationKey = res.getString(R.string.com_dormezo_pref_enable_system_notification_identification)
        systemNotificationIdentificationDefault = res.getBoolean(R.bool.com_dormezo_pref_enable_system_notification_identification_default)
        systemNotificationApps = res.getString(R.string.com_dormezo_pref_enable_system_notification_identification_apps)

        silentRingtoneWhenSpamKey = res.getString(R.string.com_dormezo_pref_silent_ringtone_when_spam)
        silentRingtoneWhenSpamDefault = res.getString(R.string.com_dormezo_pref_silent_ringtone_when_spam_default)

        birthdayOverwriteKey = res.getString(R.string.pref_birthday_overwrite)

        photoOverwriteKey = res.getString(R.string.pref_photo_overwrite)
        photoOverwriteDefault = res.getBoolean(R.bool.pref_photo_overwrite_default)

        companyOverwriteKey = res.getString(R.string.pref_company_overwrite)
        websiteOverwriteKey = res.getString(R.string.pref_website_overwrite)
        addressOverwriteKey = res.getString(R.string.pref_address_overwrite)

        syncFrequencyKey = res.getString(R.string.pref_sync_frequency)
        syncFrequencyDefault = res.getString(R.string.pref_sync_frequency_default_value)
        syncOnlyOnWifiKey = res.getString(R.string.pref_sync_only_on_wifi)
        syncOnlyWhileChargingKey = res.getString(R.string.pref_sync_only_while_charging)
        backgroundSyncNotificationsKey = res.getString(R.string.pref_background_sync_notifications)
        syncOnlyOnWifiDefault = res.getBoolean(R.bool.pref_sync_only_on_wifi_default_value)
        syncOnlyWhileChargingDefault = res.getBoolean(R.bool.pref_sync_only_while_charging_default_value)
        backgroundSyncNotificationsDefault = res.getBoolean(R.bool.pref_background_sync_notifications_default_value)

        autoBackupFrequencyKey = res.getString(R.string.pref_auto_backup_contacts_frequency)
        autoBackupFrequencyDefault = res.getString(R.string.pref_auto_backup_contacts_frequency_default_value)
        autoBackupContactsKey = res.getString(R.string.pref_enable_auto_backup_contacts)
        autoBackupContactsDefault = res.getBoolean(R.bool.pref_enable_auto_backup_contacts_default_value)
        backupToGoogleDriveKey = res.getString(R.string.pref_backup_contacts_to_google_drive)
        contactsMergeAllowedKey = res.getString(R.string.pref_debug__are_contacts_merge_operations_allowed)
        callerIdClipSoundKey = res.getString(R.string.pref__enable_caller_id_clip_sound_for_incoming_calls)
        phoneCallRecordingKey = res.getString(R.string.pref__enable_phone_call_recording)
        phoneCallRecordingAutoConfigKey = res.getString(R.string.pref__enable_phone_call_recording_automatic_configuration)
        phoneCallRecordingAudioSourceKey = res.getString(R.string.pref__phone_call_recording_audio_source)
        automaticPhoneCallRecordingKey = res.getString(R.string.pref__enable_automatic_phone_call_recording)
        maxPhoneCallRecordingsKey = res.getString(R.string.pref__max_phone_call_recordings)
        // Stored as Int here, but written back to preferences only as a string, to match
        // getMaxPhoneCallRecordings, which reads with getString.
        maxPhoneCallRecordingsDefault = res.getString(R.string.pref__max_phone_call_recordings__default_value).toInt()

        smsQuickReplaySignatureDefault = res.getString(R.string.pref__sms_quick_replay_signature_default)

        doNotShowAppPromotionDialogKey = res.getString(R.string.pref__pref_do_not_show_app_promotion_dialog)
        afterCallDialogKey = res.getString(R.string.pref_show_after_call_dialog_for_device_contacts)
        afterCallDialogDefault = res.getBoolean(R.bool.pref_show_after_call_dialog_for_device_contacts_default)
    }

    fun isSystemNotificationIdentificationEnabled(): Boolean = prefs.getBoolean(systemNotificationIdentificationKey, systemNotificationIdentificationDefault)
    fun setSystemNotificationIdentificationEnabled(enabled: Boolean) = prefs.edit().putBoolean(systemNotificationIdentificationKey, enabled).apply()

    /**
     * The default is a fresh empty set, so the !! cannot fail for a missing key; by
     * SharedPreferences rules, callers must not modify the returned set.
     */
    fun getSystemNotificationApps(): Set<String> = prefs.getStringSet(systemNotificationApps, HashSet())!!

    /**
     * The stored value must be a decimal integer string; "2" gives 2, while text that does not
     * parse throws NumberFormatException.
     */
    fun getSilentRingtoneWhenSpam(): Int = prefs.getString(silentRingtoneWhenSpamKey, silentRingtoneWhenSpamDefault)!!.toInt()

    fun isBackupToGoogleDriveEnabled(): Boolean = prefs.getBoolean(backupToGoogleDriveKey, false)

    fun isAfterCallDialogEnabled(): Boolean = prefs.getBoolean(afterCallDialogKey, afterCallDialogDefault)

    /**
     * Negative input is clamped to zero before storing, e.g. -3 is saved as "0"; the value is
     * written as text so it stays readable by getString.
     */
    fun setMaxPhoneCallRecordings(maxPhoneCallRecordings: Int) {
        prefs.edit().putString(maxPhoneCallRecordingsKey, maxOf(maxPhoneCallRecordings, 0).toString()).apply()
    }

    /**
     * This and the other overwrite flags without a resource default read as false when nothing has
     * been stored.
     */
    fun isBirthdayOverwriteEnabled(): Boolean = prefs.getBoolean(birthdayOverwriteKey, false)

    fun isPhotoOverwriteEnabled(): Boolean = prefs.getBoolean(photoOverwriteKey, photoOverwriteDefault)

    fun isCompanyOverwriteEnabled(): Boolean = prefs.getBoolean(companyOverwriteKey, false)

    fun isWebsiteOverwriteEnabled(): Boolean = prefs.getBoolean(websiteOverwriteKey, false)

    fun isAddressOverwriteEnabled(): Boolean = prefs.getBoolean(addressOverwriteKey, false)

    /**
     * Defaults to true, unlike most flags here, so the clip sound is on until a user turns it off.
     */
    fun isCallerIdClipSoundEnabled(): Boolean = prefs.getBoolean(callerIdClipSoundKey, true)

    // Falls back to the default source when the stored one is invalid or not supported on this device.
    fun getPhoneCallRecordingAudioSource(context: Context): AudioSource {
        val defaultSource = RecordingConfiguration.DEFAULT_AUDIO_SOURCE
        // Auto-configuration takes priority over any stored source, and because it defaults to
        // true the stored source is only consulted after it has been switched off explicitly.
        if (isPhoneCallRecordingAutoConfigEnabled()) {
            return RecordingFactory.chooseAudioSource(context)
        }

        // An empty string stands for "nothing stored" and goes straight to the default at the end.
        val byPrefs = prefs.getString(phoneCallRecordingAudioSourceKey, "")!!
        if (byPrefs.isNotEmpty()) {
            try {
                // valueOf throws for a name that matches no AudioSource constant, and the outer
                // catch then returns the default without clearing the stored value.
                val byPrefsSource = AudioSource.valueOf(byPrefs)
                try {
                    // An unsupported source is removed from preferences, so later calls return the
                    // default without re-checking; if isSupported itself throws, the stored source
                    // is still returned.
                    if (!byPrefsSource.isSupported(context)) {
                        prefs.edit().remove(phoneCallRecordingAudioSourceKey).apply()
                        return defaultSource
                    }
                } catch (e: Exception) {
                }
                return byPrefsSource
            } catch (ignored: Exception) {
                return defaultSource
            }
        }
        return defaultSource
    }

    fun setPhoneCallRecordingAutoConfig(value: Boolean) {
        prefs.edit().putBoolean(phoneCallRecordingAutoConfigKey, value).apply()
    }

    /**
     * Defaults to true, which routes getPhoneCallRecordingAudioSource through RecordingFactory
     * until this is set to false.
     */
    fun isPhoneCallRecordingAutoConfigEnabled() = prefs.getBoolean(phoneCallRecordingAutoConfigKey, true)

    fun isAutoRecordContactsEnabled() = prefs.getBoolean(autoRecordContactsKey, autoRecordContactsDefault)

    fun isAutomaticPhoneCallRecordingEnabled() = prefs.getBoolean(automaticPhoneCallRecordingKey, false)

    /**
     * Missing key gives the resource default; a stored value that does not parse, e.g. "abc", also
     * gives the default rather than throwing.
     */
    fun getMaxPhoneCallRecordings(): Int {
        val stringValue = prefs.getString(maxPhoneCallRecordingsKey, null) ?: return maxPhoneCallRecordingsDefault
        return try {
            stringValue.toInt()
        } catch (e: Exception) {
            maxPhoneCallRecordingsDefault
        }
    }

    fun setPhoneCallRecordingEnabled(value: Boolean) {
        prefs.edit().putBoolean(phoneCallRecordingKey, value).apply()
    }

    fun isPhoneCallRecordingEnabled() = prefs.getBoolean(phoneCallRecordingKey, false)

    fun setSmsCallerIdEnabled(isSMSCallerIdEnabled: Boolean) {
        prefs.edit().putBoolean(smsCallerIdKey, isSMSCallerIdEnabled).apply()
    }

    fun isSmsCallerIdEnabled() = prefs.getBoolean(smsCallerIdKey, smsCallerIdDefault)

    fun isMissedCallAssistantEnabled() = prefs.getBoolean(missedCallAssistantEnabledKey, false)

    fun setMissedCallAssistantEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(missedCallAssistantEnabledKey, enabled).apply()
    }

    /**
     * Writes the resource default only when no value exists, so a user's choice is never replaced;
     * calling it again has no effect.
     */
    fun ensureMaxPhoneCallRecordingsDefault() {
        if (!prefs.contains(maxPhoneCallRecordingsKey)) {
            prefs.edit().putString(maxPhoneCallRecordingsKey, maxPhoneCallRecordingsDefault.toString()).apply()
        }
    }

    /**
     * Like ensureMaxPhoneCallRecordingsDefault but seeds "0"; whichever of the two runs first
     * decides the stored value, since both skip an existing key.
     */
    fun ensureMaxPhoneCallRecordingsZero() {
        if (!prefs.contains(maxPhoneCallRecordingsKey)) {
            prefs.edit().putString(maxPhoneCallRecordingsKey, 0.toString()).apply()
        }
    }

    fun isSmsExperienceDeviceContactsEnabled() = prefs.getBoolean(smsExperienceDeviceContactsKey, smsExperienceDeviceContactsDefault)

    /**
     * The stored value is in seconds and is converted to milliseconds, e.g. "7" gives 7000; a
     * non-integer string throws NumberFormatException.
     */
    fun getDuringCallTimeShown(): Long = TimeUnit.SECONDS.toMillis(prefs.getString(duringCallTimeShownKey, duringCallTimeShownDefault)!!.toInt().toLong())

    /**
     * Same seconds-to-milliseconds conversion as getDuringCallTimeShown, under its own key and
     * default.
     */
    fun getSmsCallerIdDuration(): Long = TimeUnit.SECONDS.toMillis(prefs.getString(smsCallerIdDurationKey, smsCallerIdDurationDefault)!!.toInt().toLong())

    fun isAlwaysEnabled(): Boolean = true

    fun setDuringCallEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(duringCallEnabledKey, enabled).apply()
    }

    fun isDuringCallEnabledSetting(): Boolean = prefs.getBoolean(duringCallEnabledKey, duringCallEnabledDefault)

    fun isDuringCallDeviceContactsEnabled(): Boolean = prefs.getBoolean(duringCallDeviceContactsKey, duringCallDeviceContactsDefault)

    /**
     * Returns the stored text parsed as a Long with no unit conversion; a non-numeric stored value
     * throws NumberFormatException.
     */
    fun getAutoBackupFrequency(): Long = prefs.getString(autoBackupFrequencyKey, autoBackupFrequencyDefault)!!.toLong()

    fun isAutoBackupContactsEnabled(): Boolean = prefs.getBoolean(autoBackupContactsKey, autoBackupContactsDefault)

    fun setAppPromotionNotInterested(notInterested: Boolean) {
        prefs.edit().putBoolean(doNotShowAppPromotionDialogKey, notInterested).apply()
    }

    /**
     * Uses a literal key rather than a resource, and gives null when nothing has been stored under
     * it.
     */
    fun getProductPromotionUrl(): String? = prefs.getString("pref_product_promotion_url", null)

    fun isShowBraveTiaEnabled(): Boolean = prefs.getBoolean(showBraveTiaKey, showBraveTiaDefault)

    /**
     * Both the key and the default message come from the passed context; the default is formatted
     * with the app name, and the elvis turns a null result into an empty string.
     */
    fun getMissedCallAssistantMessage(context: Context): String {
        return prefs.getString(
            context.getString(R.string.pref__missed_call_assistant_custom_message),
            context.getString(R.string.default_missed_call_assistant_message, context.getString(R.string.app_name))
        ) ?: ""
    }

    /**
     * The stored value is compared with each MissedCallTarget's prefResId string, and the first
     * match wins; a missing or unknown value falls back to ALL_EXCEPT_FAVORITES.
     */
    fun getMissedCallAssistantTarget(context: Context): MissedCallTarget {
        val targetValue = prefs.getString(
            context.getString(R.string.pref__missed_call_assistant_targets),
            context.getString(R.string.pref__missed_call_assistant_targets__value_default)
        )
        return MissedCallTarget.entries.firstOrNull {
            context.getString(it.prefResId) == targetValue
        } ?: MissedCallTarget.ALL_EXCEPT_FAVORITES
    }

    // Debug-screen ad overrides; each is stored under its own key.
    var isSearchResultAdEnabled: Boolean
        get() = prefs.getBoolean("pref_debug_search_result_ad_enabled", false)
        set(value) = prefs.edit().putBoolean("pref_debug_search_result_ad_enabled", value).apply()
    /**
     * These Long overrides default to 0 when unset and, like the flag above, use literal keys
     * instead of resource strings.
     */
    var searchResultAdInterval: Long
        get() = prefs.getLong("pref_debug_search_result_ad_interval", 0L)
        set(value) = prefs.edit().putLong("pref_debug_search_result_ad_interval", value).apply()
    var searchResultAdPlatform: Long
        get() = prefs.getLong("pref_debug_search_result_ad_platform", 0L)
        set(value) = prefs.edit().putLong("pref_debug_search_result_ad_platform", value).apply()
    var isMainActivityAdEnabled: Boolean
        get() = prefs.getBoolean("pref_debug_main_activity_ad_enabled", false)
        set(value) = prefs.edit().putBoolean("pref_debug_main_activity_ad_enabled", value).apply()
    var mainAdInterval: Long
        get() = prefs.getLong("pref_debug_main_ad_interval", 0L)
        set(value) = prefs.edit().putLong("pref_debug_main_ad_interval", value).apply()
    var mainAdPlatform: Long
        get() = prefs.getLong("pref_debug_main_ad_platform", 0L)
        set(value) = prefs.edit().putLong("pref_debug_main_ad_platform", value).apply()
    var mainAdDelay: Long
        get() = prefs.getLong("pref_debug_main_ad_delay", 0L)
        set(value) = prefs.edit().putLong("pref_debug_main_ad_delay", value).apply()

    /**
     * Defaults to true when unset and is written only by setFbEnabled below, under the same
     * literal key.
     */
    val isFbEnabled: Boolean get() = prefs.getBoolean("pref_fb_enabled", true)

    fun setFbEnabled(enabled: Boolean) = prefs.edit().putBoolean("pref_fb_enabled", enabled).apply()
}
