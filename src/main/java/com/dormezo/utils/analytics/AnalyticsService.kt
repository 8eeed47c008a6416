/*
 * Sends app usage events to two analytics backends, Firebase Analytics and Flurry, through one
 * singleton object whose initializer sets up both trackers. Most public track methods take an enum
 * constant or a private string constant and pass its name, with an optional label and numeric
 * value, to trackSimpleFlurryEvent, which builds the Flurry parameter map. A smaller set also logs
 * to Firebase, either through the deprecated category helper or through methods that build
 * Firebase parameters directly, such as the success, screen-view and ad-consent events. The nested
 * enums hold the strings that are reported, so editing an eventName string changes what the
 * backends receive, while renaming the Kotlin constant does not.
 */
package com.dormezo.utils.analytics

import android.os.Bundle
import android.util.Log

import androidx.annotation.AnyThread
import androidx.annotation.Size
import androidx.annotation.UiThread

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder
import com.dormezo.activities.missed_call.MissedCallNetwork
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.App
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.SystemAlertWindowPermissionUtil

import java.util.TreeSet

import flurry.FlurryAnalytics
import app.analytics2.RecordFlags

import app.config.constants.ConfigKeys

import app.prefs.AppPreferences

import bravetia.BraveTiaScheduler.TriggerSource

import permissions.PermissionGroup
import permissions.PermissionHelper

import sync.SyncStage

/**
 * As a Kotlin object this is initialized once, on first access to any of its members, and the JVM
 * class initialization makes that setup thread-safe. As a result, whichever track call comes
 * first, on whatever thread, pays for starting both SDKs.
 */
object AnalyticsService {

    /************/
    /* Trackers */
    /************/

    private val firebaseAnalyticsTracker: FirebaseAnalytics

    /**
     * Runs exactly once per process. It needs App.getInstance() to be usable by the time of the
     * first track call, because both SDKs are given that instance as their context.
     */
    init {
        val app = App.getInstance()

        // The Firebase instance is stored in the field and shared by every Firebase path below.
        // Flurry has no such field and is reached only through the static FlurryAnalytics calls.
        firebaseAnalyticsTracker = FirebaseAnalytics.getInstance(app)
        // Collection is switched on explicitly every time the object initializes, so each process
        // start leaves it enabled.
        firebaseAnalyticsTracker.setAnalyticsCollectionEnabled(true)

        // Flurry is configured and started in a single builder chain: debug logging, crash
        // reporting, session tracking, verbose log level and both record flags. The chain is
        // started with the application and the key from ConfigKeys, and it must run before any
        // FlurryAnalytics.logEvent call made by the helpers below.
        FlurryAnalytics.Builder()
                .withDebugLogging(true)
                     .withCrashReporting(true)
                     .withSessionTracking(true)
                     .withLogLevel(Log.VERBOSE)
                     .withRecordFlags(RecordFlags.FLAG_BOTH)
                     .start(app, ConfigKeys.flurryApiKey)
    }

    /***********/
    /* Events */
    /***********/

    @Deprecated("cannot use this anymore due to changes on Firebase, not having category and even the events cannot have their original names sometimes")
    private fun trackFirebaseEvent(category: String, action: String, label: String?, value: Long) {
        // The action becomes the Firebase event name, and category, label and value become the
        // "category", "label" and "value" parameters. The label may be null. It is still called by
        // trackCallerIdEvent, trackException, trackPromoEvent, trackSocialNetworksEvent and the
        // three-argument trackSyncEvent. Those callers pass 0 in place of a missing value, because
        // putLong needs a primitive long.
        firebaseAnalyticsTracker.logEvent(action, Bundle().apply {
            putString("category", category)
            putString("label", label)
            putLong("value", value)
        })
    }

    /**
     * This is the single point where every Flurry event leaves the object. A null map logs the
     * event with no parameters. Any non-null map, even an empty one, goes to the overload that
     * takes parameters.
     */
    @AnyThread
    private fun trackFlurryEvent(action: String, flurryParams: HashMap<String, String>? = null) {
        if (flurryParams == null) {
            FlurryAnalytics.logEvent(action)
        } else {
            FlurryAnalytics.logEvent(action, flurryParams)
        }
    }

    /**
     * Turns an optional label and value into Flurry parameters, with both stored as strings under
     * "label" and "value". Example: label "x" with value 5 gives {"value":"5","label":"x"}. Label
     * null with value 1 gives {"value":"1"}. Label and value both null take the no-parameter path.
     */
    @AnyThread
    private fun trackSimpleFlurryEvent(action: String, label: String? = null, value: Long? = null) {
        if (label != null || value != null) {
            val flurryParams = HashMap<String, String>()
            if (value != null) {
                flurryParams["value"] = value.toString()
            }

            // An empty label is dropped here, even though it already sent the call into the map
            // branch. Example: label "" with value null produces an empty map, and the event is
            // logged through the parameters overload with no entries.
            if (!label.isNullOrEmpty()) {
                flurryParams["label"] = label
            }

            trackFlurryEvent(action, flurryParams)
        } else {
            trackFlurryEvent(action)
        }
    }

    /**
     * tracks the ad consent dialog result, and when the consent is detected as personalized, also tracks what triggered the dialog
     */
    fun trackAdConsentDialogResult(preAdConsentDialog: PreAdConsentDialog, isDetectedAsPersonalizedAd: Boolean) {
        // The boolean outcome is logged to both backends under "admob_tcf_respond", for
        // personalized and non-personalized results alike. It is sent before the trigger event
        // below is worked out.
        trackFirebaseAndFlurrySuccessfulEvent("admob_tcf_respond", isDetectedAsPersonalizedAd)

        if (isDetectedAsPersonalizedAd) {
            // This is a when expression over every PreAdConsentDialog constant, so adding a
            // constant to that enum fails to compile until a trigger string is chosen for it here.
            val triggerReason = when(preAdConsentDialog) {
                PreAdConsentDialog.MainActivityWhenStarted, PreAdConsentDialog.AfterCallWhenStarted -> {
                    val appPrefs = AppPreferences
                    // The preference acts as a one-shot flag. The first personalized result from a
                    // start-up dialog while it is true clears it and reports an "after_upgrade_"
                    // trigger. Later results from the same two dialogs, and any read that is not
                    // true, report "after_onboarding".
                    if (appPrefs.needToReportAdConsentPersonalizedResultTypeDueToUpgrade == true) {
                        appPrefs.needToReportAdConsentPersonalizedResultTypeDueToUpgrade = false

                        if (preAdConsentDialog === PreAdConsentDialog.MainActivityWhenStarted) {
                            "after_upgrade_main_activity"
                        } else {
                            "after_upgrade_after_call"
                        }
                    } else {
                        "after_onboarding"
                    }
                }

                PreAdConsentDialog.AfterCallWhenUserTriesToLeave -> "after_call_when_closing"

                PreAdConsentDialog.Settings -> "settings"
            }

            // The same trigger string is sent twice: to Flurry as the label, and to Firebase as
            // the "trigger" parameter. Both use the event name "user_consent_admob_tcf".
            trackSimpleFlurryEvent("user_consent_admob_tcf", triggerReason)

            val bundle = ParametersBuilder().apply { param("trigger", triggerReason) }.bundle
            firebaseAnalyticsTracker.logEvent("user_consent_admob_tcf", bundle)
        }
    }

    fun trackAddCallHistoryWidget() {
        trackSimpleFlurryEvent(CALL_HISTORY_WIDGET_ADDED)
    }

    fun trackAddedBlockedPhoneFromManuallyEnteringIt() {
        trackSimpleFlurryEvent(BLOCK_SCREEN_ADDED_PHONE_FROM_MANUALLY_ENTERING_IT)
    }

    fun trackAddedBlockedPhoneFromRecentCalls() {
        trackSimpleFlurryEvent(BLOCK_SCREEN_ADDED_PHONE_FROM_RECENT_CALLS)
    }

    fun trackAddedBlockedPhoneFromRecentSMS() {
        trackSimpleFlurryEvent(BLOCK_SCREEN_ADDED_PHONE_FROM_RECENT_SMS)
    }

    /**
     * This and the other enum-based one-argument forwarders below send only to Flurry. A label or
     * value given by the caller becomes a parameter through trackSimpleFlurryEvent.
     */
    fun trackAfterCallEvent(event: AfterCallAnalyticsEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    fun trackAdEvent(event: AdEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    fun trackBackgroundSyncEvent(event: BackgroundSyncEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    /**
     * Can be called from the UI thread because the premium check and the logging both run on the
     * compute executor. The event is therefore logged after this method returns, and it is not
     * ordered against events logged directly by the caller.
     */
    @UiThread
    fun trackBackupButtonPressed() {
        SyncExecutors.computeExecutor.execute {
            // The "paid user" parameter is "Paid" when the automatic backup feature is accessible
            // and "Free" otherwise. It goes only to Firebase, through the public Bundle overload,
            // under "tap_backup_button".
            val isPaidUserState = if (PremiumFeatures.hasAccessToAutomaticBackupFeature()) "Paid" else "Free"
            trackFirebaseEvent("tap_backup_button", Bundle().apply {
                putString("paid user", isPaidUserState)
            })
        }
    }

    fun trackBirthdaysEditingGreetingCardPhoto() {
        trackSimpleFlurryEvent(BIRTHDAYS_EDITING_GREETING_CARD_PHOTO)
    }

    fun trackBirthdaysEditingGreetingCardText() {
        trackSimpleFlurryEvent(BIRTHDAYS_EDITING_GREETING_CARD_TEXT)
    }

    fun trackBirthdaysPressedOnEmoticonAction() {
        trackSimpleFlurryEvent(BIRTHDAYS_PRESSED_ON_EMOTICON_ACTION)
    }

    /**
     * A null emoticonId leaves both label and value null, so the event is logged to Flurry with no
     * parameters at all.
     */
    fun trackBirthdaysSelectedEmoticon(emoticonId: String?) {
        trackSimpleFlurryEvent(BIRTHDAYS_SELECTED_EMOTICON, emoticonId)
    }

    /**
     * The integer id is sent as a decimal string label. For example, category 3 is reported with
     * label "3".
     */
    fun trackBirthdaysSelectedEmoticonCategory(categoryId: Int) {
        trackSimpleFlurryEvent(BIRTHDAYS_SELECTED_EMOTICONS_CATEGORY, categoryId.toString())
    }

    /**
     * The greeting card id is a Long but is sent as the label, not as the value. Id 42 gives
     * {"label":"42"}.
     */
    fun trackBirthdaysSelectedGreetingCard(greetingCardId: Long) {
        trackSimpleFlurryEvent(BIRTHDAYS_SELECTED_GREETING_CARD, greetingCardId.toString())
    }

    /**
     * Despite the parameter name, an Int is received and sent as its decimal string label.
     */
    fun trackBirthdaysSelectedGreetingCardCategory(categoryName: Int) {
        trackSimpleFlurryEvent(BIRTHDAYS_SELECTED_GREETING_CATEGORY, categoryName.toString())
    }

    fun trackBirthdaysSelectedPhotoFromAddressBook() {
        trackSimpleFlurryEvent(BIRTHDAYS_SELECTED_PHOTO_FROM_ADDRESS_BOOK)
    }

    fun trackBirthdaysSelectedPhotoFromGallery() {
        trackSimpleFlurryEvent(BIRTHDAYS_SELECTED_PHOTO_FROM_GALLERY)
    }

    fun trackBirthdaysSharedGreetingCard() {
        trackSimpleFlurryEvent(BIRTHDAYS_SHARED_GREETING_CARD)
    }

    fun trackBirthdaysNotificationIsShown() {
        trackSimpleFlurryEvent(BIRTHDAYS_NOTIFICATION_IS_SHOWN)
    }

    fun trackBlockPrivateNumbers() {
        trackSimpleFlurryEvent(BLOCK_SCREEN_BLOCK_PRIVATE_NUMBERS)
    }

    fun trackBlockTopSpammers() {
        trackSimpleFlurryEvent(BLOCK_SCREEN_BLOCK_TOP_SPAMMERS)
    }

    fun trackCallMeFromPhoneInsertion() {
        trackSimpleFlurryEvent(REGISTRATION_CATEGORY_CALL_ME_PRESSED_AT_PHONE_INSERTION)
    }

    fun trackCallMeFromVerification() {
        trackSimpleFlurryEvent(REGISTRATION_CATEGORY_CALL_ME_PRESSED_AT_VERIFICATION)
    }

    @JvmOverloads
    fun trackCallerIdEvent(event: AnalyticsCallerIdEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
        // Firebase receives 0 where Flurry simply omits the value. Example: a call with no value
        // gives Flurry no "value" entry, while the Firebase bundle holds value=0 and category
        // "caller id".
        trackFirebaseEvent(CALLER_ID_CATEGORY, event.eventName, label, value ?: 0)
    }

    fun trackCallerIdThemeEvent(event: CallerIdThemeEvent, label: String? = null) {
        trackSimpleFlurryEvent(event.eventName, label)
    }

    fun trackContactDetailsEvent(event: ContactDetailsEvent, label: String? = null) {
        trackSimpleFlurryEvent(event.eventName, label)
    }

    fun trackContactsBackupEvent(event: ContactsBackupEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    fun trackContactsDuplicateMergeEvent(event: ContactsDuplicatesMergeEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    fun trackEnterPhoneInsertionFragment() {
        trackSimpleFlurryEvent(REGISTRATION_CATEGORY_ENTERED_PHONE_INSERTION_FRAGMENT)
    }

    fun trackEnterVerificationFragment() {
        trackSimpleFlurryEvent(REGISTRATION_CATEGORY_ENTERED_VERIFY_FRAGMENT)
    }

    fun trackEnteredGreetingCardChooser() {
        trackSimpleFlurryEvent(BIRTHDAYS_ENTERED_GREETING_CARD_CHOOSER)
    }

    /**
     * The full stack trace text of the exception is used as the label for both backends, and the
     * given name is the event name. Firebase also receives category "exceptions" and value 0.
     */
    fun trackException(name: String, ex: Exception?) {
        trackSimpleFlurryEvent(name, Log.getStackTraceString(ex))
        trackFirebaseEvent(EXCEPTION_CATEGORY, name, Log.getStackTraceString(ex), 0)
    }

    /**
     * The feedback text passed in becomes the label of the "user exit" event.
     */
    fun trackExitWithFeedbackEvent(dataToSend: String) {
        trackSimpleFlurryEvent(USER_EXIT, dataToSend)
    }

    /**
     * The value is not nullable, so the Flurry map always contains "value" here, even when the
     * label is null or empty.
     */
    fun trackExperimentEvent(action: String, label: String?, value: Long) {
        trackSimpleFlurryEvent(action, label, value)
    }

    fun trackFirebaseAndFlurryEvent(@Size(max = 40, min = 1) eventName: String, params: HashMap<String, String> = HashMap()) {
        trackFlurryEvent(eventName, params)

        // Unlike Flurry, Firebase is given a null bundle when there are no parameters, rather than
        // an empty one.
        if (params.isEmpty()) {
            firebaseAnalyticsTracker.logEvent(eventName, null)
        } else {
            val bundle = Bundle()
            // Every pair is copied as a string parameter. For example, hashMapOf("type" to "Turn
            // on") becomes a Bundle with type="Turn on".
            for ((key, value) in params) {
                bundle.putString(key, value)
            }

            firebaseAnalyticsTracker.logEvent(eventName, bundle)
        }
    }

    /**
     * The two logs are independent. Firebase receives a Long parameter, Flurry receives the string
     * "1" or "0" under "value", and both use the same event name.
     */
    fun trackFirebaseAndFlurrySuccessfulEvent(@Size(max = 40, min = 1) eventName: String, success: Boolean) {
        trackFirebaseSuccessfulEvent(eventName, success)
        trackFlurrySuccessfulEvent(eventName, success)
    }

    /**
     * The flag is encoded as a Long parameter "success": 1 for true, 0 for false.
     */
    fun trackFirebaseSuccessfulEvent(@Size(max = 40, min = 1) eventName: String, success: Boolean) {
        val bundle = ParametersBuilder().apply {
            param("success", if (success) 1L else 0L)
        }.bundle

        firebaseAnalyticsTracker.logEvent(eventName, bundle)
    }

    /**
     * The label is fixed to null and the value to 1 or 0, so Flurry always gets exactly one
     * parameter. For example, success=false gives {"value":"0"}.
     */
    fun trackFlurrySuccessfulEvent(@Size(max = 40, min = 1) eventName: String, success: Boolean) {
        val actionName = eventName
        val label = null
        val value: Long? = if (success) 1L else 0L

        trackSimpleFlurryEvent(actionName, label, value)
    }

    fun trackFreeGiftViaSmsEvent(event: FreeGiftViaSmsEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    fun trackFullReportEvent(event: FullReportEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    fun trackGeneralEvent(event: GeneralEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    fun trackGotSearchResultFromServer() {
        trackSimpleFlurryEvent(GOT_SEARCH_RESULT_FROM_SERVER)
    }

    fun trackInvitationEvent(event: InvitationEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    fun trackMeCardImageFromDeviceSavedSuccessfully() {
        trackSimpleFlurryEvent(ME_CARD_CATEGORY_PROFILE_SAVED_SUCCESSFULLY)
    }

    fun trackMissedCallAssistantEvent(event: MissedCallAssistantEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    /**
     * The toggle becomes the "type" parameter, either "Turn on" or "Turn off", sent to both
     * backends under "missed_calls_reminder_status".
     */
    fun trackBraveTiaToggleByUser(isTurnedOn: Boolean) {
        val type = if (isTurnedOn) "Turn on" else "Turn off"
        trackFirebaseAndFlurryEvent("missed_calls_reminder_status", hashMapOf("type" to type))
    }

    fun trackBraveTiaViewed(braveTiaTrigger: TriggerSource) {
        // This when expression must cover every TriggerSource constant. Adding a constant there
        // requires a new type string here.
        val type = when (braveTiaTrigger) {
            TriggerSource.PeriodicOnLockScreen -> "regular reminder"
            TriggerSource.ManualByUser -> "exact reminder"
        }

        trackFirebaseAndFlurryEvent("missed_calls_reminder_viewed", hashMapOf("type" to type))
    }

    fun trackMissedCallActivityEvent(event: AnalyticsMissedCallActivityEvent) {
        trackSimpleFlurryEvent(event.eventName)
    }

    /**
     * Always uses the NETWORK_PRESSED event name, and puts the network's name property in the
     * label.
     */
    fun trackMissedCallActivityMissedCallNetworkClickEvent(network: MissedCallNetwork) {
        trackSimpleFlurryEvent(AnalyticsMissedCallActivityEvent.MISSED_CALL_ACTIVITY__NETWORK_PRESSED.eventName, network.name)
    }

    fun trackNoAccessLoginEvent(event: NoAccessLoginEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    /**
     * Reports which of the given permission groups are currently granted, plus the overlay
     * permission if asked. The result is sent as one label on the given event, to Flurry only.
     */
    fun trackPermissionsEvent(permissionEvent: PermissionEvent,
                              permissionsToCheckAndReportAboutBeingGranted: Collection<PermissionGroup>?,
                              alsoCheckOverlayPermission: Boolean) {
        // A TreeSet keeps the names unique and in natural String order, so the label does not
        // depend on the order of the input collection or on duplicates in it.
        val content = TreeSet<String>()

        val app = App.getInstance()

        // A null collection skips the group checks entirely. Only the overlay check can then add
        // anything.
        if (permissionsToCheckAndReportAboutBeingGranted != null) {
            for (permissionToCheckAndReportAboutBeingGranted in permissionsToCheckAndReportAboutBeingGranted) {
                // Only granted groups are added, and each one is added by its name property.
                if (PermissionHelper.hasGroupPermission(app, permissionToCheckAndReportAboutBeingGranted)) {
                    content.add(permissionToCheckAndReportAboutBeingGranted.name)
                }
            }
        }

        // "ON_TOP" is added only when the caller asks for the overlay check and the system alert
        // window permission is granted. It is sorted together with the group names.
        if (alsoCheckOverlayPermission && SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(app)) {
            content.add("ON_TOP")
        }

        // comma-separated, sorted names of the granted permissions
        val contentBuilder = StringBuilder()
        for (str in content) {
            if (contentBuilder.isNotEmpty()) {
                contentBuilder.append(',')
            }

            contentBuilder.append(str)
        }

        // Example: groups named B and A are both granted and the overlay is granted, which gives
        // the label "A,B,ON_TOP".
        val permissionGrantedContent = contentBuilder.toString()
        // When nothing is granted the label is "", so trackSimpleFlurryEvent logs the event with
        // an empty parameter map.
        trackSimpleFlurryEvent(permissionEvent.eventName, permissionGrantedContent)
    }

    fun trackPhoneCallRecordingEvent(event: PhoneCallRecordingEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    /**
     * The pre-purchase screen is always part of the label, and the value is never sent.
     */
    fun trackPremiumEvent(premiumEvent: PremiumEvent, prePurchaseScreen: PrePurchaseScreen, label: String?) {
        if (label == null) {
            trackSimpleFlurryEvent(premiumEvent.eventName, prePurchaseScreen.name)
        } else {
            // The screen constant's name and the caller's label are joined with a double
            // underscore. For example, a screen named X and label "y" give "X__y".
            val finalLabel = prePurchaseScreen.name + "__" + label
            trackSimpleFlurryEvent(premiumEvent.eventName, finalLabel)
        }
    }

    fun trackBrataLorEvent(event: BrataLorEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    fun trackPressedContinue() {
        trackSimpleFlurryEvent(REGISTRATION_CATEGORY_PRESSED_CONTINUE)
    }

    fun trackPressedGetStarted() {
        trackSimpleFlurryEvent(REGISTRATION_CATEGORY_PRESSED_GET_STARTED)
    }

    /**
     * Logged to both backends. Firebase gets category "promo category", no label and value 0.
     */
    fun trackPromoEvent(promoEvent: PromoEvent) {
        trackSimpleFlurryEvent(promoEvent.eventName)
        trackFirebaseEvent(PROMO_CATEGORY, promoEvent.eventName, null, 0)
    }

    /**
     * The extra data is sent as the label and may be null.
     */
    fun trackPurchaseTrackingEvent(purchaseTrackingErrorEvent: PurchaseTrackingErrorEvent, extraData: String?) {
        trackSimpleFlurryEvent(purchaseTrackingErrorEvent.eventName, extraData)
    }

    fun trackRateEventRated1to3() {
        trackSimpleFlurryEvent(RATE_CATEGORY__RATED1_to_3)
    }

    fun trackRateEventRated4to5() {
        trackSimpleFlurryEvent(RATE_CATEGORY__RATED4_to_5)
    }

    fun trackRateEventRequestedToRateLater() {
        trackSimpleFlurryEvent(RATE_CATEGORY__REQUESTED_TO_RATE_LATER)
    }

    fun trackRemindMeEvent(event: AnalyticsRemindMeEvent) {
        trackSimpleFlurryEvent(event.eventName)
    }

    fun trackScraperEvent(event: ScraperEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    /**
     * Forwards the runtime class of the given object to the Class overload. When no screen name is
     * given, the class's simple name is used as the screen name.
     */
    fun trackScreen(screenObject: Any, screenName: String? = null) {
        if (screenName == null) {
            trackScreen(screenObject.javaClass)
        } else {
            trackScreen(screenObject.javaClass, screenName)
        }
    }

    /**
     * Logs a Firebase "screen_view" event with two parameters, "screen_name" and "screen_class".
     * Nothing is sent to Flurry.
     */
    fun trackScreen(clazz: Class<Any>, screenName: String = clazz.simpleName) {
        // getCanonicalName returns null for anonymous and local classes, so the binary name is
        // used for those.
        val screenClassName = clazz.canonicalName ?: clazz.name

        val bundle = ParametersBuilder().apply {
            param("screen_name", screenName)
            param("screen_class", screenClassName)
        }.bundle

        firebaseAnalyticsTracker.logEvent("screen_view", bundle)
    }

    /**
     * The value is required here, so a "value" parameter is always sent.
     */
    fun trackScreenEvent(event: ScreenEvent, label: String?, value: Long) {
        trackSimpleFlurryEvent(event.eventName, label, value)
    }

    fun trackSearchOnServer() {
        trackSimpleFlurryEvent(SEARCH_PHONE_ON_SERVER)
    }

    fun trackSettingsChangedEvent(event: SettingsChangedEvent, mode: String?) {
        trackSimpleFlurryEvent(event.eventName, mode)
    }

    /**
     * The api string passed in is itself the event name, and it is sent with no parameters.
     */
    fun trackSmartCloudSuccessEvent(api: String) {
        trackSimpleFlurryEvent(api)
    }

    /**
     * Logged to both backends. Firebase gets category "social networks", no label and value 0.
     */
    fun trackSocialNetworksEvent(event: SocialNetworks) {
        trackSimpleFlurryEvent(event.eventName)
        trackFirebaseEvent(SOCIAL_NETWORKS_CATEGORY, event.eventName, null, 0)
    }

    fun trackSyncContactsTabEvent(event: SyncContactsTabEvent, label: String? = null) {
        // The event name is sent together with the label, if any.
        trackSimpleFlurryEvent(event.eventName, label)
    }

    /**
     * A call with only a SyncEvent binds to this overload, because Kotlin prefers the candidate
     * that needs no default arguments. Such calls therefore reach Flurry only, while the
     * three-parameter overload below also reaches Firebase.
     */
    fun trackSyncEvent(syncEvent: SyncEvent) {
        trackSimpleFlurryEvent(syncEvent.eventName)
    }

    /**
     * Passing a label makes this call resolve to the three-parameter trackSyncEvent, so it reaches
     * both backends. Example label: "stage:<name> isBackgroundSync:false exception:IOException",
     * where the exception part is added only when e is not null.
     */
    fun trackSyncStageEnded(syncStage: SyncStage, isBackgroundSync: Boolean, e: Exception?) {
        trackSyncEvent(SyncEvent.SYNC_STAGE_ENDED_EVENT, "stage:" + syncStage.name + " isBackgroundSync:" + isBackgroundSync + (if (e == null) "" else " exception:" + e.javaClass.simpleName))
    }

    /**
     * The label has the same shape as the ended event, but the background flag is written under
     * the key "isBack:". For example: "stage:<name> isBack:true".
     */
    fun trackSyncStageFailed(syncStage: SyncStage, isBackgroundSync: Boolean, e: Exception?) {
        trackSyncEvent(SyncEvent.SYNC_STAGE_FAILED_EVENT, "stage:" + syncStage.name + " isBack:" + isBackgroundSync + (if (e == null) "" else " exception:" + e.javaClass.simpleName))
    }

    /**
     * The label has no exception part. For example: "stage:<name> isBackgroundSync:true".
     */
    fun trackSyncStageStarted(syncStage: SyncStage, isBackgroundSync: Boolean) {
        trackSyncEvent(SyncEvent.SYNC_STAGE_STARTED_EVENT, "stage:" + syncStage.name + " isBackgroundSync:" + isBackgroundSync)
    }

    fun trackThirdPartyNotificationsIdentificationPermissionGrantedFromDialog() {
        trackSimpleFlurryEvent(THIRD_PARTY_NOTIFICATIONS_IDENTIFICATION_DIALOG_PERMISSION_GRANTED)
    }

    fun trackThirdPartyNotificationsIdentificationPressedOnEnableSetting() {
        trackSimpleFlurryEvent(THIRD_PARTY_NOTIFICATIONS_IDENTIFICATION_PRESSED_ON_ENABLE_SETTING)
    }

    fun trackThirdPartyNotificationsIdentificationPressedOnEnabledInDialog() {
        trackSimpleFlurryEvent(THIRD_PARTY_NOTIFICATIONS_IDENTIFICATION_DIALOG_ENABLED_PRESSED)
    }

    fun trackThirdPartyNotificationsIdentificationPressedOnLaterInDialog() {
        trackSimpleFlurryEvent(THIRD_PARTY_NOTIFICATIONS_IDENTIFICATION_DIALOG_LATER_PRESSED)
    }

    fun trackThirdPartyNotificationsIdentificationServiceCalledWithRelevantData() {
        trackSimpleFlurryEvent(THIRD_PARTY_NOTIFICATIONS_IDENTIFICATION_SERVICE_CALLED)
    }

    fun trackThirdPartyNotificationsIdentificationServiceShowResult() {
        trackSimpleFlurryEvent(THIRD_PARTY_NOTIFICATIONS_IDENTIFICATION_FOUND_SERVICE)
    }

    fun trackVKFinishedLogin() {
        trackSimpleFlurryEvent(VK_CATEGORY_FINISHED_LOGIN)
    }

    fun trackVKLogout() {
        trackSimpleFlurryEvent(VK_CATEGORY_LOGOUT)
    }

    /**
     * The default label is "" rather than null. A call with no label still takes the map branch in
     * trackSimpleFlurryEvent, and Flurry receives an empty parameter map.
     */
    @JvmOverloads
    fun trackViralEvent(event: AnalyticsViralEvent, label: String? = "") {
        trackSimpleFlurryEvent(event.eventName, label)
    }

    /**
     * Sends to Flurry and, through the deprecated category helper, to Firebase under "Sync
     * Category". A missing value is reported to Firebase as 0.
     */
    fun trackSyncEvent(syncEvent: SyncEvent, label: String? = null, value: Long? = null) {
        trackSimpleFlurryEvent(syncEvent.eventName, label, value)
        trackFirebaseEvent(SYNC_CATEGORY, syncEvent.eventName, label, value ?: 0)
    }

    /**
     * Logs directly to Firebase with whatever bundle is given. The bundle defaults to null,
     * meaning no parameters. This is the overload trackBackupButtonPressed uses.
     */
    fun trackFirebaseEvent(@Size(max = 40, min = 1) eventName: String, bundle: Bundle? = null) {
        firebaseAnalyticsTracker.logEvent(eventName, bundle)
    }

    /**
     * Sends only the event name to Flurry. The three-parameter trackPermissionsEvent should be
     * used when the granted permissions are to be reported.
     */
    fun trackPermissionsEvent(event: PermissionEvent) {
        trackSimpleFlurryEvent(event.eventName)
    }

    /***************/
    /* Categories  */
    /***************/

    private const val RATE_CATEGORY__RATED1_to_3 = "13"
    private const val RATE_CATEGORY__RATED4_to_5 = "45"
    private const val RATE_CATEGORY__REQUESTED_TO_RATE_LATER = "Later"
    /**
     * The REGISTRATION_CATEGORY_ constants are used as Flurry event names, not as Firebase
     * categories.
     */
    private const val REGISTRATION_CATEGORY_PRESSED_GET_STARTED = "pressed get started"
    private const val REGISTRATION_CATEGORY_PRESSED_CONTINUE = "pressed continue"
    private const val REGISTRATION_CATEGORY_ENTERED_PHONE_INSERTION_FRAGMENT = "entered phone insertion fragment"
    private const val REGISTRATION_CATEGORY_ENTERED_VERIFY_FRAGMENT = "entered verify insertion fragment"
    private const val REGISTRATION_CATEGORY_CALL_ME_PRESSED_AT_VERIFICATION = "call me at sms verification"
    private const val REGISTRATION_CATEGORY_CALL_ME_PRESSED_AT_PHONE_INSERTION = "call me at phone insertion"
    private const val BLOCK_SCREEN_ADDED_PHONE_FROM_RECENT_CALLS = "added phone from recent calls"
    private const val BLOCK_SCREEN_ADDED_PHONE_FROM_RECENT_SMS = "added phone from recent sms"
    private const val BLOCK_SCREEN_ADDED_PHONE_FROM_MANUALLY_ENTERING_IT = "added phone from manually entering it"
    private const val BLOCK_SCREEN_BLOCK_PRIVATE_NUMBERS = "blocked private numbers"
    private const val BLOCK_SCREEN_BLOCK_TOP_SPAMMERS = "blocked top spammers"
    private const val CALL_HISTORY_WIDGET_ADDED = "call history widget added"
    private const val BIRTHDAYS_ENTERED_GREETING_CARD_CHOOSER = "entered greeting card chooser"
    private const val BIRTHDAYS_SELECTED_EMOTICONS_CATEGORY = "selected emoticon"
    private const val BIRTHDAYS_SELECTED_EMOTICON = "selected emoticon"
    private const val BIRTHDAYS_SHARED_GREETING_CARD = "shared greeting card"
    private const val BIRTHDAYS_NOTIFICATION_IS_SHOWN = "birthdays notification shown"
    private const val BIRTHDAYS_PRESSED_ON_EMOTICON_ACTION = "pressed on emoticon action"
    private const val BIRTHDAYS_SELECTED_GREETING_CARD = "selected greeting card"
    private const val BIRTHDAYS_SELECTED_GREETING_CATEGORY = "selected category"
    private const val BIRTHDAYS_SELECTED_PHOTO_FROM_GALLERY = "selected photo from gallery"
    private const val BIRTHDAYS_SELECTED_PHOTO_FROM_ADDRESS_BOOK = "selected photo from address book"
    private const val BIRTHDAYS_EDITING_GREETING_CARD_TEXT = "editing greeting card text"
    private const val BIRTHDAYS_EDITING_GREETING_CARD_PHOTO = "editing greeting card photo"
    /**
     * Used only as the Firebase "category" parameter, in trackCallerIdEvent.
     */
    private const val CALLER_ID_CATEGORY = "caller id"
    private const val ME_CARD_CATEGORY_PROFILE_SAVED_SUCCESSFULLY = "image from choosen from me card saved successfully"
    /**
     * Used only as the Firebase "category" parameter, in trackSocialNetworksEvent.
     */
    private const val SOCIAL_NETWORKS_CATEGORY = "social networks"
    /**
     * Used only as the Firebase "category" parameter, in trackException.
     */
    private const val EXCEPTION_CATEGORY = "exceptions"
    private const val SEARCH_PHONE_ON_SERVER = "search phone in server"
    private const val GOT_SEARCH_RESULT_FROM_SERVER = "got search result from server"
    /**
     * Sent as Flurry event names by trackVKFinishedLogin and trackVKLogout.
     */
    private const val VK_CATEGORY_FINISHED_LOGIN = "finished_login"
    private const val VK_CATEGORY_LOGOUT = "logout"
    private const val THIRD_PARTY_NOTIFICATIONS_IDENTIFICATION_DIALOG_PERMISSION_GRANTED = "permission granted from dialog"
    private const val THIRD_PARTY_NOTIFICATIONS_IDENTIFICATION_PRESSED_ON_ENABLE_SETTING = "pressed on enabled setting"
    private const val THIRD_PARTY_NOTIFICATIONS_IDENTIFICATION_DIALOG_ENABLED_PRESSED = "pressed on enable in dialog"
    private const val THIRD_PARTY_NOTIFICATIONS_IDENTIFICATION_DIALOG_LATER_PRESSED = "pressed on later in dialog"
    private const val THIRD_PARTY_NOTIFICATIONS_IDENTIFICATION_SERVICE_CALLED = "service called with relevant data"
    private const val THIRD_PARTY_NOTIFICATIONS_IDENTIFICATION_FOUND_SERVICE = "service found result"
    /**
     * Used only as the Firebase "category" parameter, in the three-parameter trackSyncEvent.
     */
    private const val SYNC_CATEGORY = "Sync Category"
    /**
     * Used only as the Firebase "category" parameter, in trackPromoEvent.
     */
    private const val PROMO_CATEGORY = "promo category"
    /**
     * Event name used by trackExitWithFeedbackEvent, which puts the feedback text in the label.
     */
    private const val USER_EXIT = "user exit"

    /********/
    /* Enum */
    /********/

    enum class AdEvent(val eventName: String) {
        /**
         * AdEvent constants are consumed by trackAdEvent, which sends eventName to Flurry only,
         * with an optional label and value.
         */
        LOADING_INTERSTITIAL_AD("loading interstitial ad"),
        LOADED_INTERSTITIAL_AD("loaded interstitial ad"),
        FAILED_LOADING_INTERSTITIAL_AD("failed loading interstitial ad"),
        SHOWING_INTERSTITIAL_AD("showing interstitial ad"),
        NOT_SHOWING_INTERSTITIAL_AD_BECAUSE_LEFT("not showing interstitial ad because left screen")
    }

    /**
     * Consumed by trackAfterCallEvent. The eventName goes to Flurry only.
     */
    enum class AfterCallAnalyticsEvent(val eventName:String) {
        PREMIUM_SECTION_SHOWN("premium section shown"),
        PREMIUM_SECTION_ITEM_SHOWN("premium section item shown"),
        PREMIUM_SECTION_ITEM_CLICKED_FOR_PREMIUM_USER("premium section item clicked for premium user"),
        PREMIUM_CONTACT_CLICK_SOCIAL_NETWORK_ITEM("premium user clicked on social network item"),
        PREMIUM_PRO_ITEM_CLICKED_IN_AFTER_CALL("pro item clicked in after call")
    }

    /**
     * Consumed by trackCallerIdEvent, the only enum here whose every use also logs to Firebase,
     * under category "caller id".
     */
    enum class AnalyticsCallerIdEvent(val eventName: String) {
        DURING_CALL__APPEARED("during call appeared"),
        DURING_CALL__EXCEPTION("during call exception"),
        DURING_CALL__DATA_AB_APPEARED("during call data from address book"),
        DURING_CALL__DATA_SMART_CLOUD_APPEARED("during call data from smart cloud"),
        DURING_CALL__DATA_HISTORY_APPEARED("during call data from history"),
        DURING_CALL__BLOCKED_CALL("blocked call"),
        DURING_CALL__PRESS_ON_DURING_CALL("user pressed on During Call screen"),
        DURING_CALL__CONTACT_SERVER_FETCH_TIME("contact server fetch time"),
        DURING_CALL__CONTACT_FETCHED_FROM_TOP_NUMBERS("contact fetched from top numbers"),
        BLOCKED_CALL_NOTIFICATION__UNBLOCK_ACTION_PRESSED("blocked call notification unblock action pressed"),
        PRESSED_ON_SHOW_CALLER_ID_DEMO_BUTTON("pressed on show-callerId demo button"),
        SHOWING_CALLER_ID_THEME_DURING_CALL("showing callerId theme during call"),
        AFTER_CALL_ACTIVITY__APPEARED("after call appeared"),
        AFTER_CALL_ACTIVITY__EXCEPTION("after call exception"),
        AFTER_CALL_ACTIVITY__DIAL_PRESSED("after call dial button pressed"),
        AFTER_CALL_ACTIVITY__CLICKED_TO_SUGGEST_NAME_FOR_UNRECOGNIZED_CONTACT("AfterCallActivity - user clicked to suggest name for unrecognized contact"),
        AFTER_CALL_ACTIVITY__CLICKED_TO_SUGGEST_NAME_FOR_RECOGNIZED_CONTACT("AfterCallActivity - user clicked to suggest name for recognized contact"),
        AFTER_CALL_ACTIVITY__BLOCK_PRESSED("after call block button pressed"),
        AFTER_CALL_ACTIVITY__ADD_TO_AB_PRESSED("after call add to address book button pressed"),
        AFTER_CALL_ACTIVITY__CONTACT_INFO_PRESSED("after call contact info button pressed"),
        AFTER_CALL_ACTIVITY__INVITE_FRIENDS_PRESSED("after call menu invite friends pressed"),
        AFTER_CALL_ACTIVITY__SEARCH_THE_WEB_PRESSED("after call search the web button pressed"),
        AFTER_CALL_ACTIVITY__SEND_SMS_PRESSED("after call send SMS button pressed"),
        AFTER_CALL_ACTIVITY__GO_TO_SETTINGS("after call go to settings button pressed"),
        AFTER_CALL_ACTIVITY__AD_SHOWN("after call ad shown"),
        AFTER_CALL_NOTIFICATION_BLOCK__ACTION_PRESSED("after call notification block action pressed"),
        AFTER_CALL_ACTIVITY__CONTACT_CLICK_FULL_REPORT("clicked on full report"),
        AFTER_CALL_ACTIVITY__REMIND_ME_LATER_BUTTON_PRESSED("after call remind me later button pressed"),
        AFTER_CALL_ACTIVITY__PRESSED_ON_SEND_EDITABLE_SMS_MESSAGE_BUTTON("AfterCallActivity - user clicked on sendEditableSmsMessageButton"),
        AFTER_CALL_ACTIVITY__ERROR_WHILE_SENDING_EDITABLE_SMS_MESSAGE("AfterCallActivity - error while sending editable SMS message"),
        AFTER_CALL_ACTIVITY_SENT_EDITABLE_SMS_MESSAGE("AfterCallActivity - succeeded sending editable SMS message")
    }

    /**
     * Consumed by trackRemindMeEvent, which sends the name with no label or value.
     */
    enum class AnalyticsRemindMeEvent(val eventName: String) {
        REMIND_ME_DIALOG__OPTION_CHOSEN_10_MINUTES("remind me dialog - option chosen : 10 minutes"),
        REMIND_ME_DIALOG__OPTION_CHOSEN_30_MINUTES("remind me dialog - option chosen : 30 minutes"),
        REMIND_ME_DIALOG__OPTION_CHOSEN_1_HOUR("remind me dialog - option chosen : 1 hour"),
        REMIND_ME_DIALOG__OPTION_CHOSEN_2_HOURS("remind me dialog - option chosen : 2 hours"),
        REMIND_ME_DIALOG__OPTION_CHOSEN_MORNING_OR_EVENING_OR_AFTERNOON("remind me dialog - option chosen : morning/evening/afternoon"),
        REMIND_ME_NOTIFICATION__NOTIFICATION_SHOWN("remind me notification - notification shown"),
        REMIND_ME_NOTIFICATION__CHOSEN_CALL_BACK("remind me notification - option chosen: call back"),
        REMIND_ME_NOTIFICATION__CHOSEN_REMIND_LATER("remind me notification - option chosen: remind later")
    }

    /**
     * Consumed by trackViralEvent. A call with no label sends an empty parameter map.
     */
    enum class AnalyticsViralEvent(val eventName: String) {
        VIRAL_LIST_PREMIUM_PRESS_ON_GO_PREMIUM("item in list premium item:press on go-premium"),
        VIRAL_LIST_PREMIUM_PRESS_ON_DISMISS_ITEM("item in list premium item:press on dismiss"),
        VIRAL_LIST_PRESS_ON_DISMISS_ITEM("item in list invite item:press on dismiss"),
        VIRAL_LIST_ITEM_PRESS_ON_INVITE_FRIENDS("item in list invite item:press on invite friends"),
        AFTER_CALL_APP_INVITE_DIALOG_SHOWN("after call app invite dialog:shown"),
        AFTER_CALL_APP_INVITE_DIALOG_PRESSED_ON_INVITE("after call app invite dialog:press on invite"),
        INVITE_FRIENDS_GOOGLE_PLUS_SENT("invite friends:google plus sent")
    }

    /**
     * Consumed by trackBackgroundSyncEvent. The eventName goes to Flurry only.
     */
    enum class BackgroundSyncEvent(val eventName: String) {
        BACKGROUND_SYNC_STARTED_EVENT("Background Sync Started"),
        BACKGROUND_SYNC_FINISHED_EVENT("Background Sync Finished"),
        BACKGROUND_SYNC_CONNECTION_ERROR("Background Sync Failed"),
        BACKGROUND_SYNC_NOTIFICATION_SETTINGS_ACTION_PRESSED("background sync notification settings action pressed")
    }

    /**
     * Consumed by trackCallerIdThemeEvent, which accepts a label but never a value.
     */
    enum class CallerIdThemeEvent(val eventName: String) {
        THEME_VIEWED("theme viewed"),
        THEME_APPLIED("theme applied"),
        REACHED_CALLER_ID_THEME_CHOOSER_SCREEN("reached callerId theme chooser screen"),
        USER_REQUESTED_TO_REJECT_CALL("user requested to reject call"),
        USER_REQUESTED_TO_ANSWER_CALL("user requested to answer call"),
        DETECTED_POSSIBLE_BUG_OF_REPORTING_FAILED_CALL_REJECTION_ON_ANDROID_P("detected possible bug of reporting failed call rejection on Android P"),
        CHOSEN_TO_RESET_CALLER_ID_THEME_FOR_CONTACT("chosen to reset callerId theme for contact"),
    }

    /**
     * Consumed by trackContactDetailsEvent, which accepts a label but never a value.
     */
    enum class ContactDetailsEvent(val eventName: String) {
        SEND_GIFT_CARD_PRESSED("user pressed send giftcard"),
        EDIT_CONTACT_PRESSED("user pressed edit contact"),
        BLOCK_PRESSED("user pressed block number"),
        UNBLOCK_PRESSED("user pressed unblock number"),
        ADD_TO_AB_PRESSED("user pressed add to address book"),
        OPEN_SOCIAL_PROFILE_PRESSED("user pressed open social profile"),
        SERVER_CONTACT_DETAILS_FRAGMENT__CLICKED_TO_SUGGEST_NAME_FOR_RECOGNIZED_CONTACT("ServerContactDetailsFragment - user clicked to suggest name for recognized contact"),
        SERVER_CONTACT_DETAILS_FRAGMENT__CLICKED_TO_SUGGEST_NAME_FOR_UNRECOGNIZED_CONTACT("ServerContactDetailsFragment - user clicked to suggest name for unrecognized contact")
    }

    /**
     * Consumed by trackContactsBackupEvent. The eventName goes to Flurry only.
     */
    enum class ContactsBackupEvent(val eventName: String) {
        CONTACTS_BACKUP_MAIN_ACTIVITY__PRESSED_ON_MY_BACKUPS("ContactsBackupMainActivity - pressed on my-backups"),
        CONTACTS_BACKUP_MAIN_ACTIVITY__PRESSED_ON_AUTO_BACKUP("ContactsBackupMainActivity - pressed on auto-backup"),
        CONTACTS_BACKUP_SETTINGS_FRAGMENT__CHOSEN_TO_TURN_ON_GOOGLE_DRIVE_BACKUP("ContactsBackupSettingsFragment - chosen to turn on Google Drive backup"),
        CONTACTS_BACKUP_SETTINGS_FRAGMENT__SUCCEEDED_LOGIN_TO_GOOGLE_DRIVE_BACKUP("ContactsBackupSettingsFragment - succeeded login to Google Drive backup"),
        CONTACTS_BACKUPS_LIST_ACTIVITY__CHOSEN_BACKUP_CARD_ITEM("ContactsBackupsListActivity - chosen backup card item"),
        CONTACTS_SINGLE_BACKUP_DETAILS_ACTIVITY__CHOSEN_TO_SHARE_CONTACTS_BACKUP("ContactsSingleBackupDetailsActivity - chosen to share contacts backup"),
        CONTACTS_SINGLE_BACKUP_DETAILS_ACTIVITY__CHOSEN_TO_DELETE_CONTACTS_BACKUP("ContactsSingleBackupDetailsActivity - chosen to delete contacts backup"),
        CONTACTS_SINGLE_BACKUP_DETAILS_ACTIVITY__CHOSEN_TO_PREVIEW_CONTACTS_BACKUP("ContactsSingleBackupDetailsActivity - chosen to preview contacts backup"),
        CONTACTS_SINGLE_BACKUP_DETAILS_ACTIVITY__CHOSEN_TO_RESTORE_CONTACTS_BACKUP("ContactsSingleBackupDetailsActivity - chosen to restore contacts backup"),
        CONTACTS_BACKUP_TASK_SERVICE__STARTED_AUTO_BACKUP("ContactsBackupTaskService - started auto-backup"),
        CONTACTS_BACKUP_TASK_SERVICE__SUCCEEDED_AUTO_BACKUP("ContactsBackupTaskService - succeeded auto-backup"),
        CONTACTS_BACKUP_TASK_SERVICE__FAILED_AUTO_BACKUP("ContactsBackupTaskService - failed auto-backup")
    }

    /**
     * Consumed by trackContactsDuplicateMergeEvent, which forwards any label and value to Flurry.
     */
    enum class ContactsDuplicatesMergeEvent(val eventName: String) {
        CONTACTS_DUPLICATES_ACTIVITY__OPENED_FROM_CONTACTS_DUPLICATIONS_NOTIFICATION("ContactsDuplicatesActivity - opened from contacts-duplications-notification"),
        CONTACTS_DUPLICATES_ACTIVITY__CANCELED_DUPLICATES_FINDING("ContactsDuplicatesActivity - canceled duplicates finding (rounded time taken in seconds)"),
        CONTACTS_DUPLICATES_ACTIVITY__FINISHED_FINDING_DUPLICATES("ContactsDuplicatesActivity - finished finding duplicates"),
        CONTACTS_DUPLICATES_ACTIVITY__FINISHED_FINDING_DUPLICATES_TIME_REPORT("ContactsDuplicatesActivity - finished finding duplicates (rounded time taken in seconds)"),
        CONTACTS_DUPLICATES_ACTIVITY__PRESSED_RELOAD("ContactsDuplicatesActivity - pressed reload"),
        CONTACTS_DUPLICATES_ACTIVITY__PRESSED_ON_MERGE("ContactsDuplicatesActivity - pressed on merge"),
        CONTACTS_DUPLICATES_ACTIVITY__PRESSED_ON_DISMISS("ContactsDuplicatesActivity - pressed on dismiss"),
        CONTACTS_FRAGMENT_LAUNCH_CONTACTS_DUPLICATES_ACTIVITY_FROM_COLLAPSING_TOOLBAR("ContactsFragment - launched ContactsDuplicatesActivity from collapsing toolbar"),
        CONTACTS_DUPLICATES_ACTIVITY__PRESSED_ON_MERGE_ALL("ContactsDuplicatesActivity - pressed on merge-all"),
    }

    /**
     * Consumed by trackFreeGiftViaSmsEvent. The eventName goes to Flurry only.
     */
    enum class FreeGiftViaSmsEvent(val eventName: String) {
        GIFT_BUTTON_PRESSED_WITH_MINIMAL_REQUIRED_ITEMS_SELECTED("FreeGiftContactsListChooserFragment - Gift button tapped exact friends"),
        GIFT_BUTTON_PRESSED_WITH_PARTIAL_ITEMS_SELECTED("FreeGiftContactsListChooserFragment - Gift button tapped partial friends"),
        FREE_GIFT_CONTACTS_LIST_CHOOSER_FRAGMENT_SHOWN("FreeGiftContactsListChooserFragment - Get gift screen appeared"),
        USER_GOT_REQUIREMENTS_TO_GET_FREE_GIFT("FreeGiftContactsListChooserFragment - Gift button tapped goal reached"),
        USER_SELECTED_FREE_GIFT("FreeGiftChooserFragment - User selected gift"),
        FREE_GIFT_BANNER_CHOSEN_TO_BE_SHOWN("free-gift-banner - chosen to be shown"),
        FREE_GIFT_BANNER_CLICKED("free-gift-banner - clicked by user")
    }

    /**
     * Consumed by trackFullReportEvent. The eventName goes to Flurry only.
     */
    enum class FullReportEvent(val eventName: String) {
        SERVER_CONTACT_DETAILS_FRAGMENT__PRESSED_ON_VIEW_FULL_REPORT("ServerContactDetailsFragment (fixed) - pressed on view-full-report"),
        AB_CONTACT_DETAILS_FRAGMENT__PRESSED_ON_VIEW_FULL_REPORT("ABContactDetailsFragment - pressed on view-full-report"),
        CONTACT_FULL_REPORT_ACTIVITY__ERROR_LOADING_PAGE("ContactFullReportActivity - error loading page"),
        CONTACT_FULL_REPORT_ACTIVITY__PHONE_NUMBER_FIELD_PRESSED("ContactFullReportActivity - phone number field pressed"),
        CONTACT_FULL_REPORT_ACTIVITY__EMAIL_FIELD_PRESSED("ContactFullReportActivity - email field pressed"),
        CONTACT_FULL_REPORT_ACTIVITY__SHARE_LINK_PRESSED("ContactFullReportActivity - share link pressed"),
        CONTACT_FULL_REPORT_ACTIVITY__SOCIAL_NETWORK_PROFILE_PRESSED("ContactFullReportActivity - social network profile pressed"),
        CONTACT_FULL_REPORT_ACTIVITY__REACHED_ACTIVITY("ContactFullReportActivity - reached activity"),
        SCHEDULED_FULL_REPORT_NOTIFICATION("scheduled full report notification")
    }

    /**
     * Consumed by trackGeneralEvent. The eventName goes to Flurry only.
     */
    enum class GeneralEvent(val eventName: String) {
        WHATS_NEW_NAV_DRAWER_ITEM_CLICKED("whats new nav drawer item clicked"),
        REGISTER_ERROR("register_error"),
        PURCHASE_ERROR("purchase_error"),
        MAIN_ACTIVITY__WHITE_LISTING_BATTERY_OPTIMIZATION("MainActivity - white listing battery optimization")
    }

    /**
     * Consumed by trackInvitationEvent. The eventName goes to Flurry only.
     */
    enum class InvitationEvent(val eventName: String) {
        CAMPAIGN_MEASUREMENTS_BROADCAST_RECEIVER__INTENT_RECEIVED("CampaignMeasurementsBroadcastReceiver - intent received"),
        CAMPAIGN_MEASUREMENTS_BROADCAST_RECEIVER__INTENT_RECEIVED_WITH_SOURCE("CampaignMeasurementsBroadcastReceiver - intent received with source"),
        REDEEM_CODE_CLICKED_IN_PURCHASES_ACTIVITY("PurchasesActivity - clicked on redeem-code"),
        CHOSEN_APP_TO_INVITE_FROM_IN_INVITE_FRIENDS_ACTIVITY("InviteFriendsActivity - chosen an app from list, to invite from"),
        INITIATED_INVITE_FRIENDS_VIA_SMS_IN_INVITE_FRIENDS_ACTIVITY("InviteFriendsActivity - initiated invitation via SMS"),
        CAMPAIGN_MEASUREMENTS_BROADCAST_RECEIVER__PARSING_ERROR("CampaignMeasurementsBroadcastReceiver - error parsing referrer string")
    }

    /**
     * Consumed by trackMissedCallActivityEvent. NETWORK_PRESSED is also used directly by
     * trackMissedCallActivityMissedCallNetworkClickEvent, with the network name as the label.
     */
    enum class AnalyticsMissedCallActivityEvent(val eventName: String) {
        MISSED_CALL_ACTIVITY__ACTIVITY_SHOWN("MissedCallActivity - shown"),
        MISSED_CALL_ACTIVITY__SETTINGS_MENU_ITEM_PRESSED("MissedCallActivity - pressed settings"),
        MISSED_CALL_ACTIVITY__REMIND_ME_LATER_PRESSED("MissedCallActivity - pressed remind me later"),
        MISSED_CALL_ACTIVITY__DIAL_CONTACT_PRESSED("MissedCallActivity - pressed dial contact"),
        MISSED_CALL_ACTIVITY__SHOW_CONTACT_DETAILS_PRESSED("MissedCallActivity - pressed contact details"),
        MISSED_CALL_ACTIVITY__TEXT_MESSAGE_PRESSED("MissedCallActivity - pressed text message"),
        MISSED_CALL_ACTIVITY__NETWORK_PRESSED("MissedCallActivity - pressed network")
    }

    /**
     * Consumed by trackMissedCallAssistantEvent. The eventName goes to Flurry only.
     */
    enum class MissedCallAssistantEvent(val eventName: String) {
        MISSED_CALL_ASSISTANT_TUTORIAL_DIALOG_FRAGMENT_SHOWN("MissedCallAssistantTutorialDialogFragment - shown"),
        MISSED_CALL_ASSISTANT_TUTORIAL_PERMISSION_DENIED_DIALOG_FRAGMENT_SHOWN("MissedCallAssistantTutorialPermissionDeniedDialogFragment - shown"),
        MISSED_CALL_ASSISTANT_ENABLED_DIALOG_FRAGMENT_SHOWN("MissedCallAssistantEnabledDialogFragment - shown"),
        AFTER_CALL_MISSED_CALL_ASSISTANT_ENABLED_DIALOG_FRAGMENT_SHOWN("AfterCallMissedCallAssistantEnabledDialogFragment - shown"),
        AFTER_CALL_ACTIVITY__CLICKED_ASSISTANT_ACTION_ITEM_TO_TURN_IT_ON("AfterCallActivity - clicked assistant action item to turn it on"),
        AFTER_CALL_ACTIVITY__CLICKED_ASSISTANT_SETTINGS_ACTION_ITEM("AfterCallActivity - clicked assistant-settings action item to turn it on"),
        MISSED_CALL_ASSISTANT_TUTORIAL_DIALOG_FRAGMENT__TURNED_ON_ASSISTANT("MissedCallAssistantTutorialDialogFragment - turned on missed-call-assistant"),
        SETTINGS__TURNED_OFF_MISSED_CALL_ASSISTANT("settings - turned off missed-call-assistant"),
        MISSED_CALL_ASSISTANT_ADD_EXCLUDED_CONTACTS_FRAGMENT_SHOWN("MissedCallAssistantAddExcludedContactsFragment - shown"),
        MISSED_CALL_ASSISTANT_ADD_EXCLUDED_CONTACTS_FRAGMENT__ADDED_PHONES_TO_EXCLUSION_LIST("MissedCallAssistantAddExcludedContactsFragment - added phones to exclusion list"),
        MISSED_CALL_ASSISTANT_ADD_EXCLUDED_CONTACTS_FRAGMENT__SELECTED_ALL_PHONES("MissedCallAssistantAddExcludedContactsFragment - pressed on select-all"),
        MISSED_CALL_ASSISTANT_EXCLUSION_LIST_FRAGMENT_SHOWN("MissedCallAssistantExclusionListFragment - shown"),
        MISSED_CALL_ASSISTANT_EXCLUSION_LIST_FRAGMENT__SELECTED_TO_INCLUDE_ALL_EXCLUDED_PHONES("MissedCallAssistantExclusionListFragment - selected to include all excluded phones"),
        MISSED_CALL_ASSISTANT_EXCLUSION_LIST_FRAGMENT__ADDED_REMAINING_PHONES_OF_EXCLUDED_CONTACT("MissedCallAssistantExclusionListFragment - added remaining phones of exlucded contact"),
        SETTINGS__CHOSEN_TARGET_TO_ENABLE_MISSED_CALL_ASSISTANT_FOR("settings - chosen target to enable missed call assistant for"),
        SENT_SMS("Sent SMS"),
        GOT_PUSH_NOTIFICATION_OF_ACCEPTING_TIME_TO_RETURN_CALL("Got push notification : accepted time to return call")
    }

    /**
     * Consumed by trackNoAccessLoginEvent. The eventName goes to Flurry only.
     */
    enum class NoAccessLoginEvent(val eventName: String) {
        FB_LOGIN_SUCCESS("fb_login_success"),
        FB_LOGIN_SUCCESS_1_TO_50("fb_login_success_1_to_50"),
        FB_LOGIN_SUCCESS_51_TO_100("fb_login_success_51_to_100"),
        FB_LOGIN_SUCCESS_101_TO_200("fb_login_success_101_to_200"),
        FB_LOGIN_SUCCESS_201_TO_300("fb_login_success_201_to_300"),
        FB_LOGIN_SUCCESS_300_PLUS("fb_login_success_300_plus"),
        FB_LOGIN_FRIENDS_NOT_FOUND("fb_login_friends_not_found"),
        FB_LOGIN_SUCCESS_SCROLL_ENABLED("FB_LOGIN_SUCCESS_SCROLL_ENABLED"),
        FB_LOGIN_SUCCESS_1_TO_50_SCROLL_ENABLED("fb_login_success_1_to_50_scroll_enabled"),
        FB_LOGIN_SUCCESS_51_TO_100_SCROLL_ENABLED("fb_login_success_51_to_100_scroll_enabled"),
        FB_LOGIN_SUCCESS_101_TO_200_SCROLL_ENABLED("fb_login_success_101_to_200_scroll_enabled"),
        FB_LOGIN_SUCCESS_201_TO_300_SCROLL_ENABLED("fb_login_success_201_to_300_scroll_enabled"),
        FB_LOGIN_SUCCESS_300_PLUS_SCROLL_ENABLED("fb_login_success_300_plus_scroll_enabled"),
        FB_LOGIN_FRIENDS_NOT_FOUND_SCROLL_ENABLED("fb_login_friends_not_found_scroll_enabled"),
        FB_LOGIN_REDIRECT_FALLBACK_HELPED("fb_login_redirect_fallback_helped"),
        LN_LOGIN_SUCCESS("ln_login_success"),
        LN_LOGIN_SUCCESS_1_TO_50("ln_login_success_1_to_50"),
        LN_LOGIN_SUCCESS_51_TO_100("ln_login_success_51_to_100"),
        LN_LOGIN_SUCCESS_101_TO_200("ln_login_success_101_to_200"),
        LN_LOGIN_SUCCESS_201_TO_300("ln_login_success_201_to_300"),
        LN_LOGIN_SUCCESS_300_PLUS("ln_login_success_300_plus"),
        LN_LOGIN_FRIENDS_NOT_FOUND("ln_login_friends_not_found"),
        LN_LOGIN_REDIRECT_FALLBACK_HELPED("ln_login_redirect_fallback_helped"),
        IG_LOGIN_SUCCESS("ig_login_success"),
        IG_LOGIN_SUCCESS_1_TO_50("ig_login_success_1_to_50"),
        IG_LOGIN_SUCCESS_51_TO_100("ig_login_success_51_to_100"),
        IG_LOGIN_SUCCESS_101_TO_200("ig_login_success_101_to_200"),
        IG_LOGIN_SUCCESS_201_TO_300("ig_login_success_201_to_300"),
        IG_LOGIN_SUCCESS_300_PLUS("ig_login_success_300_plus"),
        IG_LOGIN_FRIENDS_NOT_FOUND("ig_login_friends_not_found")
    }

    /**
     * Used by both trackPermissionsEvent overloads. Only the three-parameter one adds the list of
     * granted permissions as a label.
     */
    enum class PermissionEvent(val eventName: String) {
        GRANTED_PERMISSIONS_ON_REGISTRATION("granted permissions on registration"),
        GRANTED_PERMISSIONS_ON_ACCEPT_CONTACTS_UPLOAD_TERMS_ACTIVITY("AcceptContactsUploadTermsActivity - granted permissions"),
        ACCEPT_CONTACTS_UPLOAD_TERMS_ACTIVITY__SHOWN("AcceptContactsUploadTermsActivity - shown"),
        ACCEPT_CONTACTS_UPLOAD_TERMS_ACTIVITY__DECLINED_TERMS("AcceptContactsUploadTermsActivity - declined terms"),
        ACCEPT_CONTACTS_UPLOAD_TERMS_ACTIVITY__ACCEPTED_TERMS("AcceptContactsUploadTermsActivity - accepted terms"),
        ACCEPT_CONTACTS_UPLOAD_TERMS_ACTIVITY__CONTACT_PERMISSION_WARNING_DIALOG__CLICKED_CONTINUE("AcceptContactsUploadTermsActivity - ContactsPermissionWarningDialogFragment - clicked continue"),
        ACCEPT_CONTACTS_UPLOAD_TERMS_ACTIVITY__CONTACT_PERMISSION_WARNING_DIALOG__CANCELLED_DIALOG("AcceptContactsUploadTermsActivity - ContactsPermissionWarningDialogFragment - cancelled dialog")
    }

    /**
     * Consumed by trackPhoneCallRecordingEvent. The eventName goes to Flurry only.
     */
    enum class PhoneCallRecordingEvent(val eventName: String) {
        DURING_CALL__FLOATING_CALL_RECORDER_BUTTON_SHOWN("during call - floating call recorder button shown"),
        DURING_CALL__REQUESTED_TO_START_RECORDING("during call - requested to start recording"),
        DURING_CALL__DRAGGED_BUBBLE_TO_DISMISS("during call - dragged bubble to dismiss"),
        DURING_CALL__DRAGGED_BUBBLE_TO_DISABLE_RECORDING("during call - dragged bubble to disable recording"),
        DURING_CALL__FAILED_TO_PREPARE_TO_RECORD("during call - failed to prepare to record"),
        DURING_CALL__ERROR_WHILE_RECORDING("during call - error while recording"),
        DURING_CALL__FAILED_TO_START_RECORDING("during call - failed to start recording"),
        DURING_CALL__STARTED_AUTO_RECORDING("during call - started auto-recording"),
        DURING_CALL__STOPPED_RECORDING("during call - stopped recording"),
        DURING_CALL__FOUND_ERROR_WHILE_STOPPING_TO_RECORD__FILE_NOT_FOUND("during call - found error while stopping to record - file not found"),
        DURING_CALL__FOUND_ERROR_WHILE_STOPPING_TO_RECORD__FILE_TOO_SMALL("during call - found error while stopping to record - file too small"),
        DURING_CALL__FOUND_ERROR_WHILE_STOPPING_TO_RECORD__FAILED_TO_RENAME("during call - found error while stopping to record - failed to rename"),
        DURING_CALL__FOUND_ERROR_WHILE_SAVING_METADATA("during call - found error while saving metadata"),
        PHONE_CALL_RECORDING_LIST_ACTIVITY__SHOWN("PhoneCallRecordingListActivity - shown"),
        PHONE_CALL_RECORDING_LIST_ACTIVITY__PRESSED_ON_SETTINGS_BUTTON("PhoneCallRecordingListActivity - pressed on settings button"),
        PHONE_CALL_RECORDING_LIST_ACTIVITY__SINGLE_SELECTION__PRESSED_TO_DELETE("PhoneCallRecordingListActivity - single selection - pressed to delete"),
        PHONE_CALL_RECORDING_LIST_ACTIVITY__SINGLE_SELECTION__PRESSED_TO_SHARE("PhoneCallRecordingListActivity - single selection - pressed to share"),
        PHONE_CALL_RECORDING_LIST_ACTIVITY__SINGLE_SELECTION__PRESSED_TO_CONTACT_INFO("PhoneCallRecordingListActivity - single selection - pressed to show contact info"),
        PHONE_CALL_RECORDING_LIST_ACTIVITY__SINGLE_SELECTION__SELECTED_ITEM_TO_START_PLAYING("PhoneCallRecordingListActivity - single selection - selected item to start playing"),
        PHONE_CALL_RECORDING_LIST_ACTIVITY__SINGLE_SELECTION__PRESSED_TO_PAUSE_PLAYBACK("PhoneCallRecordingListActivity - single selection - pressed to pause playback"),
        PHONE_CALL_RECORDING_LIST_ACTIVITY__SINGLE_SELECTION__ERROR_WHILE_PLAYING("PhoneCallRecordingListActivity - single selection - error while playing"),
        PHONE_CALL_RECORDING_LIST_ACTIVITY__MULTI_SELECTION__PRESSED_TO_DELETE("PhoneCallRecordingListActivity - multi selection - pressed to delete"),
        PHONE_CALL_RECORDING_LIST_ACTIVITY__MULTI_SELECTION__PRESSED_TO_SHARE("PhoneCallRecordingListActivity - multi selection - pressed to share"),
        PHONE_CALL_RECORDING_LIST_ACTIVITY__MULTI_SELECTION__PRESSED_TO_SELECT_ALL("PhoneCallRecordingListActivity - multi selection - pressed to select all"),
        PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__ENABLED_CALL_RECORDING("PhoneCallRecordingSettingsFragment - enabled call recording"),
        PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__DISABLED_CALL_RECORDING("PhoneCallRecordingSettingsFragment - disabled call recording"),
        PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__ENABLED_AUTOMATIC_CALL_RECORDING("PhoneCallRecordingSettingsFragment - enabled automatic call recording"),
        PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__DISABLED_AUTOMATIC_CALL_RECORDING("PhoneCallRecordingSettingsFragment - disabled automatic call recording"),
        PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__ENABLED_AUTOMATIC_CALL_RECORDING_FOR_ADDRESS_BOOK_CONTACTS("PhoneCallRecordingSettingsFragment - enabled automatic call recording for address book contacts"),
        PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__DISABLED_AUTOMATIC_CALL_RECORDING_FOR_ADDRESS_BOOK_CONTACTS("PhoneCallRecordingSettingsFragment - disabled automatic call recording for address book contacts"),
        PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__CHOSEN_AUDIO_SOURCE("PhoneCallRecordingSettingsFragment - chosen audio source"),
        PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__CHOSEN_MAX_RECORDINGS("PhoneCallRecordingSettingsFragment - chosen max recordings"),
        PHONE_CALL_RECORD_NOTIFICATION_BROADCAST_RECEIVER__CHOSEN_TO_DELETE_RECORDING("PhoneCallRecordNotificationBroadcastReceiver - chosen to delete call record")
    }

    /**
     * Has no event name of its own. It only selects the trigger string in
     * trackAdConsentDialogResult.
     */
    enum class PreAdConsentDialog {
        /**
         * The two start-up constants share the upgrade and onboarding logic. The other two map
         * directly to "after_call_when_closing" and "settings".
         */
        MainActivityWhenStarted, AfterCallWhenStarted, AfterCallWhenUserTriesToLeave, Settings
    }

    /**
     * Consumed by trackPremiumEvent, whose label always begins with the pre-purchase screen's
     * name.
     */
    enum class PremiumEvent(val eventName: String) {
        PURCHASE_START("purchase start"),
        PURCHASE_SUCCESS("purchase success"),
        SHOWN_IN_APP_BILLING_ACTIVITY("premium dialog shown")
    }

    /**
     * Consumed by trackBrataLorEvent. The eventName goes to Flurry only.
     */
    enum class BrataLorEvent(val eventName: String) {
        SHOWN_PREMIUM_SYNC_LOGIN_ACTIVITY("BrataLorLoginActivity - shown"),
        GOT_PREMIUM_SYNC_CONTACTS_METADATA("BrataLorLoginActivity - got premium sync contacts metadata"),
        GOT_NO_RESULTS_FOR_PREMIUM_SYNC_CONTACTS_METADATA("BrataLorLoginActivity - got no premium sync contacts metadata"),
        ERROR_WHEN_GETTING_PREMIUM_SYNC_CONTACTS_METADATA("BrataLorLoginActivity - error when getting sync contacts metadata"),
        TIMEOUT_WHEN_GETTING_PREMIUM_SYNC_CONTACTS_METADATA("BrataLorLoginActivity - timeout when getting sync contacts metadata"),
        SHOWN_PREMIUM_SYNC_LOGIN_FRAGMENT("BrataLorLoginFragment - shown"),
        GOT_PREMIUM_SYNC_CONTACTS_DATA("BrataLorLoginActivity - got premium sync contacts data"),
        GOT_NO_RESULTS_FOR_PREMIUM_SYNC_CONTACTS_DATA("BrataLorLoginActivity - got no premium sync contacts data"),
        ERROR_WHEN_GETTING_PREMIUM_SYNC_CONTACTS_DATA("BrataLorLoginActivity - error when getting sync contacts data"),
        TIMEOUT_WHEN_GETTING_PREMIUM_SYNC_CONTACTS_DATA("BrataLorLoginActivity - timeout when getting sync contacts data")
    }

    /**
     * Consumed by trackPromoEvent, which logs each constant to both backends.
     */
    enum class PromoEvent(val eventName: String) {
        INVITATION_PREMIUM_FREE_TRIAL_ENDING_SOON_NOTIFICATION_APPEARED("appeared notification of invitation-premium-free-trial-ending-soon"),
        NOT_REGISTERED_NOTIFICATION_PRESSED("not_registered_notification_pressed"),
        GOOGLE_SIGN_IN_PROMOTION_ACTIVITY__SHOWN("GoogleSignInPromotionActivity - shown"),
        GOOGLE_SIGN_IN_PROMOTION_ACTIVITY__CHOSEN_TO_LOGIN("GoogleSignInPromotionActivity - chosen to login"),
        GOOGLE_SIGN_IN_PROMOTION_ACTIVITY__SUCCEEDED_TO_LOGIN("GoogleSignInPromotionActivity - succeeded to login"),
        CLICKED_ON_DRAWER_APP_PROMOTION_ITEM("Taps_calendar_promo_side_menu"),
        TWITTER_SHOWED_PROMOTION_AFTER_LOGIN("twitter show promo after login"),
        TWITTER_LOGIN_PROMOTION_PRESSED_OK("twitter promo pressed ok"),
        TWITTER_LOGIN_PROMOTION_PRESSED_CANCEL("twitter promo pressed cancel"),
        CLICKED_ON_CONTACTS_FRAGMENT_APP_PROMOTION_LIST_ITEM("Taps_calendar_promo_contacts"),
        CLICKED_ON_HISTORY_FRAGMENT_APP_PROMOTION_LIST_ITEM("Taps_calendar_promo_call_log"),
        MAIN_ACTIVITY_APP_PROMOTION_AD_DIALOG_FRAGMENT_SHOWN("Shows_calendar_promo_main_dialog"),
        CLICKED_ON_MAIN_ACTIVITY_APP_PROMOTION_DIALOG_DOWNLOAD_BUTTON("Taps_calendar_promo_main_dialog")
    }

    /**
     * Consumed by trackPurchaseTrackingEvent, which sends the extra data as the label.
     */
    enum class PurchaseTrackingErrorEvent(val eventName: String) {
        PURCHASE_NOT_VALIDATED_ON_SERVER("purchase not validated on server"),
        PURCHASE_NOT_FETCHED_FROM_GOOGLE("purchase not fetched from Google"),
        UNABLE_TO_FETCH_PRODUCTS_FROM_GOOGLE_PLAY_IN_LOADER("unable to fetch products from google play in loader")
    }

    /**
     * Consumed by trackScraperEvent. The eventName goes to Flurry only.
     */
    enum class ScraperEvent(val eventName: String) {
        FB_NAME_NULL("name is null"),
        FB_NAME_IS_EMPTY_AFTER_REGEX("fb name is empty after regex"),
        FB_FIND_USER_REGEX_3_SUCCESS("fb_find_user_regex_3_success"),
        FB_FIND_USER_REGEX_3_SUCCESS_WITH_NAME_AND_ID("fb find user regex 3 success with name and id"),
        FB_FIND_USER_REGEX_1_SUCCESS("fb find user regex 1 success"),
        FB_FIND_USER_REGEX_1_SUCCESS_WITH_NAME_AND_ID("fb find user regex 1 success with name and id"),
        FB_FIND_USER_REGEX_2_SUCCESS("fb find user regex 2 success"),
        FB_USER_PRELOADED_BUT_NO_USER_ID("fb_user_preloaded_but_no_user_id"),
        FB_FOUND_PROFILE_MANUAL_MATCH("fb_found_profile_manual_match"),
        LN_FOUND_PROFILE_MANUAL_MATCH("ln_found_profile_manual_match"),
        TW_FOUND_PROFILE_MANUAL_MATCH("tw_found_profile_manual_match")
    }

    /**
     * Consumed by trackScreenEvent, which always sends a value.
     */
    enum class ScreenEvent(val eventName: String) {
        MAIN_ACTIVITY__SWITCH_TAB("MainActivity - switched to tab")
    }

    /**
     * Consumed by trackSettingsChangedEvent, which sends the mode string as the label.
     */
    enum class SettingsChangedEvent(val eventName: String) {
        SilentWhenSpam("silent ringtone during spam")
    }

    /**
     * The entry names are in mixed case, unlike the other enums, and this annotation stops the IDE
     * from flagging them. Each constant is logged to both backends by trackSocialNetworksEvent.
     */
    @Suppress("EnumEntryName")
    enum class SocialNetworks(val eventName:String) {
        LoginToTwitter(" login to twitter"),
        StartedLoginToGoogleOnRegistration("Google - started login on registration"),
        LoginToGoogleOnRegistration("Google - successful login on registration")
    }

    /**
     * Consumed by trackSyncContactsTabEvent, which accepts a label but never a value.
     */
    enum class SyncContactsTabEvent(val eventName: String) {
        CHOSEN_TO_SYNC("chosen to sync"),
        CHOSEN_NETWORK_TO_LOGIN("chosen network to login"),
        CHOSEN_NETWORK_TO_LOGOUT("chosen network to logout")
    }

    /**
     * Consumed by trackSyncEvent. One-argument calls reach Flurry only, while calls with a label
     * or value also reach Firebase. The three stage constants are used by the trackSyncStage
     * methods.
     */
    enum class SyncEvent(val eventName: String) {
        SYNC_STARTED_EVENT("Sync Started"),
        REACHED_MANUAL_MATCHING_FRAGMENT("reached ManualMatchingFragment"),
        REACHED_RESOLVE_CONFLICTS_FRAGMENT("reached ResolveConflictsFragment"),
        SYNC_STAGE_STARTED_EVENT("Sync stage started"),
        SYNC_STAGE_ENDED_EVENT("Sync stage ended"),
        SYNC_FINISHED_EVENT("Sync Finished"),
        SYNC_STOPPED_EVENT("Sync Stopped"),
        SYNC_ERROR("syn error"),
        SYNC_WHEN_IN_CONTACTS("syn when in contacts"),
        SYNC_WHEN_IN_FAVORITES("syn when in favorites"),
        SKIP_SYNC("skip sync"),
        SPECIAL_MANUAL_MATCH_PRESSED("special manual match pressed"),
        SPECIAL_MANUAL_MATCH_DONE("special_manual_match_done"),
        NO_SDK_LOGIN_STARTED("no_sdk_login_started"),
        NO_SDK_LN_LOGIN_STARTED("no_sdk_ln_login_started"),
        NO_SDK_TW_LOGIN_STARTED("no_sdk_tw_login_started"),
        NO_SDK_TIKTOK_LOGIN_STARTED("no_sdk_tiktok_login_started"),
        NO_SDK_IG_LOGIN_STARTED("no_sdk_ig_login_started"),
        NO_SDK_MATCHES_FOUND("no_sdk_matches_found"),
        OPENED_NETWORK_CHOOSER_FOR_SYNCING("opened network chooser for syncing"),
        PRESSED_ON_NEXT_IN_NETWORK_CHOOSER("pressed on next in network chooser"),
        PRESSED_ON_NEXT_IN_MANUAL_MATCHING_FRAGMENT("pressed on next in ManualMatchingFragment"),
        AUTOMATIC_MATCH_FINISHED_DURING_MANUAL_SYNC("automatic match finished during manual sync (time in seconds)"),
        MATCHES_FOUND_FIRST_SYNC("matches found first sync"),
        BEFORE_MAIL_INVITATION_FIRST_SYNC("before mail invitation first sync"),
        AFTER_MATCHES_SCREEN_FIRST_SYNC("after_matches_screen_first_sync"),
        AFTER_OPEN_FRIENDS_INVITE_FIRST_SYNC("after_open_friends_invite_first_sync"),
        AFTER_WRONG_MATCHES_FIRST_SYNC("after_wrong_matches_first_sync"),
        NO_MATCHES_FIRST_SYNC("no matches first sync"),
        CONFLICTS_FIRST_SYNC("conflicts first sync"),
        SYNC_STAGE_FAILED_EVENT("sync stage failed event"),
        MANUAL_MATCH_SCREEN_SET_RESULT("manual match screen set result"),
        MANUAL_MATCH_DECIDE_HOW_TO_HANDLE_MATCHES("manual match decide how to handle matches"),
        RESOLVE_CONFLICTS_SET_RESULT_LISTENER("resolve conflicts set result listener"),
        MANUAL_MATCH_SCREEN_CONFLICTS_EMPTY("manual match screen conflicts empty"),
        MANUAL_MATCH_SCREEN_AFTER_RETRIEVE_CONTACT_MATCHES("manual match screen after retrieve contact matches"),
        MANUAL_MATCH_SCREEN_UI_MATCHES_HANDLER_HANDLE_EVENT_START("NewMatchesFoundEventHandler-handleEvent-start"),
        MANUAL_MATCH_SCREEN_UI_MATCHES_HANDLER_HANDLE_EVENT_GET_COPY("NewMatchesFoundEventHandler-handleEvent-get copy"),
        SYNC_FRAGMENT_GOT_EVENT("sync fragment got event"),
        SYNC_FRAGMENT_HANDLE_EVENT("sync fragment handle event"),
        SYNC_FRAGMENT_HANDLE_EVENT_TITLE_CHANGE("sync fragment handle event - title changed"),
        SYNC_FRAGMENT_HANDLE_EVENT_ACTIVITY_ALIVE("sync fragment handle event activity alive"),
        GOOGLE_NEW_SYNC_FOUND_FRIENDS_FIRST_LOGIN_0("google new sync found friends first time 0"),
        GOOGLE_NEW_SYNC_FOUND_FRIENDS_FIRST_LOGIN_1_100("google new sync found friends first time 1-100"),
        GOOGLE_NEW_SYNC_FOUND_FRIENDS_FIRST_LOGIN_101_200("google new sync found friends first time 101-200"),
        GOOGLE_NEW_SYNC_FOUND_FRIENDS_FIRST_LOGIN_201_MORE("google new sync found friends first time 201+"),
        GOOGLE_NEW_SYNC_FOUND_FRIENDS_NEXT_LOGIN_0("google new sync found friends next time 0"),
        GOOGLE_NEW_SYNC_FOUND_FRIENDS_NEXT_LOGIN_1_100("google new sync found friends next time 1-100"),
        GOOGLE_NEW_SYNC_FOUND_FRIENDS_NEXT_LOGIN_101_200("google new sync found friends next time 101-200"),
        GOOGLE_NEW_SYNC_FOUND_FRIENDS_NEXT_LOGIN_201_MORE("google new sync found friends next time 201+"),
        GOOGLE_NEW_SYNC_FOUND_MATCHES("google new sync found matches"),
        HAS_LISTENERS_TO_NEW_MATCHES_EVENT("has listeners to new matches event")
    }
}
