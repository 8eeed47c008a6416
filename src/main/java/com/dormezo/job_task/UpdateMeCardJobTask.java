/*
 * Queues a persisted JobScheduler job which, when JobTaskService runs it, asks MeCardSavingWorker
 * to retry saving the me-card. execute only triggers that retry and reports success, so this job
 * itself is never rescheduled by a failed save. The job setup matches the push registration task:
 * no delay, MIN_DEADLINE, any network, persisted.
 */
package com.dormezo.job_task;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.dormezo.syncmecore.job_task.JobCompat;

/**
 * Saves the me-card to the server; the save itself is done by MeCardSavingWorker.
 */
public class UpdateMeCardJobTask extends BaseTask<Void> {

    /**
     * Takes no parameters. Null goes to JobCompat as the job parameters.
     */
    public UpdateMeCardJobTask() {
        super(null);
    }

    @WorkerThread
    @NonNull
    @Override
    public BaseJobTaskService.JobTaskExecutionResult execute(@NonNull Context context) {
        // A save already running counts as done.
        MeCardSavingWorker.Companion.retrySavingMeCard(context);
        // Success is returned whatever retrySavingMeCard does.
        return BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS;
    }

    @NonNull
    @Override
    public JobCompat.IJobTaskType getType() {
        return JobTaskType.UPDATE_ME_CARD;
    }

    @NonNull
    @Override
    protected JobInfo.Builder prepareLollipopJobBuilder(@NonNull final Context ctx) {
        final ComponentName component = new ComponentName(ctx, JobTaskService.class);
        final JobInfo.Builder builder = new JobInfo.Builder(getType().getJobId(), component)
                .setMinimumLatency(0)
                .setOverrideDeadline(MIN_DEADLINE)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        BaseJobTaskService.prepareJobBuilderToPutParameters(builder, getJobParameters());

        return builder;
    }
}
