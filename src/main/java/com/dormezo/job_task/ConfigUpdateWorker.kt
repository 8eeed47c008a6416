/*
 * Refreshes experiments, remote config and caller-id themes, then reschedules itself and a sync.
 * Each run enqueues the next one with charging required and a delay derived from the remote
 * interval. The next run is unique work that replaces any pending run under the same tag. A debug
 * entry point enqueues a run after a short delay without network or charging constraints.
 */
package com.dormezo.job_task

import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.annotation.IntRange
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dormezo.ab_testing.dormezo_server.ExperimentsManager
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdResourcesManager
import com.dormezo.general.enums.WorkerType
import com.dormezo.sync.sync_engine.SyncWorker
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.web_services.smartcloud.SMServicesFacade
import java.util.concurrent.TimeUnit
import logging.Logger
import app.prefs.RemoteConfig
import app.prefs.RemoteConfigPrefs

class ConfigUpdateWorker(context: Context, workerParams: WorkerParameters) : BaseWorker(context, workerParams) {
    @WorkerThread
    override fun execute(): Result {
        // update experiments
        ExperimentsManager.loadFromServer(ExperimentsManager.ExperimentLevel.USER)

        // update config
        try {
            // A failure here is logged and swallowed, so the themes fetch and the rescheduling
            // still happen; configs are saved only on a successful response.
            SMServicesFacade.INSTANCE.getConfigWebService().getConfigs(Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT).apply {
                if (isSuccess)
                    RemoteConfigPrefs.saveRemoteConfigs(this)
            }
        } catch (ex: Exception) {
            Logger.logThrowable(ex)
        }

        //update caller id themes
        FullScreenCallerIdResourcesManager.fetchThemesFromServer()

        // The next run requires charging and is delayed; this run reports success whatever the
        // config call returned.
        reschedule(applicationContext, true, false)
        SyncWorker.scheduleSync(applicationContext, true)

        return Result.success()
    }

    companion object {
        private val TAG = WorkerType.CONFIG_UPDATE.tag
        private const val MIN_TIME_TO_RESCHEDULE_IN_SECONDS = 30L

        @UiThread
        fun rescheduleForDebugOnly(context: Context, @IntRange(from = MIN_TIME_TO_RESCHEDULE_IN_SECONDS) scheduleTimeFromNowInSeconds: Long =MIN_TIME_TO_RESCHEDULE_IN_SECONDS) {
            // Smaller values are raised to the minimum, e.g. 5 becomes 30 seconds.
            val timeToReschedule = Math.max(MIN_TIME_TO_RESCHEDULE_IN_SECONDS, scheduleTimeFromNowInSeconds)
            // Enqueueing runs on a background executor, so the toast can show before the work is
            // queued.
            SyncExecutors.computeExecutor.execute {
                WorkerManagerUtils.getWorkManager(context).apply {
                    val requestBuilder = OneTimeWorkRequest.Builder(ConfigUpdateWorker::class.java)
                            .addTag(TAG)

                    requestBuilder.setInitialDelay(timeToReschedule, TimeUnit.SECONDS)

                    enqueueUniqueWork(TAG,
                            ExistingWorkPolicy.REPLACE,
                            requestBuilder.build())
                }
            }
            Toast.makeText(context, "scheduled in about $timeToReschedule seconds", Toast.LENGTH_SHORT).show()
        }

        /**
         * When requestToRunNow is true, no initial delay is set and the run waits only for its
         * constraints.
         */
        fun reschedule(context: Context, requireCharging: Boolean, requestToRunNow: Boolean) {
            WorkManager.getInstance(context).apply {
                val requestBuilder = OneTimeWorkRequest.Builder(ConfigUpdateWorker::class.java)
                        .addTag(TAG)

                if (!requestToRunNow) {
                    val timeToRescheduler = TimeUnit.MINUTES.toMillis(RemoteConfig.getUpdateConfigFileIntervalMinutes())
                    val delay = Math.max(TimeUnit.SECONDS.toMillis(MIN_TIME_TO_RESCHEDULE_IN_SECONDS), timeToRescheduler)
                    // The nested max reduces to max(delay + 1 s, 2 × interval − 1 s). For a
                    // 60-minute interval this gives 7,199,000 ms, about twice the interval. For a
                    // 0 interval, delay is 30,000 ms and the result is 31,000 ms.
                    requestBuilder.setInitialDelay(Math.max(delay + TimeUnit.SECONDS.toMillis(1), Math.max(delay+TimeUnit.SECONDS.toMillis(1), timeToRescheduler*2-TimeUnit.SECONDS.toMillis(1))), TimeUnit.MILLISECONDS)
                }

                val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresCharging(requireCharging)
                        .build()

                requestBuilder.setConstraints(constraints)

                enqueueUniqueWork(TAG,
                        ExistingWorkPolicy.REPLACE,
                        requestBuilder.build())
            }
        }
    }
}
