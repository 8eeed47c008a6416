/*
 * Handles the device boot broadcast, either BOOT_COMPLETED or QUICKBOOT_POWERON: it notifies the
 * search screen, then on a background executor reschedules config updates, sync, reminder alarms
 * and the BraveTia scheduler, with goAsync keeping the broadcast alive until that work finishes.
 */
package com.dormezo.listeners

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.report.CrashReporter
import com.dormezo.activities.search.SearchActivity
import com.dormezo.job_task.ConfigUpdateWorker
import com.dormezo.remind_me_later.RemindMeAlarmReceiver
import com.dormezo.sync.sync_engine.SyncWorker
import com.dormezo.syncmecore.concurrency.SyncExecutors
import bravetia.BraveTiaScheduler

class BootRestartBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (handled) return
        if (intent.action != "android.intent.action.BOOT_COMPLETED" && intent.action != "android.intent.action.QUICKBOOT_POWERON") return

        if (intent.action == "android.intent.action.QUICKBOOT_POWERON") {
            CrashReporter.log("BootRestartBroadcastReceiver: Got QUICKBOOT_POWERON Intent action for Android API:" + Build.VERSION.SDK_INT)
        }

        // The flag is set before any work, and it lives in the companion, so a second boot
        // broadcast in the same process (for example both actions arriving) stops at the first
        // check.
        handled = true

        SearchActivity.onBootCompleted(context)

        // Once goAsync is called, restartServices must call finish on this result, which it does
        // as its last step.
        val result = goAsync()
        SyncExecutors.computeExecutor.execute {
            restartServices(context, result)
        }
    }

    companion object {
        private var handled = false

        private fun restartServices(context: Context, result: PendingResult) {
            ConfigUpdateWorker.reschedule(context, false, false)

            SyncWorker.scheduleSync(context, true)

            RemindMeAlarmReceiver.rescheduleAlarms(context)

            BraveTiaScheduler.initialize(context.applicationContext as Application)

            result.finish()
        }
    }
}
