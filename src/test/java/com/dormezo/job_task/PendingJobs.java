/*
 * Test helper that looks up a job in the JobScheduler by id and runs its task the way
 * JobTaskService builds it. The job must target JobTaskService. Its extras may carry JSON params
 * for the task's constructor. The task executes on a background thread through CallerIdTestEnv.bg,
 * and its execution result comes back to the caller.
 */
package com.dormezo.job_task;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.dormezo.syncmecore.job_task.JobCompat;
import com.google.gson.Gson;

/** Runs a scheduled job as JobTaskService builds it: task class and params from the job id and extras. */
public final class PendingJobs {
    private PendingJobs() {
    }

    public static JobInfo pending(Context context, int jobId) {
        // Returns null when no job with that id is pending. run then fails with a
        // NullPointerException on the next line.
        return context.getSystemService(JobScheduler.class).getPendingJob(jobId);
    }

    public static BaseJobTaskService.JobTaskExecutionResult run(Context context, int jobId) throws Exception {
        JobInfo job = pending(context, jobId);
        // The job id alone picks the task type, and from it the task class and the params class.
        JobTaskType type = JobTaskType.getTaskTypeByID(jobId);
        assertEquals(JobTaskService.class.getName(), job.getService().getClassName());
        String json = job.getExtras().getString("JOB_JSON_PARAMS");
        Class<? extends JobCompat> cls = type.getTaskClassById();
        // Without JOB_JSON_PARAMS the task needs a public no-argument constructor. Otherwise Gson
        // turns the JSON into the type's params class, and the task needs a public constructor
        // that takes that class.
        JobCompat<?> task = json == null ? cls.getConstructor().newInstance()
                : cls.getConstructor(type.getJobParamsClass()).newInstance(new Gson().fromJson(json, type.getJobParamsClass()));
        // JobTaskService runs the task on a worker thread
        return com.dormezo.caller_id.CallerIdTestEnv.bg(() -> ((BaseTask<?>) task).execute(context));
    }
}
