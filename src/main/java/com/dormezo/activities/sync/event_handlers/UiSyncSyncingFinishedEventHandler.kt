/*
 * Ends the sync screen when syncing finishes. It records analytics and the sync count, and may
 * open a pre-purchase screen. It then returns RESULT_OK, finishes SyncActivity and opens
 * MainActivity with a flag asking it to show the sync updates summary.
 */
package com.dormezo.activities.sync.event_handlers

import android.app.Activity
import android.content.Intent
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.activities.sync.SyncActivity
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.utils.analytics.AnalyticsService
import app.prefs.AppPreferences
import app.report.CrashReporter
import com.dormezo.sync.events.SyncEvent

class UiSyncSyncingFinishedEventHandler(event: SyncEvent) : UiSyncEventHandler(event) {
    override fun getUiMessage(activity: SyncActivity): String? = null

    override fun handleEvent(syncActivity: SyncActivity) {
        AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.SYNC_FINISHED_EVENT)

        AppPreferences.run {
            // Incremented once for each finished event this handler receives.
            numberOfSyncs += 1
        }
        // Whether the pre-purchase screen appears is decided inside this call; it is launched
        // before the sync activity finishes.
        InAppBillingActivity.startPrePurchaseIfNeeded(syncActivity, PrePurchaseScreen.AFTER_MANUAL_SYNC_AS_AD)
        syncActivity.setResult(Activity.RESULT_OK)
        CrashReporter.logEvent(CrashReporter.AnalyticsEvent.FINISHED_MANUAL_SYNC)
        // finish only schedules the close, so syncActivity is still usable as the Context for the
        // intent below.
        syncActivity.finish()

        syncActivity.startActivity(Intent(syncActivity, MainActivity::class.java).apply {
            putExtra("EXTRA_SHOW_SYNC_UPDATES_SUMMARY_DIALOG", true)
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the
            // activities above it cleared and gets this intent through onNewIntent instead of
            // being recreated.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })
    }
}
