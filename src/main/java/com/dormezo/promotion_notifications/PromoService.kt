/*
 * Schedules and runs one-time WorkManager jobs that fire promo notifications at their trigger
 * time. reschedule enqueues work whose only input is the promo's notification id. execute later
 * looks that id up in PromoNotificationsManager and hands the stored promo to its handler. The
 * unique work name is built from the task type, so a new schedule for a type replaces the pending
 * one. cancelScheduleOfNotification removes that work by the same name.
 */
package com.dormezo.promotion_notifications

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import app.prefs.AppPreferences
import app.report.CrashReporter
import com.dormezo.general.enums.PromoNotificationTaskType
import com.dormezo.general.enums.WorkerType
import com.dormezo.job_task.BaseWorker
import com.dormezo.job_task.WorkerManagerUtils
import logging.Logger
import java.util.concurrent.TimeUnit

class PromoService(context: Context, workerParams: WorkerParameters) : BaseWorker(context, workerParams) {
    companion object {
        private val TAG = WorkerType.PROMOTIONS.tag
        private const val EXTRA_NOTIFICATION = "extra_notification"

        /**
         * Both reschedule and cancel build the name this way, so they address the same unique
         * work.
         */
        private fun getUniquePromoNotificationId(taskType: PromoNotificationTaskType) =
                TAG + "__" + taskType.tag

        @WorkerThread
        fun cancelScheduleOfNotification(context: Context, promoNotificationTaskType: PromoNotificationTaskType) {
            WorkerManagerUtils.getWorkManager(context).cancelUniqueWork(getUniquePromoNotificationId(promoNotificationTaskType))
        }

        @JvmStatic
        @WorkerThread
        fun reschedule(context: Context, promoNotification: PromoNotification) {
            // Whole seconds until the trigger: 90,500 ms ahead gives 90. Integer division makes up
            // to 999 ms past still 0, which schedules with no delay. Anything later is negative
            // and returns without touching existing work.
            val triggerFromNowInSeconds = (promoNotification.dateToTriggerInMilliseconds - System.currentTimeMillis()) / 1000
            if (triggerFromNowInSeconds < 0) return

            val workManager = WorkerManagerUtils.getWorkManager(context)
            val uniquePromoNotificationId = getUniquePromoNotificationId(promoNotification.taskType)
            // The backoff start delay is the promo's execution window, so each Result.retry from
            // execute waits at least that long, growing exponentially.
            val workRequest: OneTimeWorkRequest =
                    OneTimeWorkRequest.Builder(PromoService::class.java)
                            .addTag(TAG)
                            .setInputData(Data.Builder().putString(EXTRA_NOTIFICATION, promoNotification.notificationId.toString()).build())
                            .setInitialDelay(triggerFromNowInSeconds, TimeUnit.SECONDS)
                            .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    promoNotification.deltaExecutionWindowInSeconds,
                                    TimeUnit.SECONDS
                            )
                            .setConstraints(
                                    Constraints.Builder()
                                            .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                                            .setRequiresCharging(false)
                                            .build()
                            )
                            .build()

            // REPLACE cancels any pending work under this name before enqueueing, keeping one job
            // per task type.
            workManager.enqueueUniqueWork(uniquePromoNotificationId, ExistingWorkPolicy.REPLACE, workRequest)
        }
    }

    override fun isRegistrationRequired() = false

    @WorkerThread
    override fun execute(): ListenableWorker.Result {
        // An empty input map, a missing key or a non-String value ends as success, so such work is
        // never retried.
        val extraNotification =
                inputData.keyValueMap
                        .takeIf { it.isNotEmpty() }
                        ?.get(EXTRA_NOTIFICATION) as? String
                        ?: return Result.success()
        val promoNotification = PromoNotificationsManager.INSTANCE.getNotification(extraNotification)
        // If the manager no longer holds this id, for example after handle deleted it, there is
        // nothing to show.
        if (promoNotification == null) {
            return Result.success()
        }

        // Retry rather than drop, so the promo fires after registration using the backoff set in
        // reschedule.
        if (promoNotification.isRequiredToBeRegistered && !AppPreferences.isRegistered) {
            return Result.retry()
        }

        val promoHandler = promoNotification.promoHandler
        // Handler failures are reported and logged but still end in success, so a throwing handler
        // is not rerun.
        try {
            promoHandler.handle(applicationContext, promoNotification)
        } catch (e: Exception) {
            CrashReporter.recordException(e)
            Logger.logThrowable(e)
        }

        return Result.success()
    }
}
