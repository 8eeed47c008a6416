/*
 * Job that uploads wrong-match records through the sync adapter. Scheduling has two steps:
 * schedule saves the records set by setWrongMatchesForSchedulingOnly into JobStorage on a new
 * thread, and then schedules the job from that thread. execute later loads the records by key,
 * inserts them, and deletes the stored copy only after the insert succeeds. The job itself carries
 * no parameters.
 */
package com.dormezo.job_task;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.collections.CollectionUtils;
import app.permissions.groups.ContactsGroup;
import jobs.storage.JobStorage;

import com.dormezo.adapters.SmartCloudSyncAdapter;
import com.dormezo.db.wrong_matches.WrongMatchesDTO;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.dormezo.syncmecore.job_task.JobCompat;

import java.io.Serializable;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class SendWrongMatchesJobTask extends BaseTask<Void> {

    /**
     * The storage key is this prefix plus "wrong_matches", and schedule and execute share it.
     */
    private final static String KEYS_PREFIX = "send_wrongs_matches_job_";
    private final static String WRONG_MATCHES_KEY = KEYS_PREFIX + "wrong_matches";

    /**
     * Used only when scheduling; execute reads from JobStorage, not from this field.
     */
    private Collection<WrongMatchesDTO> mWrongMatchesForSchedulingOnly;

    public SendWrongMatchesJobTask() {
        super(null);
    }

    @SuppressLint("MissingPermission")
    @NonNull
    @Override
    @WorkerThread
    public BaseJobTaskService.JobTaskExecutionResult execute(@NonNull Context context) {
        // Without contacts permission the job ends as done without sending, and the stored records
        // are left in place.
        if (!ContactsGroup.INSTANCE.isAllowed(context)) {
            return BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS;
        }

        //send wrong matches
        JobStorage jobStorage = JobStorage.INSTANCE;
        Collection<WrongMatchesDTO> wrongMatches = (Collection<WrongMatchesDTO>) jobStorage.load(
                App.INSTANCE,
                WRONG_MATCHES_KEY);
        // A null or empty stored collection counts as nothing to send, and the job ends as
        // success.
        if (!CollectionUtils.isEmptyCollection(wrongMatches)) {
            try {
                SmartCloudSyncAdapter.INSTANCE.insertWrongMatches(wrongMatches);
                // Removal comes after the insert, so a failed insert leaves the records stored for
                // the rescheduled run.
                jobStorage.remove(App.INSTANCE, WRONG_MATCHES_KEY);
            } catch (Exception e) {
                return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;
            }
        }

        return BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS;
    }

    @NonNull
    @Override
    public JobCompat.IJobTaskType getType() {
        return JobTaskType.SEND_WRONG_MATCHES;
    }

    @NonNull
    @Override
    protected JobInfo.Builder prepareLollipopJobBuilder(@NonNull final Context ctx) {
        final ComponentName component = new ComponentName(ctx, JobTaskService.class);
        final JobInfo.Builder builder = new JobInfo.Builder(getType().getJobId(), component)
                .setMinimumLatency(0)
                .setOverrideDeadline(5000)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        BaseJobTaskService.prepareJobBuilderToPutParameters(builder, getJobParameters());

        return builder;
    }

    @Override
    public void schedule(final @NotNull Context context) {
        // With no records set, or an empty collection, nothing is stored and the job is not
        // scheduled.
        if (CollectionUtils.isEmptyCollection(mWrongMatchesForSchedulingOnly)) {
            return;
        }

        final Context appContext = context.getApplicationContext();

        //persist wrongs matches
        new Thread() {
            @Override
            public void run() {
                super.run();

                // The cast requires the collection passed in to be Serializable at runtime.
                // Otherwise this line throws on the new thread and the job is never scheduled.
                JobStorage.INSTANCE.save(appContext, WRONG_MATCHES_KEY, (Serializable) mWrongMatchesForSchedulingOnly);
                SendWrongMatchesJobTask.super.schedule(appContext);
            }
        }.start();
    }

    @NonNull
    public SendWrongMatchesJobTask setWrongMatchesForSchedulingOnly(@NonNull final Collection<WrongMatchesDTO> wrongMatches) {
        mWrongMatchesForSchedulingOnly = wrongMatches;
        return this;
    }
}
