/*
 * Fetches the missed-call assistant SMS link from the web service and stores it in
 * AppPreferences.callAssistantLink. It runs as unique work that waits for a network, enqueued by
 * reschedule.
 */
package com.dormezo.job_task

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import app.prefs.AppPreferences
import com.dormezo.general.enums.WorkerType
import com.dormezo.web_services.smartcloud.SMServicesFacade

class MissedCallAssistantSmsLinkJobTask(context : Context, workerParams : WorkerParameters) :
    BaseWorker(context, workerParams) {

    @WorkerThread
    override fun execute() : ListenableWorker.Result {
        // An unsuccessful response and any exception both end in Result.failure, so WorkManager
        // does not retry, and the stored link keeps its previous value.
        try {
            val response = SMServicesFacade.INSTANCE.getMissedCallAssistantWebService().getSmsLink()
            if (response.isSuccess) {
                AppPreferences.callAssistantLink = response.smsLink
                return Result.success()
            }
        } catch (e : Exception) {
        }

        return Result.failure()
    }

    companion object {
        private val TAG = WorkerType.MISSED_CALL_ASSISTANT_SMS_LINK.tag

        @WorkerThread
        fun reschedule(context : Context) {
            // REPLACE under the same unique name cancels any pending or running request first, so
            // only the newest fetch is queued; it waits for a connected network.
            WorkerManagerUtils.getWorkManager(context)
                .enqueueUniqueWork(
                    TAG,
                    ExistingWorkPolicy.REPLACE,
                    OneTimeWorkRequest.Builder(MissedCallAssistantSmsLinkJobTask::class.java)
                        .addTag(TAG)
                        .setConstraints(
                            Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build())
                        .build())
        }
    }
}
