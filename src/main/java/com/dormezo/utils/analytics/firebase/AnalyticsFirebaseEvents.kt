/*
 * Constant analytics event names, grouped by a feature prefix before the double underscore in each
 * constant name. Two marker annotations tag constants, and SuccessfulEvent marks some of them.
 * Both markers have SOURCE retention, so neither is present in compiled classes or readable at
 * runtime.
 */
package com.dormezo.utils.analytics.firebase

object AnalyticsFirebaseEvents {

    @Retention(AnnotationRetention.SOURCE)
    annotation class StringsMapEvent

    @Retention(AnnotationRetention.SOURCE)
    annotation class SuccessfulEvent

    @SuccessfulEvent
    const val BACKUP__COMPLETED_MANUAL_BACKUP = "manual_backup_completed"

    @SuccessfulEvent
    const val BACKUP__COMPLETED_AUTOMATIC_BACKUP = "auto_backup_completed"

    /**
     * Unlike the two backup completions above, this tap event carries no SuccessfulEvent marker.
     */
    const val BACKUP__PRESSED_BACKUP_BUTTON = "tap_backup_button"


    @SuccessfulEvent
    const val MISSED_CALL_REMINDER__VIEWED = "missed_calls_reminder_viewed"

    const val MISSED_CALL_REMINDER__TOGGLED_BY_USER = "missed_calls_reminder_status"


    @SuccessfulEvent
    const val REGISTRATION__USER_SET_AS_CALLER_ID = "registration_callerid_default_permission"

    @SuccessfulEvent
    const val REGISTRATION__USER_GRANTED_NOTIFICATION_PERMISSION = "registration_notifications_permission"


    /**
     * The four load events split by ad format (native or banner) and by whether consent was
     * present. The logged strings share the "ad_consent__" prefix.
     */
    @SuccessfulEvent
    const val AD_CONSENT__LOADED_NATIVE_AD_WITHOUT_CONSENT = "ad_consent__native_ad_without_consent"

    @SuccessfulEvent
    const val AD_CONSENT__LOADED_BANNER_AD_WITHOUT_CONSENT = "ad_consent__banner_ad_without_consent"

    @SuccessfulEvent
    const val AD_CONSENT__LOADED_NATIVE_AD_WITH_CONSENT = "ad_consent__native_ad_with_consent"

    @SuccessfulEvent
    const val AD_CONSENT__LOADED_BANNER_AD_WITH_CONSENT = "ad_consent__banner_ad_with_consent"

    /**
     * These two dialog events log strings that do not follow the "ad_consent__" pattern.
     */
    @SuccessfulEvent
    const val AD_CONSENT__DIALOG_DISMISSED = "admob_tcf_respond"

    @SuccessfulEvent
    const val AD_CONSENT__DETECTED_PERSONALIZED_ADS_ON_DIALOG_DISMISSED = "user_consent_admob_tcf"


    @SuccessfulEvent
    const val EXACT_ALARM_PERMISSION__DETECTED_PERMISSION_GRANTED = "user_granted_exact_alarm_permission"

    /**
     * Not marked as successful, unlike the grant detection above.
     */
    const val EXACT_ALARM_PERMISSION__REQUESTED_PERMISSION_VIA_DIALOG = "view_exact_alarm_permission"
}
