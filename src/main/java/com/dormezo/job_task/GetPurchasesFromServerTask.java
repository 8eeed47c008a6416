/*
 * Background job that fetches purchases for the Google Play platform from the billing web service
 * and hands them to InAppBillingManager. The job parameter is a Boolean passed through to the
 * request. A null response or any exception asks for a reschedule. prepareLollipopJobBuilder
 * describes the JobScheduler job under the GET_SERVER_PURCHASES id, together with its parameter.
 */
package com.dormezo.job_task;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dormezo.in_app_billing.InAppBillingManager;
import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.dormezo.syncmecore.job_task.JobCompat;
import com.dormezo.web_services.smartcloud.SMServicesFacade;
import com.dormezo.web_services.smartcloud.billing.response.DCGetPurchasesResponse;

import java.util.Locale;

public class GetPurchasesFromServerTask extends BaseTask<Boolean> {

    public GetPurchasesFromServerTask(final boolean updateSmList) {
        super(updateSmList);
    }

    @NonNull
    @Override
    @WorkerThread
    public BaseJobTaskService.JobTaskExecutionResult execute(@NonNull final Context context) {
        try {
            final boolean updateSmList = getJobParameters();
            // Locale.toString gives forms such as "en_US", not a bare language code.
            final String languageCode = Locale.getDefault().toString();
            final DCGetPurchasesResponse lastPurchasesFromServer = SMServicesFacade.INSTANCE
                    .getBillingWebService()
                    .getPurchases(InAppBillingManager.PlatformType.GOOGLE_PLAY.getPlatformTypeInt(), languageCode, updateSmList);

            if (lastPurchasesFromServer != null) {
                InAppBillingManager.INSTANCE.onRetrievePurchasesFromServer(context, lastPurchasesFromServer);
                return BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS;
            }
        } catch (Exception e) {
            // Any failure, including unboxing a null parameter, leads to a retry and not to
            // success.
            return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;
        }

        return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;
    }

    @NonNull
    @Override
    public JobCompat.IJobTaskType getType() {
        return JobTaskType.GET_SERVER_PURCHASES;
    }

    @NonNull
    @Override
    protected JobInfo.Builder prepareLollipopJobBuilder(@NonNull final Context ctx) {
        final ComponentName component = new ComponentName(ctx, JobTaskService.class);
        // Starts with no minimum delay, must run within 5000 ms, needs any network and is
        // persisted across device reboots.
        JobInfo.Builder builder = new JobInfo.Builder(getType().getJobId(), component)
                .setMinimumLatency(0)
                .setOverrideDeadline(5000)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        ;

        // Attaches the Boolean parameter to the job so that execute can read it back through
        // getJobParameters.
        BaseJobTaskService.prepareJobBuilderToPutParameters(builder, getJobParameters());

        return builder;
    }
}
