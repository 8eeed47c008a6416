package com.dormezo.missed_call_reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import bravetia.BraveTiaScheduler
import com.dormezo.activities.missed_call_reminder.BraveTiaActivity
import com.dormezo.ads.MainAdInitializer
import com.dormezo.job_task.missed_call_reminder.BraveTiaWorker
import com.dormezo.syncmecore.concurrency.SyncExecutors
import logging.Logger

/**
 * Fires at a reminder time the user chose: drops the due entries, arms the next stored one, and
 * opens the missed-calls reminder when there is something to show.
 */
class BraveTiaBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val appContext = context.applicationContext
        val pendingResult = goAsync()
        SyncExecutors.computeExecutor.execute {
            try {
                // false: due entries are only removed here, never re-fired
                BraveTiaScheduler.showReminderNow(appContext, false)
                if (BraveTiaScheduler.isReminderEnabled(appContext)) {
                    val data = BraveTiaWorker.prepareMissedCallsData(appContext, BraveTiaScheduler.TriggerSource.ManualByUser,
                            MainAdInitializer.isReadyToShowNativeOrBannerAdsForAfterCallAndBraveTia())
                    if (data != null && data.missedCallsItems.isNotEmpty()) {
                        val activityIntent = Intent(appContext, BraveTiaActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        BraveTiaActivity.putMissedCallsData(activityIntent, data)
                        appContext.startActivity(activityIntent)
                    }
                }
            } catch (e: Exception) {
                Logger.logThrowable(e)
            } finally {
                pendingResult.finish()
            }
        }
    }
}
