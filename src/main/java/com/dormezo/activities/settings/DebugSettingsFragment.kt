/*
 * Builds a debug-only settings screen from R.xml.debug_preferences and wires each preference to an
 * action that resets stored state, injects fake data, shows test notifications or overrides ad and
 * feature settings. onCreatePreferences looks up every preference by its key resource and attaches
 * either an inline lambda or one of the nested listener classes. Stateless listeners are
 * singletons kept in INSTANCE, while listeners that need a context hold the Activity captured once
 * during setup. Slow work (database, network, Drive, backups) moves to raw threads, AsyncTask or
 * AsyncTaskEx, and results come back to the main thread through onPostExecute or the main-looper
 * handler so toasts can be shown.
 */
package com.dormezo.activities.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.dormezo.activities.caller_id_demo.CallerIdDemoActivity
import com.dormezo.activities.social_network_login_or_logout.SocialNetworkLoginOrLogoutActivity
import com.dormezo.activities.updated_contacts.UpdatedContactsActivity
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.CallerIdEntity
import com.dormezo.caller_id.db.entities.ContactIdEntity
import com.dormezo.caller_id.events.ContactSavedAfterCallEvent
import com.dormezo.caller_id.events.PremiumEvent
import com.dormezo.contacts_backup.ContactsBackupManager
import com.dormezo.contacts_backup.ContactsBackupManager.CreateBackupResponse
import com.dormezo.contacts_backup.GoogleDriveProvider
import com.dormezo.activities.google_drive_connect.GoogleDriveConnectActivity
import com.dormezo.db.DBProvider
import com.dormezo.db.remind_me_later.RemindMeLaterDTO
import com.dormezo.gcm.messages.handlers.general.ReferralGCMHandler
import com.dormezo.gcm.messages.handlers.promo.ProductHuntFCMHandler
import com.dormezo.general.enums.NotificationType
import com.dormezo.general.enums.PromoNotificationTaskType
import com.dormezo.general.enums.social_networks.SocialNetworkType
import app.contacts.util.CookieCleaner
import app.contacts.util.NotificationChannels
import com.dormezo.helpers.PhoneNumberHelper
import com.dormezo.in_app_billing.InAppBillingManager
import com.dormezo.job_task.ConfigUpdateWorker
import com.dormezo.job_task.ContactsMergeTaskService
import com.dormezo.job_task.GetOfflineCallerIdsJobTask
import com.dormezo.promotion_notifications.PromoNotificationsManager
import com.dormezo.promotion_notifications.PromoService
import com.dormezo.promotion_notifications.invitation_premium_trial_ended.InvitationPremiumTrialEndedPromoNotification
import com.dormezo.remind_me_later.RemindMeAlarmReceiver
import com.dormezo.sn_managers.no_access_fb.FacebookRestrictions
import com.dormezo.sn_managers.tw.TWManager
import com.dormezo.sync.sync_engine.SyncNotificationBuilder
import com.dormezo.sync.sync_engine.SyncNotificationHelper
import com.dormezo.sync.sync_engine.SyncWorker
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmeapp.App
import app.prefs.AppPreferences
import app.prefs.AppSettings
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.log.ErrorLogger
import com.dormezo.utils.DebugUtil
import com.dormezo.utils.FakeData
import com.dormezo.ab_testing.dormezo_server.ExperimentsManager
import app.contacts.ContactCache
import app.sync.manager.SocialNetworkManagers
import domain.core.sync.notification.SyncNotificationIntent
import me.sync.callerid.R
import java.util.ArrayList
import java.util.concurrent.ThreadLocalRandom
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Debug settings fragment; the lint suppression covers the many getActivity()!! and getContext()!!
 * calls, which throw if the fragment is not attached when a listener fires.
 */
@SuppressLint("UseRequireInsteadOfGet")
class DebugSettingsFragment : BasePreferenceFragment() {
    /**
     * Bound to the main looper so worker threads started by click handlers can post their toasts
     * back to the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        // Runs the premium reset off the main thread on AsyncTask's default executor; onFinished
        // is invoked on that background thread, not on the UI thread.
        fun execute(onFinished: Runnable? = null){
            AsyncTask.execute(ResetPremiumRunnable(onFinished))
        }

        // Each step in run executes in order on one background thread, so a failure in an earlier
        // step (for example clearing tables) stops the later ones and onFinished is then never
        // called.
        private class ResetPremiumRunnable(private val onFinished: Runnable?) : Runnable{
            override fun run() {
                // Wipes every table of the app database, not only purchase data, so caller IDs and
                // all other stored rows are lost as well.
                DBProvider.instance.database.clearAllTables()
                AppPreferences.premiumCount = 0
                AppPreferences.isPremiumEnabled = false
                InAppBillingManager.removeAllPurchases()
                // The event is dispatched only after the preference flags and purchases are
                // cleared, so any handler that reads them sees the reset values.
                PremiumEvent(false, false).dispatch()
                onFinished?.run()
            }
        }
    }

    /**
     * Installs a change listener whose Boolean return decides whether the typed value is stored;
     * false rejects the edit and keeps the old value.
     */
    private fun bindIntegerValidator(editTextPreference: EditTextPreference, canBeNegativeOrZero: Boolean){
        SettingsUtils.setupEditTextPreference(editTextPreference)
        editTextPreference.setOnPreferenceChangeListener { _, newValue ->
            val validNewValue = (newValue as String).toIntOrNull()?.run {
                if (canBeNegativeOrZero) this >= 0 else this > 0
            } ?: false

            if(!validNewValue){
                // The toast only explains the rejection; the value is still rejected by the false
                // returned below.
                Toast.makeText(activity, "invalid number (need ${if(canBeNegativeOrZero)">=0" else ">0"})", Toast.LENGTH_SHORT).show()
            }

            validNewValue
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The root key is ignored, so the whole XML hierarchy is always inflated; every
        // findPreferenceByKeyRes below depends on keys defined in that XML.
        setPreferencesFromResource(R.xml.debug_preferences, null)

        val resetSocialStatePref = findPreferenceByKeyRes(R.string.pref_debug__reset_last_sync)
        val resetRatingPref = findPreferenceByKeyRes(R.string.pref_debug__reset_rating)
        // Captured once and shared by the listeners built below; it is null if the fragment has no
        // activity at this point, and any later activity!! in those listeners then throws.
        val activity: Activity? = getActivity()

        // This listener only reports how long until the next background sync; it schedules nothing
        // itself.
        findPreferenceByKeyRes(R.string.pref_debug__schedule_background_sync_soon).onPreferenceClickListener = BackgroundSyncClickListener(activity)
        resetSocialStatePref.onPreferenceClickListener = ResetSocialStateClickListener.INSTANCE
        resetRatingPref.onPreferenceClickListener = ResetRatingClickListener.INSTANCE

        // Builds a sync-finished notification with one fake match so its layout and actions can be
        // checked without running a real sync.
        findPreferenceByKeyRes(R.string.pref_debug__show_new_matches_notification).setOnPreferenceClickListener {
            // Returning true marks the click as handled even when nothing is shown.
            if(!AppPreferences.isSynced){
                Toast.makeText(activity, "not synced yet, so you cannot show this notification yet", Toast.LENGTH_SHORT).show()
                return@setOnPreferenceClickListener true
            }

            try {
                // Reuses the real sync-finished id, so this test notification replaces any real
                // sync notification currently shown and the next real one replaces it.
                val notificationId = NotificationType.SYNC_FINISHED.id

                val newContacts = ArrayList<SyncContactHolder>()
                val newMatches = ArrayList<SyncContactHolder>()
                // One fabricated device contact with only a display name set; newContacts stays
                // empty, so the text describes matches only.
                newMatches.add(SyncContactHolder(SyncDeviceContact().apply {
                    displayName = "QWERTY"
                }))

                // SyncNotificationBuilder turns the two lists and the current social network
                // managers into the title and text used below.
                val pair = SyncNotificationBuilder.build(newMatches, newContacts, SocialNetworkManagers.getManagers().values, activity)

                //build notification
                val builder = NotificationChannels.createBuilderForRes(activity!!, R.string.channel_id__contacts_sync)
                        .setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
                        .setContentTitle(pair.title)
                        .setContentText(pair.text)
                        .setTicker(pair.text)

                //add style
                val bigText = NotificationCompat.BigTextStyle()
                // The big-text style repeats title and text so the full message stays readable
                // when the notification is expanded.
                bigText.setBigContentTitle(pair.title)
                bigText.bigText(pair.text)
                builder.setStyle(bigText)

                // sound and lights
                builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)

                //add action to settings screen
                val settingsIntent = Intent(activity, SettingsActivity::class.java)
                // The extra and the ContactsSync category let SettingsActivity open straight at
                // the contacts sync section when launched from the action button.
                settingsIntent.putExtra("extra_is_settings_from_notification", true)
                SettingsActivity.addCategory(settingsIntent, SettingsActivity.MainCategory.ContactsSync.category)
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code
                // and intent, so the action always carries the extras set just above.
                val pendingIntent = PendingIntent.getActivity(activity, 1001, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                builder.addAction(R.drawable.ic_settings, getString(R.string.settings), pendingIntent)

                // The same lists given to the builder go into the content intent, so tapping the
                // notification body opens a screen showing this same fake data.
                val intent = SyncNotificationIntent()
                intent.setContacts(newContacts)
                intent.setHolders(newMatches)

                //build
                builder.setAutoCancel(true)
                        .setContentIntent(SyncNotificationHelper.getContentIntent(intent, activity, notificationId))

                // Any exception while building or posting is logged and swallowed, and the click
                // still reports as handled.
                NotificationChannels.notificationManager(activity).notify(notificationId, builder.build())
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }

            true
        }

        // Both listeners are stateless singletons shared across fragment instances.
        findPreferenceByKeyRes(R.string.pref_clear_caller_id_cache).onPreferenceClickListener = ClearCallerIdCacheClickListener.INSTANCE
        findPreferenceByKeyRes(R.string.pref_pull_top_numbers).onPreferenceClickListener = PullTopNumbersClickListener.INSTANCE

        val pref = findPreferenceByKeyRes(R.string.pref_debug_emulate_phone_call) as EditTextPreference
        SettingsUtils.setupEditTextPreference(pref)
        // Seeds the field from AppPreferences only when empty, so a number typed earlier is kept.
        if(pref.text.isNullOrEmpty()){
            // AppPreferences.emulatedPhoneNumber is read only here; editing the field does not
            // write back to it.
            pref.text = AppPreferences.emulatedPhoneNumber
        }

        // Every accepted edit immediately runs the after-call flow for the entered number.
        pref.onPreferenceChangeListener = TestAfterCallListener(activity)

        // Returning false leaves the preference free to run its default click handling after the
        // activity is started.
        findPreferenceByKeyRes(R.string.pref_debug_show_callerid_demo).setOnPreferenceClickListener {
            startActivity(CallerIdDemoActivity.createIntent(getActivity()!!))
            false
        }

        // Inserts a fixed set of fake caller IDs with random timestamps and directions so
        // unrecognized-call screens have data to show.
        findPreferenceByKeyRes(R.string.pref_debug_add_unrecognized_phone_calls).setOnPreferenceClickListener {
            val rng = ThreadLocalRandom.current()
            val fakePhoneNumbers = arrayOf(
                    "17185550101",
                    "14155550102",
                    "258840000001",
                    "351910000002",
                    "35220000003",
                    "35699000004",
                    "359890000005",
                    "390800000006",
                    "393280000007",
                    "393420000008",
                    "40720000009",
                    "40770000010",
                    "48500000011",
                    "61400000012",
                    "886960000013",
                    "902120000014",
                    "902120000015",
                    "902120000016",
                    "905320000017",
                    "905320000018",
                    "905330000019",
                    "905460000020",
                    "905460000021",
                    "919900000022",
                    "923210000023",
                    "995570000024")

            // The newest fake call is anchored one minute in the past, and each later one is
            // placed relative to the call before it.
            val lastDate = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1L)

            // Zeroing the fetch timestamp makes the stored last fetch the epoch, so the inserted
            // numbers are not treated as recently fetched.
            AppPreferences.unrecognizedCallerIdsFetchTimestamp = 0L

            // Database inserts run on a plain worker thread; the toast comes back through the
            // handler because the worker has no looper.
            thread {
                // Holds the previous inserted entry so timestamps form a chain backwards from
                // lastDate.
                var prevCallInfo : ContactIdEntity? = null
                val callerIdDBManager = CallerIdDBManager
                // Numbers are inserted in array order; the duplicated entries in the array are
                // passed to addCallerId twice each.
                for (fakeCallerId in fakePhoneNumbers) {
                    val callerId = CallerIdEntity()
                    // Stored numbers go through PhoneNumberHelper.normalize so they are compared
                    // in the same form as real calls.
                    callerId.phoneNumber = PhoneNumberHelper.normalize(fakeCallerId)
                    // Each entry is marked as needing a fetch retry, so it counts as not yet
                    // resolved.
                    callerId.isFetchRetryRequired = true

                    // each fake call is placed up to 47 hours before the previous one
                    val prevCallTime = prevCallInfo?.timestamp ?: lastDate
                    // The offset is the random value minus one hour, so it can go negative: a
                    // random 30 minutes gives -30 minutes and puts the call 30 minutes after the
                    // previous one, while a random 10 hours puts it 9 hours before.
                    callerId.timestamp = prevCallTime - (FakeData.nextLong(rng, 0, TimeUnit.HOURS.toMillis(48)) - TimeUnit.HOURS.toMillis(1))

                    // Incoming or outgoing is chosen at random for each entry.
                    callerId.isIncoming = rng.nextBoolean()
                    callerIdDBManager.addCallerId(callerId)

                    prevCallInfo = callerId
                }

                // Dispatched once after all inserts so listeners refresh a single time instead of
                // once per number.
                ContactSavedAfterCallEvent().dispatch()

                // The toast uses the activity captured at setup, which may already be gone if the
                // user left the screen.
                handler.post { Toast.makeText(activity, "Added", Toast.LENGTH_SHORT).show() }
            }

            false
        }

        // Each ad switch below starts from the current AppSettings value, and each edit field
        // shows the current value as its summary, because these values live in AppSettings rather
        // than in the preference store.
        val isSearchActivityResultFoundAdEnabledPref = findPreferenceByKeyRes(R.string.pref_debug__is_search_activity_result_found_ad_enabled) as SwitchPreference
        // Set before the listener is attached, so this initial assignment does not trigger a write
        // back.
        isSearchActivityResultFoundAdEnabledPref.isChecked = AppSettings.isSearchResultAdEnabled
        isSearchActivityResultFoundAdEnabledPref.onPreferenceChangeListener = BooleanSettingListener.INSTANCE

        val searchActivityAdIntervalPref = findPreferenceByKeyRes(R.string.pref_debug__search_activity_result_found_ad_interval) as EditTextPreference
        searchActivityAdIntervalPref.summary = AppSettings.searchResultAdInterval.toString()
        // The listener holds the EditTextPreference so it can refresh the summary after a valid
        // edit.
        searchActivityAdIntervalPref.onPreferenceChangeListener = AdIntervalChangeListener(searchActivityAdIntervalPref)

        val searchActivityAdPlatformPref = findPreferenceByKeyRes(R.string.pref_debug__search_activity_result_found_ad_platform) as EditTextPreference
        searchActivityAdPlatformPref.summary = AppSettings.searchResultAdPlatform.toString()
        searchActivityAdPlatformPref.onPreferenceChangeListener = AdPlatformChangeListener(searchActivityAdPlatformPref)

        val mainActivityIsAdEnabledPref = findPreferenceByKeyRes(R.string.pref_debug__is_main_activity_shown_ad_enabled) as SwitchPreference
        mainActivityIsAdEnabledPref.isChecked = AppSettings.isMainActivityAdEnabled
        mainActivityIsAdEnabledPref.onPreferenceChangeListener = MainActivityAdEnabledListener.INSTANCE

        val mainActivityIsAdIntervalPref = findPreferenceByKeyRes(R.string.pref_debug__main_activity_shown_ad_interval) as EditTextPreference
        // Shown through toInt(), so the summary has no fractional or long formatting.
        mainActivityIsAdIntervalPref.summary = AppSettings.mainAdInterval.toInt().toString()
        mainActivityIsAdIntervalPref.onPreferenceChangeListener = MainAdIntervalChangeListener(mainActivityIsAdIntervalPref)

        val mainActivityIsAdPlatformPref = findPreferenceByKeyRes(R.string.pref_debug__main_activity_ad_platform) as EditTextPreference
        mainActivityIsAdPlatformPref.summary = AppSettings.mainAdPlatform.toString()
        mainActivityIsAdPlatformPref.onPreferenceChangeListener = MainAdPlatformChangeListener(mainActivityIsAdPlatformPref)

        val mainActivityIsAdDelayPref = findPreferenceByKeyRes(R.string.pref_debug__main_activity_delay_showing_ads) as EditTextPreference
        mainActivityIsAdDelayPref.summary = AppSettings.mainAdDelay.toString()
        mainActivityIsAdDelayPref.onPreferenceChangeListener = MainAdDelayChangeListener(mainActivityIsAdDelayPref)

        (findPreferenceByKeyRes(R.string.pref_debug_schedule_missed_call_reminder) as EditTextPreference).onPreferenceChangeListener = ScheduleBraveTiaListener(activity)

        // Each accepted value schedules a promo notification whose trial end lies that many
        // seconds from now.
        findPreferenceByKeyRes(R.string.pref_debug__show_invitation_premium_trial_ended_promo_notification).onPreferenceChangeListener = TrialEndedPromoListener.INSTANCE

        findPreferenceByKeyRes(R.string.pref_debug__post_tweet).onPreferenceClickListener = PostTweetClickListener.Instance

        findPreferenceByKeyRes(R.string.pref_debug__call_relogin).setOnPreferenceClickListener {
            val builder = AlertDialog.Builder(activity!!)
            builder.setTitle("choose social network to relogin to")

            // The same filtered list supplies both the dialog labels and the lookup by index, so
            // which always maps to the network whose name was tapped.
            val snTypesToTest = SocialNetworkType.values()
                .filter { it != SocialNetworkType.MECARD && it.isSyncAvailable }
            // Each row opens the login activity for the chosen network; networks excluded by the
            // filter never appear in the list.
            builder.setItems(snTypesToTest.map { it.networkName }.toTypedArray()) { _, which ->
                val intent = Intent(activity, SocialNetworkLoginOrLogoutActivity::class.java)
                // Indexes the list built above; building the labels from a differently filtered
                // list would shift these indexes.
                val chosenNetwork = snTypesToTest[which]

                // Networks rejected by FacebookRestrictions only show a toast, and the login
                // activity is not started.
                if (!FacebookRestrictions.isNetworkSupported(chosenNetwork)) {
                    Toast.makeText(getActivity(), "unsupported: $chosenNetwork", Toast.LENGTH_SHORT).show()
                    return@setItems
                }
                // The three Boolean flags are passed as fixed values for every network chosen from
                // this menu.
                SocialNetworkLoginOrLogoutActivity.putLoginExtras(intent, chosenNetwork, true, true, false)
                startActivity(intent)
            }

            builder.show()

            true
        }

        findPreferenceByKeyRes(R.string.pref_debug__reset_in_app_purchases).onPreferenceClickListener = ResetInAppPurchasesClickListener.INSTANCE

        findPreferenceByKeyRes(R.string.pref_debug__fetch_user_experiments_from_server).setOnPreferenceClickListener {
            // The server call runs in doInBackground; onPostExecute reports on the main thread.
            object : AsyncTask<Void, Void, Boolean>() {
                /**
                 * A null result is one of the three outcomes reported below.
                 */
                override fun doInBackground(vararg params: Void?): Boolean? {
                    return ExperimentsManager.loadFromServer(ExperimentsManager.ExperimentLevel.USER)
                }

                override fun onPostExecute(result: Boolean?) {
                    super.onPostExecute(result)

                    // The run block evaluates to the Unit from show(), which is non-null, so the
                    // elvis branch runs only when result itself is null.
                    result
                        ?.run {
                            if (this) {
                                Toast.makeText(activity, "Fetched experiments. Restart to apply correctly", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(activity, "Failed to load experiments from server", Toast.LENGTH_SHORT).show()
                            }
                        }
                        ?: Toast.makeText(activity, "loading from server avoided due to conditions", Toast.LENGTH_SHORT).show()
                }
            }.execute()
            true
        }

        // Accepts a number of days and grants the referral gift ending that many days from now;
        // input rules are in GiftFromInviteListener.
        findPreferenceByKeyRes(R.string.pref_debug__grant_gift_from_friends_invite).onPreferenceChangeListener = GiftFromInviteListener(activity)

        findPreferenceByKeyRes(R.string.pref_debug__delete_all_contacts_backups).setOnPreferenceClickListener {
            // One toast object is reused, and onPostExecute changes its text to the final outcome.
            val toast = Toast.makeText(activity, "deleting...", Toast.LENGTH_SHORT)
            toast.show()

            object: AsyncTask<Void, Void, Boolean>() {
                // Written in doInBackground and read in onPostExecute, which runs afterwards, to
                // tell a Drive connection failure apart from a failed deletion.
                private var driveInitialized = false

                // Returns false early in two cases: Drive cannot be initialized, or deleting the
                // folder contents fails. In both cases local backups are kept.
                override fun doInBackground(vararg voids: Void): Boolean {
                    driveInitialized = GoogleDriveProvider.initializeIfPossible(activity!!)
                    if (!driveInitialized) {
                        return false
                    }

                    if(!GoogleDriveProvider.deleteAllFilesInFolder(GoogleDriveConnectActivity.BackupFolder.CONTACTS_BACKUP)) {
                        return false
                    }

                    // Local backup records are removed only after the Drive folder was emptied, so
                    // both sides stay in step.
                    ContactsBackupManager.removeAllBackups()

                    return true
                }

                override fun onPostExecute(deleteResult: Boolean) {
                    super.onPostExecute(deleteResult)
                    // A connection failure shows its own message, while a Drive deletion failure
                    // shows "deleted?false".
                    if (!driveInitialized) {
                        toast.setText("deletion failed : cannot connect to Google-Drive")
                    } else {
                        toast.setText("deleted?$deleteResult")
                    }
                    toast.show()
                }
            }.execute()

            false
        }

        findPreferenceByKeyRes(R.string.pref_debug__perform_contacts_auto_backup).setOnPreferenceClickListener {
            Toast.makeText(activity, "performing backup...", Toast.LENGTH_SHORT).show()
            // The anonymous task references the enclosing fragment, and the lint suppression
            // covers that reference.
            @SuppressLint("StaticFieldLeak")
            val createBackupTask = object : AsyncTaskEx<Void, Void, CreateBackupResponse>() {
                @SuppressLint("MissingPermission")
                override fun doInBackground(vararg params: Void?): CreateBackupResponse {
                    // Runs the backup on the task's background thread; the result is passed as is
                    // to onPostExecute.
                    return ContactsBackupManager.createBackUp(true, null)
                }

                override fun onPostExecute(result: CreateBackupResponse) {
                    super.onPostExecute(result)
                    // Uses the application context rather than the activity, so the toast still
                    // works if the screen was closed during the backup; a missing contactsBackup
                    // is reported as a count of "0".
                    Toast.makeText(App.getInstance(), "backup finished. status:" + result.status + ". backup contacts count:" + if (result.contactsBackup == null) "0" else result.contactsBackup!!.getNumberOfContacts(), Toast.LENGTH_SHORT).show()
                }
            }
            createBackupTask.execute()

            false
        }

        // Hands scheduling to ContactsMergeTaskService and throws if the activity was null at
        // setup.
        findPreferenceByKeyRes(R.string.pref_debug__schedule_contacts_duplicates_task).setOnPreferenceClickListener {
            ContactsMergeTaskService.rescheduleForDebugOnly(activity!!)
            false
        }


        // Both full-report values must be whole numbers of 1 or more; zero and negative values are
        // rejected.
        val fullReportNotificationDelayPref = findPreferenceByKeyRes(R.string.pref_debug__time_since_after_call_to_show_full_report_notification) as EditTextPreference
        bindIntegerValidator(fullReportNotificationDelayPref, false)

        val secondFullReportNotificationCountPref = findPreferenceByKeyRes(R.string.pref_debug__counts_of_full_reports_for_second_full_report_notification) as EditTextPreference
        bindIntegerValidator(secondFullReportNotificationCountPref, false)

        // Resets the full-report promo counters and cancels its scheduled notification; see
        // ResetFullReportClickListener.
        findPreferenceByKeyRes(R.string.pref_debug__reset_full_report_notification).setOnPreferenceClickListener(ResetFullReportClickListener(activity))

        // The switch starts from AppSettings.isFbEnabled and writes back through
        // FacebookEnabledListener.
        val fbEnabledPref = findPreferenceByKeyRes(R.string.pref_debug__is_fb_enabled) as SwitchPreference
        fbEnabledPref.isChecked = AppSettings.isFbEnabled
        fbEnabledPref.onPreferenceChangeListener = FacebookEnabledListener.INSTANCE

        findPreferenceByKeyRes(R.string.pref_debug__remove_cookies).onPreferenceClickListener = RemoveCookiesClickListener.INSTANCE

        // The three reset items each zero a different last-update timestamp in AppPreferences.
        findPreferenceByKeyRes(R.string.pref_debug__init_last_time_linked_friends_updated).onPreferenceClickListener = ResetLinkedFriendsTimeClickListener.INSTANCE

        findPreferenceByKeyRes(R.string.pref_debug__init_last_time_instagram_friends_updated).onPreferenceClickListener = ResetInstagramTimeClickListener.INSTANCE

        findPreferenceByKeyRes(R.string.pref_debug__init_last_time_facebook_friends_updated).onPreferenceClickListener = ResetFacebookTimeClickListener.INSTANCE

        // getContext()!! throws if the fragment is detached when clicked.
        findPreferenceByKeyRes(R.string.pref_debug__show_updated_contacts_activity).setOnPreferenceClickListener {
            startActivity(Intent(getContext()!!, UpdatedContactsActivity::class.java))
            false
        }

        findPreferenceByKeyRes(R.string.pref_debug__schedule_config_update_task).setOnPreferenceClickListener(RescheduleConfigUpdateClickListener(activity))

        // Must be 1 or more, since zero is rejected for this field.
        val minContactsToInviteForFreeGiftPref = findPreferenceByKeyRes(R.string.pref_debug__min_contacts_to_invite_for_free_gift) as EditTextPreference
        bindIntegerValidator(minContactsToInviteForFreeGiftPref, false)

        findPreferenceByKeyRes(R.string.pref_debug__show_fake_product_hunt_notification).setOnPreferenceClickListener(ProductHuntTestClickListener(activity))

        // Turning the switch on also logs out of the premium sync manager; see
        // ForceHideBrataLorListener.
        findPreferenceByKeyRes(R.string.pref_debug__force_hide_premium_sync).onPreferenceChangeListener = ForceHideBrataLorListener.INSTANCE

        val maxPhonesToSendPref = findPreferenceByKeyRes(R.string.pref_debug__max_phones_to_send_to_server_for_premium_sync) as EditTextPreference
        // The validator below checks only that the value is a whole number of 0 or more.
        maxPhonesToSendPref.dialogMessage = "use 0..200 (0 is default, same as max)"
        // Passing true is what lets 0 through here, unlike the other validated fields.
        bindIntegerValidator(maxPhonesToSendPref, true)
    }

    /**
     * Holds the activity captured at setup; activity!! throws if it was null.
     */
    private class RescheduleConfigUpdateClickListener(private val activity: Activity?) : Preference.OnPreferenceClickListener {
        /**
         * Returning false keeps the preference's default click handling.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            ConfigUpdateWorker.rescheduleForDebugOnly(activity!!)
            return false
        }
    }


    /**
     * Private constructor plus INSTANCE makes this a single shared stateless listener; the other
     * singleton listeners below follow the same pattern.
     */
    private class ResetRatingClickListener private constructor(): Preference.OnPreferenceClickListener{
        companion object {
            val INSTANCE = ResetRatingClickListener()
        }

        /**
         * Clearing both flags lets the rating prompt logic treat the user as not yet shown and not
         * yet rated.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            val appFlags = AppPreferences
            appFlags.shownInMainActivity=false
            appFlags.hasRatedUs=false
            return true
        }
    }

    private class TrialEndedPromoListener private constructor(): Preference.OnPreferenceChangeListener{
        companion object {
            val INSTANCE = TrialEndedPromoListener()
        }

        /**
         * Non-numeric input returns false, so the value is rejected and nothing is scheduled.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            val seconds = (newValue as String).toLongOrNull() ?: return false

            // Example: "60" gives now + 60 000 ms; a negative number gives an end time already in
            // the past.
            val endOfTrialTime = System.currentTimeMillis() + (seconds * 1000)
            // addInBackground keeps the scheduling work off the main thread; the second argument
            // is passed as the fixed value 1.
            PromoNotificationsManager.INSTANCE.addInBackground(InvitationPremiumTrialEndedPromoNotification(endOfTrialTime, 1))

            return true
        }
    }

    /**
     * Only forwards to ProductHuntFCMHandler with the captured activity, which must be non-null.
     */
    private class ProductHuntTestClickListener(private val activity: Activity?) : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            ProductHuntFCMHandler.testNotificationForDebugOnly(activity!!)
            return false
        }
    }

    private class ForceHideBrataLorListener private constructor() : Preference.OnPreferenceChangeListener{
        companion object {
            val INSTANCE = ForceHideBrataLorListener()
        }

        /**
         * newValue is compared with true directly, so switching off only stores the new state and
         * runs nothing.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            if(newValue == true) {
                // Logout runs on a worker thread; if no SYNC_PREMIUM manager is registered, the
                // safe call skips it.
                thread {
                    SocialNetworkManagers.getManager(SocialNetworkType.SYNC_PREMIUM)?.logout()
                }
            }

            return true
        }

    }
    private class PostTweetClickListener private constructor() : Preference.OnPreferenceClickListener {
        companion object {
            val Instance = PostTweetClickListener()
        }

        override fun onPreferenceClick(preference: Preference): Boolean {
            // Posting runs on a worker thread, and the click returns at once without waiting for
            // the result.
            thread {
                TWManager.postTweet()
            }
            return true
        }

    }

    private class TestAfterCallListener(private val activity: Activity?) : Preference.OnPreferenceChangeListener {
        /**
         * Returning true stores the number, so the field keeps showing the last number tested.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            val phoneNumber = newValue as String

            // Runs synchronously on the click thread with the activity captured at setup.
            DebugUtil.testAfterCall(activity!!, phoneNumber)

            return true
        }
    }

    private class BackgroundSyncClickListener(private val activity: Activity?) : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            // Integer division truncates: 1 999 ms becomes 1 s and 999 ms becomes 0, and 0 or less
            // shows nothing.
            val scheduledIn = SyncWorker.getMillisUntilNextSync(activity!!)/1000
            // The toast appears only when a sync is pending in the future; the click is handled
            // either way.
            if(scheduledIn > 0){
                Toast.makeText(activity, "background sync scheduled $scheduledIn seconds from now", Toast.LENGTH_SHORT).show()
            }
            return true
        }
    }

    //region BooleanSettingListener
    private class BooleanSettingListener private constructor() : Preference.OnPreferenceChangeListener {
        /**
         * Writes only the search-result ad flag; the main-activity switch uses
         * MainActivityAdEnabledListener.
         */
        companion object {
            val INSTANCE = BooleanSettingListener()
        }

        /**
         * The SwitchPreference always passes a Boolean, so the cast holds for the preference it is
         * attached to.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            AppSettings.isSearchResultAdEnabled = newValue as Boolean
            return true
        }
    }
    //endregion

    //region AdIntervalChangeListener
    private class AdIntervalChangeListener(private val editText: EditTextPreference) : Preference.OnPreferenceChangeListener {
        /**
         * Unparsable text hits "?: return false" before any write, so both the setting and the
         * summary stay unchanged; "30" stores 30L and shows "30", "3.5" is rejected.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            AppSettings.searchResultAdInterval = (newValue as String).toLongOrNull() ?: return false
            editText.setSummary(newValue)
            return true
        }
    }
    //endregion

    //region AdPlatformChangeListener
    private class AdPlatformChangeListener(private val editText: EditTextPreference) : Preference.OnPreferenceChangeListener {
        /**
         * Same parse-or-reject rule as the interval listener; the platform is stored as a Long.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            AppSettings.searchResultAdPlatform = (newValue as String).toLongOrNull() ?: return false
            editText.setSummary(newValue)
            return true
        }
    }
    //endregion

    //region MainActivityAdEnabledListener
    private class MainActivityAdEnabledListener private constructor() : Preference.OnPreferenceChangeListener {
        /**
         * Single shared instance with no state of its own.
         */
        companion object {
            val INSTANCE = MainActivityAdEnabledListener()
        }

        /**
         * Writes only the main-activity ad flag.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            AppSettings.isMainActivityAdEnabled = newValue as Boolean
            return true
        }
    }
    //endregion

    //region MainAdIntervalChangeListener
    private class MainAdIntervalChangeListener(private val editText: EditTextPreference) : Preference.OnPreferenceChangeListener {
        /**
         * Accepts any value Long can hold, including zero and negatives; only non-numeric text is
         * rejected.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            AppSettings.mainAdInterval = (newValue as String).toLongOrNull() ?: return false
            editText.setSummary(newValue)
            return true
        }
    }
    //endregion

    //region MainAdPlatformChangeListener
    private class MainAdPlatformChangeListener(private val editText: EditTextPreference) : Preference.OnPreferenceChangeListener {
        /**
         * Same parse-or-reject rule, writing AppSettings.mainAdPlatform.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            AppSettings.mainAdPlatform = (newValue as String).toLongOrNull() ?: return false
            editText.setSummary(newValue)
            return true
        }
    }
    //endregion

    //region MainAdDelayChangeListener
    private class MainAdDelayChangeListener(private val editText: EditTextPreference) : Preference.OnPreferenceChangeListener {
        /**
         * Stores the delay as typed, with no unit conversion, and updates the summary to match.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            AppSettings.mainAdDelay = (newValue as String).toLongOrNull() ?: return false
            editText.setSummary(newValue)
            return true
        }

    }
    //endregion

    //region ScheduleBraveTiaListener
    private class ScheduleBraveTiaListener(private val activity: Activity?) : Preference.OnPreferenceChangeListener {
        /**
         * Takes a phone number, finds the matching contact and schedules a reminder alarm for it a
         * few seconds ahead.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            val number = newValue as String

            // The second argument is passed as true for this lookup.
            val contact = ContactCache.loadContactByPhone(number, true)
            // The value is still accepted (true) when no contact matches; only the toast reports
            // that nothing was scheduled.
            if (contact == null) {
                Toast.makeText(activity, "contact not found, so can't show reminder for it", Toast.LENGTH_SHORT).show()
                return true
            }

            // Id 0L and a trigger time 3000 ms from now, so the reminder fires about three seconds
            // after the edit.
            val reminder = RemindMeLaterDTO(0L, contact.getContactKey(), contact.displayName, number, System.currentTimeMillis() + 3000)

            // activity!! throws here if the fragment had no activity at setup.
            RemindMeAlarmReceiver.scheduleRemindMeAlarm(activity!!, reminder)

            Toast.makeText(activity, "scheduled", Toast.LENGTH_SHORT).show()

            return true
        }}
    //endregion

    private class ClearCallerIdCacheClickListener : Preference.OnPreferenceClickListener {
        /**
         * Single shared instance with no state of its own.
         */
        companion object {
            val INSTANCE = ClearCallerIdCacheClickListener()
        }

        override fun onPreferenceClick(preference: Preference): Boolean {
            // Called directly on the click thread, with no background hand-off.
            CallerIdDBManager.clearCache()
            return false
        }
    }

    private class PullTopNumbersClickListener : Preference.OnPreferenceClickListener {
        companion object {
            val INSTANCE = PullTopNumbersClickListener()
        }

        /**
         * The job runs on a worker thread; any exception is logged so it does not escape the
         * thread uncaught.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            thread {
                try {
                    // Passes false to executeImmediately for this manual pull.
                    GetOfflineCallerIdsJobTask.executeImmediately(false)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
            }
            return false
        }

    }

    private class RemoveCookiesClickListener : Preference.OnPreferenceClickListener {
        companion object {
            val INSTANCE = RemoveCookiesClickListener()
        }

        /**
         * Uses the application context, so it does not depend on the fragment still being
         * attached.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            CookieCleaner.clearCookies(App.getInstance().applicationContext)
            return false
        }
    }

    //region FullReportFeatureListeners
    private class ResetFullReportClickListener(private val activity: Activity?) : Preference.OnPreferenceClickListener {
        /**
         * Zeroes both full-report promo counters and then cancels any pending full-report promo
         * notification.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            AppPreferences.fullReportAvailableAfterFirstPromoCount = 0
            AppPreferences.fullReportPromoShownCount = 0
            // activity!! throws if the activity was null at setup, and in that case the counters
            // are already reset.
            PromoService.cancelScheduleOfNotification(activity!!, PromoNotificationTaskType.FULL_REPORT_PROMO_NOTIFICATION)
            return false
        }
    }
    //endregion

    private class FacebookEnabledListener private constructor() : Preference.OnPreferenceChangeListener {
        companion object {
            val INSTANCE = FacebookEnabledListener()
        }

        /**
         * The switch always supplies a Boolean, so the cast holds here.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            AppSettings.setFbEnabled(newValue as Boolean)
            return true
        }
    }

    private class ResetSocialStateClickListener private constructor() : Preference.OnPreferenceClickListener {
        companion object {
            val INSTANCE = ResetSocialStateClickListener()
        }

        /**
         * Clears the stored Facebook token and the social login and friend-sync flags, returning
         * the app to a state with no social network ever linked.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            val appFlags = AppPreferences
            appFlags.fbAccessToken = null
            appFlags.loggedInToAnySocialNetworkSoFar=false
            appFlags.isFriendsSyncNeeded = false
            return true
        }
    }

    private class ResetLinkedFriendsTimeClickListener private constructor() : Preference.OnPreferenceClickListener {
        companion object {
            val INSTANCE = ResetLinkedFriendsTimeClickListener()
        }

        /**
         * Zero is the epoch, the earliest possible timestamp for the LinkedIn friends update time.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            AppPreferences.linkedinLastFriendsUpdateTime = 0L
            return false
        }
    }

    private class ResetInstagramTimeClickListener private constructor() : Preference.OnPreferenceClickListener {
        companion object {
            val INSTANCE = ResetInstagramTimeClickListener()
        }

        /**
         * Same reset as the LinkedIn listener, applied to the Instagram timestamp.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            AppPreferences.igLastFriendsUpdateTime = 0L
            return false
        }
    }

    private class ResetFacebookTimeClickListener private constructor() : Preference.OnPreferenceClickListener {
        companion object {
            val INSTANCE = ResetFacebookTimeClickListener()
        }

        /**
         * Same reset applied to the Facebook timestamp.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            AppPreferences.facebookLastFriendsUpdateTime = 0L
            return false
        }
    }

    private class ResetInAppPurchasesClickListener private constructor() : Preference.OnPreferenceClickListener {
        companion object {
            val INSTANCE = ResetInAppPurchasesClickListener()
        }

        /**
         * Starts the full reset with no completion callback, so nothing on screen reports when it
         * finishes.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            DebugSettingsFragment.execute()
            return true
        }
    }

    private class GiftFromInviteListener(private val activity: Activity?) : Preference.OnPreferenceChangeListener{
        /**
         * Accepts a positive whole number of days and triggers the referral gift flow with an end
         * date that many days ahead.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            try {
                // toLong() throws on non-numeric text; the catch below sends that case to the same
                // rejection toast.
                val days = (newValue as String).toLong()

                // Zero and negative day counts skip this block and end in the rejection path.
                if(days > 0){
                    // Example: "7" gives now + 604 800 000 ms.
                    val endDate = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days)
                    // The referral test runs on AsyncTask's default executor; the listener returns
                    // true before it finishes.
                    AsyncTask.execute { ReferralGCMHandler.testForDebugging(activity!!, endDate) }
                    return true
                }
            } catch (ignored: Exception){

            }

            // Reached for non-numeric input and for zero or negative days; returning false rejects
            // the value.
            Toast.makeText(activity, "invalid input. Need positive integer", Toast.LENGTH_SHORT).show()
            return false
        }
    }
}
