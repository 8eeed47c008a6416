/*
 * Defines a background job that fetches birthday data for every contact on the device by passing
 * all device contacts to BirthdaysSyncer. The job reports success when the sync returns true and
 * asks for a reschedule otherwise. It takes no parameters. Its schedule method is overridden to do
 * nothing, so calling schedule never queues it.
 */
package com.dormezo.job_task;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.dormezo.contacts.DeviceContactsManager;
import com.dormezo.sync.sync_engine.BirthdaysSyncer;
import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.dormezo.syncmecore.job_task.BaseJobTaskService.JobTaskExecutionResult;
import com.dormezo.syncmecore.job_task.JobCompat;

public class FetchBirthdaysJobTask extends JobCompat<Void> {

    public FetchBirthdaysJobTask() {
        super(null);
    }

    @Override
    public IJobTaskType getType() {
        return JobTaskType.FETCH_BIRTHDAYS;
    }

    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @Override
    protected JobTaskExecutionResult executeTask(Context context) {
        BirthdaysSyncer birthdaysSyncer = new BirthdaysSyncer();
        // Reading all device contacts needs READ_CONTACTS, as the annotation says; a false result
        // from sync turns into a retry.
        return birthdaysSyncer.sync(DeviceContactsManager.INSTANCE.getAllContacts()) ? JobTaskExecutionResult.RESULT_SUCCESS : JobTaskExecutionResult.RESULT_RESCHEDULE;
    }

    @Override
    protected JobInfo.Builder prepareLollipopJobBuilder(@NonNull Context context) {
                ComponentName serviceComponent = new ComponentName(context, JobTaskService.class);
                // The settings match the email invite job: it may start at once, must run within 5
                // seconds, is persisted and needs any network.
                JobInfo.Builder builder = new JobInfo.Builder(getType().getJobId(), serviceComponent)
                        .setMinimumLatency(0)
                        .setOverrideDeadline(5 * 1000/*5 seconds*/)
                        .setPersisted(true)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

                BaseJobTaskService.prepareJobBuilderToPutParameters(builder, getJobParameters());

                return builder;
    }

    @Override
    public void schedule(Context context) {
        // scheduling is disabled for this job
    }
}
