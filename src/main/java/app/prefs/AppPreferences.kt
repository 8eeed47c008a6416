/*
 * Keeps the app's persisted settings, flags, counters, timestamps, login tokens and me card in one
 * singleton backed by the SharedPreferences instance from SharedPrefsProvider, and keeps the
 * server access token in a second store from EncryptedPrefsProvider. Nearly every property maps to
 * one fixed key. Its getter reads the store on each access and supplies a default when the key is
 * missing. Its setter writes through an editor with apply(), so later reads see the new value at
 * once while the disk write runs in the background. Tokens and the me card are stored as Gson JSON
 * strings, and package version data and two setting keys are read once when the object is first
 * used.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.graphics.PointF
import androidx.annotation.WorkerThread
import app.collections.enumNames
import app.report.CrashReporter
import com.github.scribejava.core.model.OAuth2AccessToken
import com.google.gson.Gson
import com.dormezo.entities.MeCardEntity
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.twitter.sdk.android.core.TwitterAuthToken
import com.dormezo.syncmecore.log.ErrorLogger
import cynozo.QuickMessageTextDao.MissedCallType
import java.util.Date
import java.util.EnumSet
import java.util.Locale

@Suppress("unused", "MemberVisibilityCanBePrivate")
/**
 * All preferences used in the app
 */
object AppPreferences {

    /** The object itself, for callers written as `AppPreferences.instance`. */
    @JvmField
    val instance: AppPreferences = this

    /**
     * Gson keeps no per-call state, so one instance serves every JSON-backed member: the Twitter,
     * VK and LinkedIn tokens and the me card.
     */
    private val gson = Gson()

    /**
     * Set once in init and never reassigned. The server access token is the one value that is kept
     * in the store from EncryptedPrefsProvider instead.
     */
    private val prefs: SharedPreferences
    /**
     * Captured once in init and handed out unchanged by packageInfo. The two phone-call-recording
     * restoration methods query the package manager again for firstInstallTime instead of using
     * this copy.
     */
    private val startupPackageInfo: PackageInfo

    /**
     * Copied from startupPackageInfo in init. lastVersionCode is a separate, persisted code, and
     * nothing here keeps the two in step.
     */
    val versionName: String
    val versionCode: Int

    /**
     * These keys come from string resources and are resolved once in init, so
     * isBlockTopSpammersEnabled and isBlockPrivateNumbersEnabled do no resource lookup per read.
     * fullReportNotificationDelay and secondFullReportNotificationCount resolve their keys on
     * every call.
     */
    private val blockTopSpammersKey: String
    private val blockPrivateNumbersKey: String

    /**
     * Runs on the first access to AppPreferences, including through AppPreferences.instance, on
     * whichever thread gets there first. App.getAppContext() must already return a context. Any
     * exception thrown here fails the object's initialization, and later accesses fail too.
     */
    init {
        val context: Context = App.getAppContext()
        prefs = SharedPrefsProvider.getSharedPrefs(context)
        // Flags 0 asks for the basic package info, which is enough for the version name and code.
        // The instance is also kept for packageInfo.
        startupPackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        versionName = startupPackageInfo.versionName
        versionCode = startupPackageInfo.versionCode
        blockTopSpammersKey = context.getString(R.string.pref__block_top_spammers)
        blockPrivateNumbersKey = context.getString(R.string.pref__block_private_numbers)
    }

    /**
     * Only the isRegistered setter writes this key, and it stamps the current time. The value is 0
     * when nothing was stored.
     */
    val registrationTime: Long get() = prefs.getLong("pref_registration_time", 0)

    /**
     * Null only when the key is absent, so a stored 0 still comes back as 0L. isSynced relies on
     * that difference, while lastSyncDate maps 0 to null. Nothing in this object writes
     * "lastsync".
     */
    val lastSyncTime: Long? get() = if (!prefs.contains("lastsync")) null else prefs.getLong("lastsync", 0)

    /**
     * Non-null only when both fractions are stored. The fallbacks 1f and 0.5f are reached only if
     * a key disappears between the contains checks and the reads. Example: stored 0.9 and 0.3 give
     * PointF(0.9, 0.3).
     */
    val floatingViewPosition: PointF?
        get() = if (
            prefs.contains("pref_floating_phone_call_recording_view_percentage_initial_x") &&
            prefs.contains("pref_floating_phone_call_recording_view_percentage_initial_y")
        ) {
            val xPerc = prefs.getFloat("pref_floating_phone_call_recording_view_percentage_initial_x", 1f)
            val yPerc = prefs.getFloat("pref_floating_phone_call_recording_view_percentage_initial_y", 0.5f)
            PointF(xPerc, yPerc)
        } else {
            null
        }

    /**
     * Both values go through one editor and a single apply(), so a reader never sees the new x
     * paired with an old y from this call.
     */
    fun setFloatingViewPosition(xPosPercentage: Float, yPosPercentage: Float) {
        prefs.edit()
            .putFloat("pref_floating_phone_call_recording_view_percentage_initial_x", xPosPercentage)
            .putFloat("pref_floating_phone_call_recording_view_percentage_initial_y", yPosPercentage)
            .apply()
    }

    /**
     * A missing key reads as "", not null. Android treats putString with a null value as a remove,
     * so assigning null makes the getter return "" again.
     */
    var phoneNumber: String?
        get() = prefs.getString("phone_number", "")
        set(phoneNumber) {
            val editor = prefs.edit()
            editor.putString("phone_number", phoneNumber)
            editor.apply()
        }

    /**
     * Unlike phoneNumber, the default here is null, so an unset token reads as null.
     */
    var instagramAccessToken: String?
        get() = prefs.getString("instagram_access_token", null)
        set(igAccessToken) = prefs.edit().putString("instagram_access_token", igAccessToken).apply()

    /**
     * Gson.fromJson returns null for a null string, so a missing key yields null. Stored text that
     * is not valid JSON for the type makes Gson throw out of this getter. No setter exists here.
     */
    val twitterAccessToken: TwitterAuthToken?
        get() {
            val jsonSerialized = prefs.getString("twitter_access_token", null)
            return gson.fromJson(jsonSerialized, TwitterAuthToken::class.java)
        }

    /**
     * Falls back to the default locale's country code, which can be empty for a locale without a
     * country. The !! holds because getString with a non-null default cannot return null, and a
     * null cannot be stored since putString with null removes the key.
     */
    var countryName: String
        get() {
            val deviceCountry = Locale.getDefault().country
            return prefs.getString("country_name_", deviceCountry)!!
        }
        set(country) = prefs.edit().putString("country_name_", country).apply()

    /**
     * Shares its key with countryCodeOrNull. This getter maps a missing value to "" and that one
     * maps it to null, so code that must tell "never set" from "set" reads countryCodeOrNull.
     */
    var countryCode: String
        get() = prefs.getString("pref_country_code", "")!!
        set(countryCode) = prefs.edit().putString("pref_country_code", countryCode).apply()

    val countryCodeOrNull: String? get() = prefs.getString("pref_country_code", null)

    var regionCode: String?
        get() = prefs.getString("pref_region_code", null)
        set(stateCode) = prefs.edit().putString("pref_region_code", stateCode).apply()

    /**
     * Puts the country code, when it is not blank, directly in front of the phone number with no
     * separator. Example: code "44" and number "5551234" give "445551234". A blank code gives
     * "5551234". With no stored number, phoneNumber reads "", so the result is the code alone,
     * "44".
     */
    val fullPhoneNumber: String?
        get() {
            val countryCode = countryCode
            var countryCodeStr = ""

            // isNotBlank also drops a whitespace-only code such as "  ", so it adds nothing to the
            // result.
            if (countryCode.isNotBlank()) {
                countryCodeStr = countryCode
            }

            return if (phoneNumber != null) {
                countryCodeStr + phoneNumber
            } else {
                null
            }
        }

    /**
     * Each network has its own relogin timestamp key. Every one reads 0 until a value is stored.
     */
    var googlePlusLastRelogin: Long
        get() = prefs.getLong("pref_gp_last_relogin", 0)
        set(lastReLoginTime) = prefs.edit().putLong("pref_gp_last_relogin", lastReLoginTime).apply()
    var facebookLastRelogin: Long
        get() = prefs.getLong("facebookLastRelogin", 0)
        set(lastReLoginTime) = prefs.edit().putLong("facebookLastRelogin", lastReLoginTime).apply()
    var instagramLastRelogin: Long
        get() = prefs.getLong("pref_instagram_last_relogin", 0)
        set(lastReloginTime) = prefs.edit().putLong("pref_instagram_last_relogin", lastReloginTime).apply()
    var twitterLastRelogin: Long
        get() = prefs.getLong("pref_twitter_last_relogin", 0)
        set(lastReloginTime) = prefs.edit().putLong("pref_twitter_last_relogin", lastReloginTime).apply()
    /**
     * Keys are case-sensitive, and values already stored sit under this exact mixed-case text.
     * Changing its spelling would make the getter read 0 for existing users.
     */
    var linkedinLastRelogin: Long
        get() = prefs.getLong("pref_linkedin_Last_relogin", 0)
        set(value) = prefs.edit().putLong("pref_linkedin_Last_relogin", value).apply()
    var tiktokLastRelogin: Long
        get() = prefs.getLong("pref_tiktok_last_relogin", 0)
        set(lastReloginTime) = prefs.edit().putLong("pref_tiktok_last_relogin", lastReloginTime).apply()
    var vkLastRelogin: Long
        get() = prefs.getLong("pref_vk_last_relogin", 0)
        set(lastReloginTime) = prefs.edit().putLong("pref_vk_last_relogin", lastReloginTime).apply()

    /**
     * Null until a registration id is stored. Assigning null removes the key.
     */
    var gcmRegId: String?
        get() = prefs.getString("pref_gcm_reg_id", null)
        set(regId) = prefs.edit().putString("pref_gcm_reg_id", regId).apply()

    /**
     * Null when the key is absent. The Long.MIN_VALUE fallback cannot be reached after the
     * contains check. The setter hands a nullable value to putLongOrRemove.
     */
    var lastExperimentsFetchTime: Long?
        get() = if (!prefs.contains("pref_last_time_of_fetching_experiments"))
            null
        else
            prefs.getLong("pref_last_time_of_fetching_experiments", Long.MIN_VALUE)
        set(timeStamp) = prefs.edit().putLongOrRemove("pref_last_time_of_fetching_experiments", timeStamp).apply()

    var hasRatedUs: Boolean
        get() = prefs.getBoolean("hasRatedUs", false)
        set(hasRatedUs) = prefs.edit().putBoolean("hasRatedUs", hasRatedUs).apply()
    var shownInMainActivity: Boolean
        get() = prefs.getBoolean("pref_shown_in_main_activity", false)
        set(isRated) = prefs.edit().putBoolean("pref_shown_in_main_activity", isRated).apply()

    /**
     * No getter for this key exists in this object, and the same holds for the following
     * write-only setters. Any reader elsewhere must use the same key text and type, because
     * SharedPreferences throws ClassCastException when a key is read as a different type than it
     * was written.
     */
    fun setHasShownGoogleSignInPromotion(value: Boolean) {
        prefs.edit().putBoolean("pref_has_shown_google_sign_in_promotion", value).apply()
    }

    fun setNeedToShowGoogleSignInPromotionAfterUpgrade(value: Boolean) {
        prefs.edit().putBoolean("pref_need_to_show_google_sign_in_promotion_after_upgrade", value).apply()
    }

    var needRestorePurchases: Boolean
        get() = prefs.getBoolean("pref_need_restore_purchases", false)
        set(value) = prefs.edit().putBoolean("pref_need_restore_purchases", value).apply()

    fun setLastAppPromotionDialogShownTime(time: Long) {
        prefs.edit().putLong("pref_last_app_promotion_dialog_shown_time", time).apply()
    }

    fun setProductHuntPromoPending(pending: Boolean) {
        prefs.edit().putBoolean("pref_product_hunt_promo_pending", pending).apply()
    }

    /**
     * A getter and setter pair on one key. It reads false until true is stored.
     */
    fun wasCallerIdActivatedDialogShown(): Boolean = prefs.getBoolean("pref_shown_caller_id_activated_dialog", false)

    fun setCallerIdActivatedDialogShown(enable: Boolean) {
        prefs.edit().putBoolean("pref_shown_caller_id_activated_dialog", enable).apply()
    }

    fun setPremiumExpirationDaysToShow(daysTillExpiration: Long) {
        prefs.edit().putLong("pref_premium_expiration_days_to_show", daysTillExpiration).apply()
    }

    var appPromotionBannerPressed: Boolean
        get() = prefs.getBoolean("pref_pressed_on_main_activity_app_promotion_banner_list_item", false)
        set(value) = prefs.edit().putBoolean("pref_pressed_on_main_activity_app_promotion_banner_list_item", value).apply()
    var triedDrawerAppPromotion: Boolean
        get() = prefs.getBoolean("PREF_TRIED_DRAWER_APP_PROMOTION", false)
        set(value) = prefs.edit().putBoolean("PREF_TRIED_DRAWER_APP_PROMOTION", value).apply()

    var callerIdThemeChooserTutorialClosed: Boolean
        get() = prefs.getBoolean("pref_closed_caller_id_theme_chooser_tutorial_overlay", false)
        set(value) = prefs.edit().putBoolean("pref_closed_caller_id_theme_chooser_tutorial_overlay", value).apply()

    var greetingsCardsTutorialShown: Boolean
        get() = prefs.getBoolean("pref_is_greetings_cards_tutorial_shown_before", false)
        set(value) = prefs.edit().putBoolean("pref_is_greetings_cards_tutorial_shown_before", value).apply()

    var editGreetingCardTipDismissed: Boolean
        get() = prefs.getBoolean("pref_has_dismissed_edit_greeting_card_activity_overlay_tip", false)
        set(value) = prefs.edit().putBoolean("pref_has_dismissed_edit_greeting_card_activity_overlay_tip", value).apply()

    /**
     * Follows the same absent-means-null pattern as lastExperimentsFetchTime, and writes through
     * putLongOrRemove.
     */
    var phoneCallRecordingReportDialogShownTime: Long?
        get() = if (prefs.contains("pref_phone_call_recording_report_dialog_shown_time")) {
            prefs.getLong("pref_phone_call_recording_report_dialog_shown_time", 0)
        } else {
            null
        }
        set(time) = prefs.edit().putLongOrRemove("pref_phone_call_recording_report_dialog_shown_time", time).apply()

    var phoneCallRecordingBluetoothMessageDismissed: Boolean
        get() = prefs.getBoolean("PREF_DISMISSED_PHONE_CALL_RECORDING_LIST_ACTIVITY_BLUETOOTH_RECORDING_MESSAGE", false)
        set(value) = prefs.edit().putBoolean("PREF_DISMISSED_PHONE_CALL_RECORDING_LIST_ACTIVITY_BLUETOOTH_RECORDING_MESSAGE", value).apply()

    /**
     * The read goes through getLongOrNull, the counterpart of the putLongOrRemove helper the
     * setter uses on the same key.
     */
    var missedCallsReminderLastShownTime: Long?
        get() {
            return prefs.getLongOrNull("PREF_LAST_TIME_MISSED_CALLS_REMINDER_UI_SHOWN_TO_USER")
        }
        set(value) = prefs.edit().putLongOrRemove("PREF_LAST_TIME_MISSED_CALLS_REMINDER_UI_SHOWN_TO_USER", value).apply()

    var missedCallAssistantOpenedFromDrawer: Boolean
        get() = prefs.getBoolean("pref_has_opened_missed_call_assistant_from_navigation_drawer", false)
        set(value) = prefs.edit().putBoolean("pref_has_opened_missed_call_assistant_from_navigation_drawer", value).apply()

    var matchingTipInContactMatcherDismissed: Boolean
        get() = prefs.getBoolean("pref_dismissed_matching_tip_in_contact_matcher_fragment", false)
        set(value) = prefs.edit().putBoolean("pref_dismissed_matching_tip_in_contact_matcher_fragment", value).apply()

    var matchingTipInSingleContactMatcherDismissed: Boolean
        get() = prefs.getBoolean("pref_dismissed_matching_tip_in_single_contact_matcher_fragment", false)
        set(value) = prefs.edit().putBoolean("pref_dismissed_matching_tip_in_single_contact_matcher_fragment", value).apply()

    var isFetchedWebviewFbFriendsManualMatch: Boolean
        get() = prefs.getBoolean("fetched_webview_fb_friends_manual_match", false)
        set(value) = prefs.edit().putBoolean("fetched_webview_fb_friends_manual_match", value).apply()

    /**
     * A three-state flag: null when never stored, otherwise the stored Boolean. Reads go through
     * getBooleanOrNull and writes through putBooleanOrRemove.
     */
    var needToReportAdConsentPersonalizedResultTypeDueToUpgrade: Boolean?
        get() = prefs.getBooleanOrNull("pref_need_to_report_ad_consent_personalized_ads_detected_result_due_to_upgrade")
        set(value) = prefs.edit().putBooleanOrRemove("pref_need_to_report_ad_consent_personalized_ads_detected_result_due_to_upgrade", value).apply()

    var lastSocialNetworkUpdatedSync: String?
        get() = prefs.getString("pref_last_sn_updated_sync", null)
        set(socialNetworkType) = prefs.edit().putString("pref_last_sn_updated_sync", socialNetworkType).apply()

    /**
     * A stored count with default 0. Any increment is a separate read and write by the caller.
     */
    var numberOfSyncs: Long
        get() = prefs.getLong("pref_number_of_syncs", 0)
        set(numberOfSyncs) = prefs.edit().putLong("pref_number_of_syncs", numberOfSyncs).apply()

    var isAllowedToUploadContacts: Boolean
        get() = prefs.getBoolean("pref_allowed_to_upload_contacts", false)
        set(value) = prefs.edit().putBoolean("pref_allowed_to_upload_contacts", value).apply()

    var isShown3rdPartyCallerIdConflictsDetectedDialog: Boolean
        get() = prefs.getBoolean("pref_third_party_notification_identification_app_dialog_shown", false)
        set(value) = prefs.edit().putBoolean("pref_third_party_notification_identification_app_dialog_shown", value).apply()

    var defaultGoogleAccountNameToUseForNewContacts: String?
        get() = prefs.getString("pref_default_google_account_name_to_use_for_new_contacts", null)
        set(value) = prefs.edit().putString("pref_default_google_account_name_to_use_for_new_contacts", value).apply()

    /**
     * Reads false until a save is recorded.
     */
    var isMeCardSavedBefore: Boolean
        get() = prefs.getBoolean("pref_is_mecard_saved_before", false)
        set(value) = prefs.edit().putBoolean("pref_is_mecard_saved_before", value).apply()
    /**
     * Defaults to true, so before any save attempt this reports success. isMeCardSavedBefore reads
     * false in that same state.
     */
    var isMeCardSavedSuccessfully: Boolean
        get() = prefs.getBoolean("pref_mecard_saved_susccessfully", true)
        set(value) = prefs.edit().putBoolean("pref_mecard_saved_susccessfully", value).apply()

    var meCardTempPhotoPath: String?
        get() = prefs.getString("pref_me_card_temp_local_photo_file_path_for_saving", null)
        set(filePath) = prefs.edit().putString("pref_me_card_temp_local_photo_file_path_for_saving", filePath).apply()

    /** True when the me-card screen should not show the failed-save dialog. */
    fun shouldSkipMeCardSaveErrorDialog(): Boolean = prefs.getBoolean("pref_skip_me_card_save_error_dialog", false)

    /**
     * Read-only here. Both counts read 0 until some other code writes the keys.
     */
    val numberOfContactsUpdatedLastSync: Int get() = prefs.getInt("pref_num_of_contacts_updated_last_sync", 0)

    val matchedContactsAmount: Int get() = prefs.getInt("matchedContactsAmount", 0)

    var duplicateGroupsNumber: Int
        get() = prefs.getInt("pref_last_duplicate_groups_number", 0)
        set(value) = prefs.edit().putInt("pref_last_duplicate_groups_number", value).apply()

    /**
     * These counters start at 0. Callers raise them by reading and then assigning.
     */
    var duplicateNotificationTimesShownForNonPremium: Int
        get() = prefs.getInt("pref_duplicate_notification_times_shown_for_not_premium_user", 0)
        set(value) = prefs.edit().putInt("pref_duplicate_notification_times_shown_for_not_premium_user", value).apply()

    var contactsBackupPromoCount: Int
        get() = prefs.getInt("pref_count_of_showing_contacts_backup_promo_notification", 0)
        set(value) = prefs.edit().putInt("pref_count_of_showing_contacts_backup_promo_notification", value).apply()

    var fullReportPromoShownCount: Int
        get() = prefs.getInt("pref_number_of_times_full_report_promo_notification_shown", 0)
        set(newValue) = prefs.edit().putInt("pref_number_of_times_full_report_promo_notification_shown", newValue).apply()

    var fullReportAvailableAfterFirstPromoCount: Int
        get() = prefs.getInt("pref_number_of_times_full_report_available_after_first_full_report_promo_notification_shown", 0)
        set(newValue) = prefs.edit().putInt("pref_number_of_times_full_report_available_after_first_full_report_promo_notification_shown", newValue).apply()

    var googleLoginPromotionCount: Int
        get() = prefs.getInt("pref_google_login_promotion_count", 0)
        set(value) = prefs.edit().putInt("pref_google_login_promotion_count", value).apply()

    /**
     * Reads 0 until a code is stored, so a first run cannot be told apart from a stored 0.
     */
    var lastVersionCode: Int
        get() = prefs.getInt("pref_last_version_code", 0)
        set(versionCode) = prefs.edit().putInt("pref_last_version_code", versionCode).apply()

    var mainActivityShownCount: Long
        get() = prefs.getLong("pref_number_of_main_activity_shown", 0)
        set(num) = prefs.edit().putLong("pref_number_of_main_activity_shown", num).apply()

    /**
     * Each get builds a fresh EnumSet from the stored names. Changing the returned set does not
     * touch storage until it is assigned back. The set from getStringSet is only read, never
     * modified.
     */
    var messageTypesPresets: EnumSet<MissedCallType>
        get() {
            val namesSet = prefs.getStringSet("pref_message_types_that_got_initialized_with_presets", null)
            val result = EnumSet.noneOf(MissedCallType::class.java)
            // names that no longer match a type are skipped
            namesSet?.forEach { name ->
                val type = name?.let { runCatching { MissedCallType.valueOf(it) }.getOrNull() }
                if (type != null) {
                    result.add(type)
                }
            }
            return result
        }
        set(value) {
            // Stores the set from enumNames under the same key the getter reads.
            val namesSet = value.enumNames()
            prefs.edit().putStringSet("pref_message_types_that_got_initialized_with_presets", namesSet).apply()
        }

    /**
     * Reads 0 until a gap is stored.
     */
    var networkTimeGap: Long
        get() = prefs.getLong("pref_last_known_server_time_gap", 0)
        set(timeGapSec) = prefs.edit().putLong("pref_last_known_server_time_gap", timeGapSec).apply()

    val splashScreenShownCount: Int get() = prefs.getInt("pref_splash_screen_shown_count", 0)

    fun increaseSplashScreenShownCount() {
        prefs.edit().putInt("pref_splash_screen_shown_count", splashScreenShownCount + 1).apply()
    }

    /**
     * Reads 0 until an expiration value is stored.
     */
    var referralExpirationDate: Long
        get() = prefs.getLong("pref_referral_initial_expiration_date", 0)
        set(expirationDate) = prefs.edit().putLong("pref_referral_initial_expiration_date", expirationDate).apply()

    var instagramLoggedInWithoutSdk: Boolean
        get() = prefs.getBoolean("pref_ig_logged_in_without_sdk", false)
        set(value) = prefs.edit().putBoolean("pref_ig_logged_in_without_sdk", value).apply()
    var twLoggedInWithoutSdk: Boolean
        get() = prefs.getBoolean("pref_tw_logged_in_without_sdk", false)
        set(value) = prefs.edit().putBoolean("pref_tw_logged_in_without_sdk", value).apply()
    var lnLoggedInWithoutSdk: Boolean
        get() = prefs.getBoolean("pref_ln_logged_in_without_sdk", false)
        set(value) = prefs.edit().putBoolean("pref_ln_logged_in_without_sdk", value).apply()
    var tiktokLoggedInWithoutSdk: Boolean
        get() = prefs.getBoolean("pref_tiktok_logged_in_without_sdk", false)
        set(value) = prefs.edit().putBoolean("pref_tiktok_logged_in_without_sdk", value).apply()
    var loggedInWithoutSdk: Boolean
        get() = prefs.getBoolean("pref_logged_in_without_sdk", false)
        set(value) = prefs.edit().putBoolean("pref_logged_in_without_sdk", value).apply()
    /**
     * Also backs isLoggedInToAnySocialNetwork, so both names read and write this one key.
     */
    var loggedInToAnySocialNetworkSoFar: Boolean
        get() = prefs.getBoolean("pref_logged_in_to_any_social_network_so_far", false)
        set(value) = prefs.edit().putBoolean("pref_logged_in_to_any_social_network_so_far", value).apply()
    // Name the login screen and the sync tab use for the same flag.
    var isLoggedInToAnySocialNetwork: Boolean
        get() = loggedInToAnySocialNetworkSoFar
        set(value) { loggedInToAnySocialNetworkSoFar = value }
    // Set once the Facebook images seen before a scrape were saved, so they are saved only once.
    var isFacebookImagesBeforeScrapeSaved: Boolean
        get() = prefs.getBoolean("pref_is_facebook_images_before_scrape_saved", false)
        set(value) = prefs.edit().putBoolean("pref_is_facebook_images_before_scrape_saved", value).apply()
    // Set once the Google People login finished with the scopes it needs.
    var isGoogleLoggedIn: Boolean
        get() = prefs.getBoolean("pref_is_google_logged_in", false)
        set(value) = prefs.edit().putBoolean("pref_is_google_logged_in", value).apply()

    /**
     * 0 until a fetch timestamp is stored.
     */
    var unrecognizedCallerIdsFetchTimestamp: Long
        get() = prefs.getLong("pref_last_timestamp_for_fetching_unrecognized_caller_ids", 0L)
        set(timestamp) = prefs.edit().putLong("pref_last_timestamp_for_fetching_unrecognized_caller_ids", timestamp).apply()

    /**
     * Reads use the resource-derived keys resolved in init. Each switch reads false until it is
     * stored.
     */
    val isBlockTopSpammersEnabled: Boolean get() = prefs.getBoolean(blockTopSpammersKey, false)
    val isBlockPrivateNumbersEnabled: Boolean get() = prefs.getBoolean(blockPrivateNumbersKey, false)

    var thirdPartyHandledTimestamp: Long
        get() = prefs.getLong("pref_last_timestamp_for_third_party_handled", 0L)
        set(timestamp) = prefs.edit().putLong("pref_last_timestamp_for_third_party_handled", timestamp).apply()

    /**
     * An integer position that reads 0 until set. smsDialogPosition below uses its own key the
     * same way.
     */
    var duringCallPosition: Int
        get() = prefs.getInt("pref_during_call_exact_position", 0)
        set(yPos) = prefs.edit().putInt("pref_during_call_exact_position", yPos).apply()

    var smsDialogPosition: Int
        get() = prefs.getInt("pref_sms_dialog_exact_position", 0)
        set(yPos) = prefs.edit().putInt("pref_sms_dialog_exact_position", yPos).apply()

    var callAssistantLink: String?
        get() = prefs.getString("pref_call_assistant_link", null)
        set(value) = prefs.edit().putString("pref_call_assistant_link", value).apply()

    var isOldPhotoLinksPreserved: Boolean
        get() = prefs.getBoolean("pref_old_photo_links_preserved", false)
        set(value) = prefs.edit().putBoolean("pref_old_photo_links_preserved", value).apply()

    var oldFacebookUserId: String?
        get() = prefs.getString("pref_old_facebook_user_id", null)
        set(value) = prefs.edit().putString("pref_old_facebook_user_id", value).apply()
    var oldFacebookUserSmallPhotoUrl: String?
        get() = prefs.getString("pref_old_facebook_user_small_photo_url", null)
        set(value) = prefs.edit().putString("pref_old_facebook_user_small_photo_url", value).apply()

    /**
     * Returns the PackageInfo captured in init on every call. The getter does no package-manager
     * lookup.
     */
    val packageInfo: PackageInfo get() = startupPackageInfo

    var fbReferral: String?
        get() = prefs.getString("pref_fb_referral", null)
        set(code) = prefs.edit().putString("pref_fb_referral", code).apply()

    var referralProductId: String?
        get() = prefs.getString("pref_referral_product_id", null)
        set(giftProductId) = prefs.edit().putString("pref_referral_product_id", giftProductId).apply()

    var referralPicture: String?
        get() = prefs.getString("pref_referral_picture", null)
        set(referralPicture) = prefs.edit().putString("pref_referral_picture", referralPicture).apply()

    var referralCodeFromMarket: String?
        get() = prefs.getString("pref_referral_code_from_market", null)
        set(referralCode) = prefs.edit().putString("pref_referral_code_from_market", referralCode).apply()

    /**
     * The key is spelled "pref_refferal_source", and values already stored depend on that exact
     * text.
     */
    var referralSource: String?
        get() = prefs.getString("pref_refferal_source", null)
        set(referralSource) = prefs.edit().putString("pref_refferal_source", referralSource).apply()

    var referralName: String?
        get() = prefs.getString("pref_referral_name", null)
        set(referralName) = prefs.edit().putString("pref_referral_name", referralName).apply()

    var userEmail: String?
        get() = prefs.getString("pref_user_email", null)
        set(email) = prefs.edit().putString("pref_user_email", email).apply()
    var userName: String?
        get() = prefs.getString("pref_user_name", null)
        set(name) = prefs.edit().putString("pref_user_name", name).apply()
    var userPhotoUrl: String?
        get() = prefs.getString("pref_user_photo_url", null)
        set(url) = prefs.edit().putString("pref_user_photo_url", url).apply()

    /**
     * Latitude and longitude are separate string keys, each written with its own apply(). No
     * getters for them exist here.
     */
    fun setUserLatitude(latitude: String?) {
        prefs.edit().putString("pref_user_latitude", latitude).apply()
    }

    fun setUserLongitude(longitude: String?) {
        prefs.edit().putString("pref_user_longitude", longitude).apply()
    }

    /**
     * Null until an id is stored.
     */
    var gsmUniquePhoneId: String?
        get() = prefs.getString("pref_unique_phone_id", null)
        set(uniquePhoneId) = prefs.edit().putString("pref_unique_phone_id", uniquePhoneId).apply()

    fun setSmartCloudUserId(userId: String?) {
        prefs.edit().putString("smartCloudUserID", userId).apply()
    }

    /**
     * Reads 0 until a count is stored.
     */
    var smsSentForFreeGift: Int
        get() = prefs.getInt("pref_sms_sent_so_far_to_get_free_gift", 0)
        set(value) = prefs.edit().putInt("pref_sms_sent_so_far_to_get_free_gift", value).apply()

    /**
     * Parses the stored string as an Int and falls back to 60 when the key is missing. Example: a
     * stored "90" gives 90. Stored text that is not a decimal integer, "" included, makes toInt
     * throw NumberFormatException. The key is looked up in resources on every read.
     */
    val fullReportNotificationDelay: Int
        get() {
            val key = App.getAppContext().getString(R.string.pref_debug__time_since_after_call_to_show_full_report_notification)
            return prefs.getString(key, null)?.toInt() ?: 60
        }

    /**
     * Same parsing as fullReportNotificationDelay, with a fallback of 70 for a missing key.
     */
    val secondFullReportNotificationCount: Int
        get() {
            val key = App.getAppContext().getString(R.string.pref_debug__counts_of_full_reports_for_second_full_report_notification)
            return prefs.getString(key, null)?.toInt() ?: 70
        }

    /**
     * The stored flag behind isSkipSync and setSkipSync.
     */
    var isSkipped: Boolean
        get() = prefs.getBoolean("pref_is_skipped_sync", false)
        set(value) = prefs.edit().putBoolean("pref_is_skipped_sync", value).apply()

    var isSyncModeSelected: Boolean
        get() = prefs.getBoolean("pref_is_sync_mode_selected", false)
        set(isSelected) = prefs.edit().putBoolean("pref_is_sync_mode_selected", isSelected).apply()

    var isUseOldSync: Boolean
        get() = prefs.getBoolean("pref_is_use_old_sync", false)
        set(isOldSync) = prefs.edit().putBoolean("pref_is_use_old_sync", isOldSync).apply()

    /** The name most callers read for isSynced. */
    val isSupported: Boolean get() = isSynced

    /** The user chose to use the lists without syncing first. */
    fun isSkipSync(): Boolean = isSkipped

    /**
     * Writes through isSkipped, so both names act on "pref_is_skipped_sync".
     */
    fun setSkipSync(skip: Boolean) {
        isSkipped = skip
    }

    /**
     * Uses "pref_call_logs_fetched_into_recents", a different key from
     * hasFetchedCallsLogsIntoRecents. Setting one never changes the other.
     */
    fun isCallLogsFetchedIntoRecents(): Boolean = prefs.getBoolean("pref_call_logs_fetched_into_recents", false)

    fun setCallLogsFetchedIntoRecents(value: Boolean) {
        prefs.edit().putBoolean("pref_call_logs_fetched_into_recents", value).apply()
    }

    var isMadeSelectionOnUploadContactsDialog: Boolean
        get() = prefs.getBoolean("pref_made_selection_on_upload_contacts_dialog", false)
        set(value) = prefs.edit().putBoolean("pref_made_selection_on_upload_contacts_dialog", value).apply()

    /**
     * Each network has its own friends-update time, and every one reads 0 until stored.
     */
    var facebookLastFriendsUpdateTime: Long
        get() = prefs.getLong("pref_facebook_last_time_friends_updated", 0)
        set(time) = prefs.edit().putLong("pref_facebook_last_time_friends_updated", time).apply()

    var twitterLastFriendsUpdateTime: Long
        get() = prefs.getLong("pref_twitter_last_time_friends_updated", 0)
        set(time) = prefs.edit().putLong("pref_twitter_last_time_friends_updated", time).apply()

    var igLastFriendsUpdateTime: Long
        get() = prefs.getLong("pref_instagram_last_time_friends_updated", 0)
        set(time) = prefs.edit().putLong("pref_instagram_last_time_friends_updated", time).apply()

    var linkedinLastFriendsUpdateTime: Long
        get() = prefs.getLong("pref_linkedin_last_time_friends_updated", 0)
        set(time) = prefs.edit().putLong("pref_linkedin_last_time_friends_updated", time).apply()

    var tiktokLastFriendsUpdateTime: Long
        get() = prefs.getLong("pref_tiktok_last_time_friends_updated", 0)
        set(time) = prefs.edit().putLong("pref_tiktok_last_time_friends_updated", time).apply()

    /**
     * A missing key yields null through Gson. The setter serializes with Gson, and
     * Gson.toJson(null) produces the text "null". Assigning null therefore keeps the key present,
     * and the getter reads that text back as null.
     */
    var vkAccessToken: OAuth2AccessToken?
        get() {
            val jsonSerialized = prefs.getString("vk_access_token", null)
            return gson.fromJson(jsonSerialized, OAuth2AccessToken::class.java)
        }
        set(vkAccessToken) = prefs.edit().putString("vk_access_token", gson.toJson(vkAccessToken)).apply()
    /**
     * Reads 0 until a user id is stored.
     */
    var vkUserId: Long
        get() = prefs.getLong("pref_vk_user_id", 0)
        set(userId) = prefs.edit().putLong("pref_vk_user_id", userId).apply()

    /**
     * Same JSON round trip as vkAccessToken: an absent key and the stored text "null" both read as
     * null.
     */
    var linkedinAccessToken: OAuth2AccessToken?
        get() {
            val jsonSerialized = prefs.getString("linkedin_access_token", null)
            return gson.fromJson(jsonSerialized, OAuth2AccessToken::class.java)
        }
        set(token) = prefs.edit().putString("linkedin_access_token", gson.toJson(token)).apply()

    /**
     * Returns null when the key is missing. The threshold is 10 * 1024 * 1024 = 10,485,760
     * characters. When a parsed card's JSON is at or above that length, its size and card details
     * go to CrashReporter, but the card is still returned. Text that is not valid JSON for the
     * type makes fromJson throw.
     */
    fun getMeCard(): MeCardEntity? {
        val jsonSerialized = prefs.getString("me_card", null)
        val meCardEntity: MeCardEntity? = gson.fromJson(jsonSerialized, MeCardEntity::class.java)

        if (meCardEntity != null && (jsonSerialized != null) && (jsonSerialized.length >= (10 * 1024 * 1024))) {
            CrashReporter.recordError("got large json string of meCard when querying it from SharedPreferences. Json length:" + jsonSerialized.length)
            CrashReporter.logMeCardInfo(meCardEntity)
        }

        return meCardEntity
    }

    /**
     * Serializes with Gson and checks the size against the same 10,485,760-character threshold as
     * getMeCard. An oversized card is reported and still saved. A null card is stored as the text
     * "null", which getMeCard reads back as null.
     */
    fun setMeCard(meCard: MeCardEntity?) {
        try {
            val editor = prefs.edit()
            val jsonSerialized = gson.toJson(meCard)
            editor.putString("me_card", jsonSerialized)
            if (meCard != null && jsonSerialized.length >= (10 * 1024 * 1024)) {
                CrashReporter.recordError("got large json string of meCard when saving it into SharedPreferences. Json length:" + jsonSerialized.length)
                CrashReporter.logMeCardInfo(meCard)
            }
            editor.apply()
        } catch (e1: OutOfMemoryError) {
            if (meCard != null) {
                CrashReporter.recordError("got OOM when saving meCard into SharedPreferences.")
                CrashReporter.logMeCardInfo(meCard)
            }
            CrashReporter.recordException(e1)
            ErrorLogger.logException(e1)
        }
    }

    /**
     * Defaults to true, so a match counts as required until false is stored.
     */
    var isMatchOnMovingToMeCardRequired: Boolean
        get() = prefs.getBoolean("is_match_on_moving_to_mecard_required", true)
        set(isRequired) {
            val editor = prefs.edit()
            editor.putBoolean("is_match_on_moving_to_mecard_required", isRequired)
            editor.apply()
        }

    /**
     * Null when the key is absent or the stored time is 0 or negative. Example: a stored 5000
     * gives Date(5000) and a stored 0 gives null, while isSynced treats that stored 0 as synced.
     */
    val lastSyncDate: Date?
        get() {
            if (!prefs.contains("lastsync"))
                return null

            val lastTime = prefs.getLong("lastsync", 0L)
            return if (lastTime > 0) Date(lastTime) else null
        }

    /**
     * Any assignment, true or false, also writes System.currentTimeMillis() to
     * pref_registration_time in the same apply(). registrationTime therefore reflects the latest
     * write of this flag.
     */
    var isRegistered: Boolean
        get() = prefs.getBoolean("pref_is_registered", false)
        set(hasRegistered) = prefs.edit().putBoolean("pref_is_registered", hasRegistered)
            .putLong("pref_registration_time", System.currentTimeMillis()).apply()

    var isExactPermissionEverRequested: Boolean
        get() = prefs.getBoolean("pref_is_exact_permission_ever_requested", false)
        set(value) = prefs.edit().putBoolean("pref_is_exact_permission_ever_requested", value).apply()

    var isExactPermissionEverRequestedForRemindMeLater: Boolean
        get() = prefs.getBoolean("pref_is_exact_permission_ever_requested_for_remind_me_later", false)
        set(value) = prefs.edit().putBoolean("pref_is_exact_permission_ever_requested_for_remind_me_later", value).apply()

    var isPremiumWhenRegistered: Boolean
        get() = prefs.getBoolean("pref_is_premium_when_registered", false)
        set(isPremium) = prefs.edit().putBoolean("pref_is_premium_when_registered", isPremium).apply()

    /**
     * A stored 0 means no ad was shown, so there is no cooldown. Otherwise the cooldown holds
     * while elapsed time is at most RemoteConfig's period. Example: last 1000, period 5000. At
     * time 4000, 3000 <= 5000 gives true. At time 7000, 6000 > 5000 gives false. A clock set back
     * makes elapsed negative, which also gives true.
     */
    val isInInterstitialAdCooldown: Boolean
        get() {
            val lastTimeOfInterstitialAdShown = prefs.getLong("pref_last_time_show_interstitial_ad_or_in_app_billing_ad", 0L)
            val timePeriod = RemoteConfig.timeOfNotShowingInterstitialOrBillingAdMs
            return when (lastTimeOfInterstitialAdShown) {
                0L -> false
                else -> {
                    val timeSinceLastAd = System.currentTimeMillis() - lastTimeOfInterstitialAdShown
                    timeSinceLastAd <= timePeriod
                }
            }
        }

    /**
     * Stamps the exact key that isInInterstitialAdCooldown reads.
     */
    fun updateLastInterstitialAdShownTime() {
        prefs.edit().putLong("pref_last_time_show_interstitial_ad_or_in_app_billing_ad", System.currentTimeMillis()).apply()
    }

    /**
     * Stored as a single string. Nothing in this object parses it.
     */
    var aDConsentNaggingDays: String?
        get() = prefs.getString("pref_ad_consent_nagging_days", null)
        set(value) = prefs.edit().putString("pref_ad_consent_nagging_days", value).apply()
    var adConsentNaggingCount: Int
        get() = prefs.getInt("pref_total_times_nagging_ad_consent_dialog_shown", 0)
        set(value) = prefs.edit().putInt("pref_total_times_nagging_ad_consent_dialog_shown", value).apply()

    @WorkerThread
    fun getServerAccessToken(context: Context): String? {
        try {
            val sharedPref = EncryptedPrefsProvider.getPrefs(context)
            return sharedPref.getString("server_access_token", null)
        } catch (e1: SecurityException) {
            e1.printStackTrace()
            CrashReporter.recordException(e1)
        }
        return null
    }

    /**
     * Unlike the getter, nothing is caught here, so a SecurityException from
     * EncryptedPrefsProvider reaches the caller. The nullable value goes through
     * putStringOrRemove.
     */
    @WorkerThread
    fun setServerAccessToken(context: Context, value: String?) {
        val editor = EncryptedPrefsProvider.getPrefs(context).edit()
        editor.putStringOrRemove("server_access_token", value).apply()
    }

    var isBlockedFetchedFromServer: Boolean
        get() = prefs.getBoolean("pref_are_fetched_blocked_from_server", false)
        set(isFetched) = prefs.edit().putBoolean("pref_are_fetched_blocked_from_server", isFetched).apply()

    var isTopSpammersFetchedFromServer: Boolean
        get() = prefs.getBoolean("pref_are_fetched_top_spammers_from_server", false)
        set(isFetched) = prefs.edit().putBoolean("pref_are_fetched_top_spammers_from_server", isFetched).apply()

    var isGooglePlusConnected: Boolean
        get() = prefs.getBoolean("googleplus_connected", false)
        set(isGooglePlusConnected) = prefs.edit().putBoolean("googleplus_connected", isGooglePlusConnected).apply()

    var hasFetchedCallsLogsIntoRecents: Boolean
        get() = prefs.getBoolean("pref_has_fetched_calls_logs_into_recents", false)
        set(value) = prefs.edit().putBoolean("pref_has_fetched_calls_logs_into_recents", value).apply()

    @Synchronized
    fun getNextMissedCallsPendingTriggerId(): Long {
        val triggerId = prefs.getLong("PREF_MISSED_CALLS_PENDING_TRIGGER_ID", 0L)
        prefs.edit().putLong("PREF_MISSED_CALLS_PENDING_TRIGGER_ID", 1L + triggerId).apply()
        return triggerId
    }

    // Remembers the install time for which restoring was scheduled, so a reinstall is detected
    fun setPhoneCallRecordingRestorationScheduled(context: Context, hasScheduledRestoring: Boolean) {
        // true records the current firstInstallTime as the install that restoration was scheduled
        // for. false removes that key.
        if (hasScheduledRestoring) {
            val firstInstallTime = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
            prefs.edit().putLong("PREF_PHONE_CALL_RECORDING_RESTORATION_CHECK_OF_INSTALL_TIME", firstInstallTime).apply()
        } else {
            prefs.edit().remove("PREF_PHONE_CALL_RECORDING_RESTORATION_CHECK_OF_INSTALL_TIME").apply()
        }
    }

    /**
     * The fallback firstInstallTime - 1 can never equal the real install time, so a missing key
     * reports true. Example: install time 5000 with 5000 stored gives false. With nothing stored
     * it reads 4999 and gives true. After a reinstall at 9000, the stored 5000 gives true.
     */
    fun isPhoneCallRecordingRestorationCheckNeeded(context: Context): Boolean {
        val firstInstallTime = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        return prefs.getLong("PREF_PHONE_CALL_RECORDING_RESTORATION_CHECK_OF_INSTALL_TIME", firstInstallTime - 1L) != firstInstallTime
    }

    /**
     * A constant true. It reads no preference.
     */
    val isTelephonyPhonePackage: Boolean
        get() = true

    /** True once a sync has finished at least once. */
    val isSynced: Boolean get() = lastSyncTime != null

    var premiumCount: Int
        get() = prefs.getInt("pref_premium_count", 0)
        set(value) = prefs.edit().putInt("pref_premium_count", value).apply()
    var isPremiumEnabled: Boolean
        get() = prefs.getBoolean("pref_premium_enabled", false)
        set(value) = prefs.edit().putBoolean("pref_premium_enabled", value).apply()

    /** Debug only: the number the emulated phone call comes from. */
    var emulatedPhoneNumber: String?
        get() = prefs.getString("pref_debug_emulated_phone_number", null)
        set(value) = prefs.edit().putString("pref_debug_emulated_phone_number", value).apply()

    /**
     * A plain string, unlike the JSON-serialized Twitter, VK and LinkedIn tokens. Assigning null
     * removes the key.
     */
    var fbAccessToken: String?
        get() = prefs.getString("pref_fb_access_token", null)
        set(value) = prefs.edit().putString("pref_fb_access_token", value).apply()
    /**
     * Reads false until true is stored.
     */
    var isFriendsSyncNeeded: Boolean
        get() = prefs.getBoolean("pref_friends_sync_needed", false)
        set(value) = prefs.edit().putBoolean("pref_friends_sync_needed", value).apply()
}
