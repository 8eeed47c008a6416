package com.dormezo.job_task;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.dormezo.syncmecore.job_task.JobCompat;

/**
 * Base of the app's JobScheduler tasks (run by JobTaskService). Subclasses do their work in
 * execute; executeTask is public so a task can also be run directly.
 */
public abstract class BaseTask<T> extends JobCompat<T> {

    public BaseTask(@Nullable T jobParameters) {
        super(jobParameters);
    }

    @WorkerThread
    @NonNull
    public abstract BaseJobTaskService.JobTaskExecutionResult execute(@NonNull Context context);

    @WorkerThread
    @NonNull
    @Override
    public BaseJobTaskService.JobTaskExecutionResult executeTask(@NonNull Context context) {
        return execute(context);
    }
}
