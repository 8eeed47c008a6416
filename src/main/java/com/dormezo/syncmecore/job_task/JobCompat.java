/*
 * Base for a schedulable task carrying optional typed parameters. A subclass builds its
 * JobInfo.Builder, and schedule hands the built job to the system JobScheduler. BaseJobTaskService
 * later rebuilds the task and calls executeTask on a worker thread.
 */
package com.dormezo.syncmecore.job_task;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.util.StatusBarUtils;

public abstract class JobCompat<T> {
    protected final long MIN_DEADLINE = 5000;

    /**
     * Links a job id to its task and parameter classes, the two lookups BaseJobTaskService needs
     * to rebuild a task.
     */
    public interface IJobTaskType {
        int getJobId();

        @NonNull
        Class<? extends JobCompat> getTaskClassById();

        @NonNull
        Class<?> getJobParamsClass();
    }

    public abstract @NonNull
    IJobTaskType getType();

    @Nullable
    private final T mJobParameters;

    /**
     * BaseJobTaskService looks up a public constructor whose single argument is exactly the
     * parameter class.
     */
    public JobCompat(@Nullable T jobParameters) {
        mJobParameters = jobParameters;
    }

    @Nullable
    public T getJobParameters() {
        return mJobParameters;
    }

    /**
     * This is compared with the stored run number, which starts at 1.
     */
    protected int getRetryLimit() {
        return 20;
    }

    @WorkerThread
    @NonNull
    protected abstract BaseJobTaskService.JobTaskExecutionResult executeTask(@NonNull Context context);

    @NonNull
    protected abstract JobInfo.Builder prepareLollipopJobBuilder(@NonNull Context context);

    /**
     * The builder carries parameters only if the subclass passed it through
     * prepareJobBuilderToPutParameters.
     */
    public void schedule(@NonNull Context context) {
        JobInfo.Builder builder = prepareLollipopJobBuilder(context);

        JobScheduler jobScheduler = StatusBarUtils.getSystemService(context, JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }
}
