/*
 * Runs the app's setup after registration: a one-time choice of sync mode, based on how many
 * contacts come from the SIM, and a batch of background jobs that need both registration and a
 * network. subscribeToRegistration connects onRegistered to the REGISTERED event. That handler
 * stores the assistant link, reschedules workers, enables the SMS receiver and calls
 * startBackgroundTasks(true). When the device is offline, startBackgroundTasks waits for
 * connectivity and then reruns itself. scheduleRefresh hands refreshSyncState to the IO executor,
 * and refreshSyncState also loads stored experiments.
 */
package mecard.sync

import androidx.annotation.AnyThread
import androidx.annotation.RequiresPermission
import androidx.annotation.WorkerThread
import androidx.lifecycle.Observer
import time.ClockProvider
import com.dormezo.ab_testing.dormezo_server.ExperimentEvent
import com.dormezo.ab_testing.dormezo_server.ExperimentsManager
import com.dormezo.ab_testing.dormezo_server.ExperimentsTracker
import com.dormezo.caller_id.events.PremiumEvent
import com.dormezo.caller_id.sms.SMSBroadcastReceiver
import com.dormezo.in_app_billing.InAppBillingManager
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.job_task.ConfigUpdateWorker
import com.dormezo.job_task.ContactsMergeTaskService
import com.dormezo.job_task.GCMRegistrationJobTask
import com.dormezo.job_task.GetOfflineCallerIdsJobTask
import com.dormezo.job_task.GetSpamJobTask
import com.dormezo.job_task.PossibleCountriesWorker
import com.dormezo.promotion_notifications.contacts_backup.ContactsBackupPromoNotification
import com.dormezo.promotion_notifications.invitation_premium_trial_ended.InvitationPremiumTrialEndedPromoNotification
import com.dormezo.syncmeapp.App
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.CountryResolvingHelper
import com.dormezo.utils.PhoneUtil
import app.contacts.ContactCache
import contacts.DeviceContactOperations
import app.event.AppEventType
import app.event.RegisteredEvent
import app.events.AppEvent
import app.events.EventBus
import kotlin.concurrent.thread
import app.monitor.NetworkStateLiveData
import permissions.PermissionGroup
import permissions.PermissionHelper
import app.prefs.AppPreferences
import app.report.CrashReporter
import app.util.DeviceUtils
import app.util.StatusBarUtils
import app.util.runOnMainThread

object RegistrationSetup {

    @AnyThread
    @RequiresPermission(android.Manifest.permission.READ_CONTACTS)
    fun scheduleRefresh() {
        // Runs on the shared IO executor, so callers on any thread, including the main thread,
        // never block on the contact query.
        SyncExecutors.ioExecutor.execute { refreshSyncState() }
    }

    /**
     * Synchronized on the object, so two overlapping refreshes can't both read isSyncModeSelected
     * as false and make the choice twice. The choice is made only when the contacts permission is
     * held.
     */
    @WorkerThread
    @Synchronized
    fun refreshSyncState() {
        if (PermissionHelper.hasGroupPermission(App.instance, PermissionGroup.CONTACTS)) {
            // Once isSyncModeSelected is set, later refreshes skip the contact scan entirely.
            if (!AppPreferences.isSyncModeSelected) {

                val contacts = ContactCache.getContacts()!!
                val totalContacts = contacts.size

                if (totalContacts > 0) {
                    val simContacts = DeviceContactOperations.getSimContactNumbers()
                    // Float division: 80 SIM numbers out of 100 contacts gives 0.8, which switches
                    // to the old sync; 79 gives 0.79 and leaves the flag unchanged.
                    val simPercentage = simContacts.size.toFloat() / totalContacts
                    if (simPercentage >= 0.8) {
                        AppPreferences.isUseOldSync = true
                    }
                }

                // Set even when there were no contacts, so an empty address book is never
                // evaluated again.
                AppPreferences.isSyncModeSelected = true
            }
        }

        // Runs whether or not the contacts permission is held.
        ExperimentsManager.loadExperimentsFromStorage()
    }

    /**
     * Does nothing before registration. A true isRightAwayAfterRegistration forces the full
     * purchase restore even when needRestorePurchases is false.
     */
    @AnyThread
    fun startBackgroundTasks(isRightAwayAfterRegistration: Boolean) {
        if (!AppPreferences.isRegistered) {
            return
        }

        val app = App.instance

        if (!PhoneUtil.isInternetOn(app)) {
            // retry once the device is connected again
            val connectionStateLiveData = NetworkStateLiveData(app)
            // Removes itself on the first true value and re-enters this method, so one offline
            // call restarts the tasks at most once; null and false are ignored.
            val observer = object : Observer<Boolean?> {
                override fun onChanged(isConnected: Boolean?) {
                    if (isConnected == true) {
                        connectionStateLiveData.removeObserver(this)
                        startBackgroundTasks(isRightAwayAfterRegistration)
                    }
                }
            }

            // observeForever must be called on the main thread, and this method may run on any
            // thread.
            runOnMainThread {
                connectionStateLiveData.observeForever(observer)
            }

            return
        }

        // Updates the clock on its own thread without waiting for it.
        thread { ClockProvider.update() }

        // There are three paths. With no pending restore and not right after registration, only
        // the server copy of purchases is fetched. Otherwise titles are fetched and a store
        // restore is tried; only if both succeed is the pending flag cleared, with a premium event
        // sent for full premium. If either fails, it falls back to the server fetch and
        // needRestorePurchases stays set for the next call.
        val restorePurchasesRunnable = Runnable {
            if (!AppPreferences.needRestorePurchases && !isRightAwayAfterRegistration) {
                InAppBillingManager
                        .retrievePurchasesFromServer(app, false)

            } else if (InAppBillingManager.fetchTitles() && InAppBillingManager.restorePurchasesFromGooglePlay(app)) {

                if (PremiumFeatures.isFullPremium()) {
                    PremiumEvent(true, false).dispatch()
                }


                AppPreferences.needRestorePurchases = false

            } else {
                InAppBillingManager
                        .retrievePurchasesFromServer(app, false)
            }
        }

        // Where hasEmuiChineseVersion is true, the restore runs on its own thread. Elsewhere it
        // runs synchronously on the calling thread, before the jobs below are scheduled.
        if (DeviceUtils.hasEmuiChineseVersion()) {
            thread(block = restorePurchasesRunnable::run)

        } else {
            restorePurchasesRunnable.run()
        }

        // Fetches the region off the calling thread, and only when none is stored.
        thread {
            val regionCode = AppPreferences.regionCode
            if (regionCode == null) CountryResolvingHelper.fetchRegion()
        }

        // The spam job is scheduled on every call until the server fetch is recorded as done.
        if (!AppPreferences.isBlockedFetchedFromServer) {
            GetSpamJobTask().schedule(app)
        }

        GetOfflineCallerIdsJobTask().schedule(app)
        // Sends the push id to the backend once it changes.
        GCMRegistrationJobTask().schedule(app)
    }

    /**
     * The cast assumes a RegisteredEvent; the listener below is registered only for REGISTERED.
     * Passes true to startBackgroundTasks so purchases are restored straight after sign-up.
     */
    private fun onRegistered(event: AppEvent) {

        AppPreferences.callAssistantLink = (event as RegisteredEvent).assistantLink

        ExperimentsTracker.INSTANCE.trackExperimentEvent(
                ExperimentEvent.FINISHED_REGISTRATION_IN_WELCOME_SCREEN_PAGES_ORDER_EXPERIMENT)

        val app = App.instance
        ConfigUpdateWorker.reschedule(app, false, true)
        ContactsMergeTaskService.reschedule(app)

        // The SMS receiver component is switched on only once registration has finished.
        StatusBarUtils.setComponentEnabledForClass(app, SMSBroadcastReceiver::class.java, true)

        startBackgroundTasks(true)

        val referralExpirationDate = AppPreferences.referralExpirationDate
        InvitationPremiumTrialEndedPromoNotification.scheduleAccordingToPremiumExpirationTime(referralExpirationDate)

        CrashReporter.logEvent(CrashReporter.AnalyticsEvent.FINISHED_REGISTRATION)
        ContactsBackupPromoNotification.scheduleIfNeeded()

        PossibleCountriesWorker.schedule(app)
    }

    /**
     * Kept in a field so that one listener instance is handed to EventBus.
     */
    private val registrationListener = object : EventBus.EventListener2 {
        override fun onEventDispatched(appEvent: AppEvent) = onRegistered(appEvent)
    }

    /**
     * Must run before the REGISTERED event is dispatched, or onRegistered never sees it.
     */
    fun subscribeToRegistration() {
        EventBus.register(registrationListener, AppEventType.REGISTERED)
    }
}
