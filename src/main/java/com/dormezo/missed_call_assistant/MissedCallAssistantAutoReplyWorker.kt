/*
 * Runs the delayed missed-call reply for one number and schedules or cancels such runs through
 * WorkManager. enqueueDelayed tags each request with the feature's tag and an "extra:<number>" tag
 * and passes the number as input data. cancelPendingWork uses the same tag format to find and
 * cancel pending requests for one number. When the job runs, it sends only if the feature is still
 * enabled, a pending row for the number can still be removed from the table, and the exclusion
 * list has no pending entry for it.
 */
package com.dormezo.missed_call_assistant

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.prefs.AppSettings
import com.dormezo.db.DBProvider
import com.dormezo.general.enums.WorkerType
import com.dormezo.job_task.WorkerManagerUtils
import com.dormezo.job_task.getPendingWorkersByTag
import java.util.concurrent.TimeUnit

class MissedCallAssistantAutoReplyWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    /**
     * Every path returns success, so a run that sends nothing is not retried.
     */
    @WorkerThread
    override fun doWork(): Result {
        val db = DBProvider.instance.database
        val missedCallExactTimeDao = db.pendingMissedCallAutoReplyDao

        // With the feature disabled, all pending rows are cleared, not just the rows for this
        // number.
        if (!AppSettings.isMissedCallAssistantEnabled()) {
            missedCallExactTimeDao.deleteAll()
            return Result.success()
        }

        val phoneNumber = inputData.getString(EXTRA_PENDING_AUTO_REPLY_PHONE_NUMBER)
            ?: return Result.success()

        // Removing the rows claims them: if removePendingAsync has already deleted them, the list
        // is empty and no SMS is sent.
        val pendingItems = missedCallExactTimeDao.removeByPhoneNumber(phoneNumber)
        if (pendingItems.isEmpty()) {
            return Result.success()
        }

        // The exclusion list is checked at scheduling time and again here, just before sending.
        db.missedCallAssistantAutoReplyExclusionListDao.apply {
            if (!hasPending(phoneNumber)) {
                MissedCallAssistant.sendAutoReply(applicationContext, phoneNumber)
            }
        }

        return Result.success()
    }

    companion object WorkScheduler {
        private const val EXTRA_PENDING_AUTO_REPLY_PHONE_NUMBER =
            "EXTRA_PENDING_AUTO_REPLY_PHONE_NUMBER"

        /**
         * Matches only the exact tag string, so the number must be formatted the same way it was
         * when the request was enqueued.
         */
        @WorkerThread
        fun cancelPendingWork(context: Context, normalizedPhoneNumber: String) {
            val workerManager = WorkerManagerUtils.getWorkManager(context)
            workerManager.getPendingWorkersByTag(WorkerType.MISSED_CALL_ASSISTANT.tag)
                ?.filter { info ->
                    info.tags.contains("extra:%s".format(normalizedPhoneNumber))
                }
                ?.forEach { info ->
                    workerManager.cancelWorkById(info.id)
                }
        }

        /**
         * Each call adds a new request; earlier requests for the same number stay unless they are
         * cancelled.
         */
        @WorkerThread
        fun enqueueDelayed(
            context: Context,
            phoneNumber: String,
            whenToAlertFromNowInSeconds: Long
        ) {
            val workerManager = WorkerManagerUtils.getWorkManager(context)
            workerManager.enqueue(
                OneTimeWorkRequest.Builder(MissedCallAssistantAutoReplyWorker::class.java)
                    .addTag(WorkerType.MISSED_CALL_ASSISTANT.tag)
                    .addTag("extra:%s".format(phoneNumber))
                    .setInputData(
                        Data.Builder()
                            .putString(EXTRA_PENDING_AUTO_REPLY_PHONE_NUMBER, phoneNumber)
                            .build()
                    )
                    .setInitialDelay(whenToAlertFromNowInSeconds, TimeUnit.SECONDS)
                    .build()
            )
        }
    }
}
