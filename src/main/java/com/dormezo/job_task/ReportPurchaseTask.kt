/*
 * Sends a batch of in-app purchases to the billing web service as a persisted background job and
 * passes the server's reply to InAppBillingManager. The purchases travel inside a Serializable
 * PurchasesObject: prepareLollipopJobBuilder attaches it to the JobInfo, and execute reads it back
 * through jobParameters on a worker thread. A null reply or any exception during the call asks for
 * a reschedule, so the report is retried rather than dropped.
 */
package com.dormezo.job_task

import android.app.job.JobInfo
import android.content.ComponentName
import android.content.Context
import androidx.annotation.WorkerThread
import com.dormezo.in_app_billing.InAppBillingManager
import com.dormezo.in_app_billing.Purchase
import com.dormezo.syncmecore.job_task.BaseJobTaskService
import com.dormezo.syncmecore.job_task.JobCompat
import com.dormezo.web_services.smartcloud.SMServicesFacade
import java.io.Serializable
import java.util.concurrent.TimeUnit
import logging.Logger

class ReportPurchaseTask(purchaseReportParams: PurchasesObject) : BaseTask<ReportPurchaseTask.PurchasesObject>(purchaseReportParams) {

    /**
     * Holds the purchases in a concrete ArrayList so the whole object can be serialized into the
     * job's parameters.
     */
    class PurchasesObject(val purchases: ArrayList<Purchase>) : Serializable {
        companion object {
            private const val serialVersionUID = 5267830292065269437L
        }
    }

    constructor(purchases: ArrayList<Purchase>) : this(PurchasesObject(purchases))

    @WorkerThread
    override fun execute(context: Context): BaseJobTaskService.JobTaskExecutionResult {
        return try {
            // If jobParameters is null, the !! throws inside the try, and the catch below turns
            // that into a reschedule.
            val purchases = jobParameters!!.purchases

            val reportPurchaseResponse = SMServicesFacade.INSTANCE.billingWebService.reportPurchase(purchases)
            // Only a non-null reply updates local billing state and finishes the job.
            if (reportPurchaseResponse != null) {
                InAppBillingManager.onReportPurchaseServerResponse(context, reportPurchaseResponse)
                BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS

            } else
                BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE
        } catch (e: Exception) {
            Logger.logThrowable(e)
            BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE
        }
    }

    override fun getType(): JobCompat.IJobTaskType {
        return JobTaskType.SEND_PURCHASE
    }

    /**
     * The job waits at least one second, must run by MIN_DEADLINE, survives reboots and needs any
     * network. The purchases are attached to the builder so that execute can read them back.
     */
    override fun prepareLollipopJobBuilder(context: Context): JobInfo.Builder {
        val componentName = ComponentName(context, JobTaskService::class.java)

        return JobInfo.Builder(type.jobId, componentName)
                .setMinimumLatency(TimeUnit.SECONDS.toMillis(1))
                .setOverrideDeadline(MIN_DEADLINE)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).apply {
                    BaseJobTaskService.prepareJobBuilderToPutParameters(this, jobParameters)
                }
    }
}
