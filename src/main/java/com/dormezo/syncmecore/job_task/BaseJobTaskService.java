/*
 * Runs scheduled Android jobs. Job parameters are stored as JSON in the JobInfo extras, together
 * with a run counter. When the system starts a job, the subclass maps the job id to a task class
 * and a parameter class. The task is then rebuilt by reflection and run on a new thread. The
 * task's result and the run counter decide whether the job finishes or asks to be rescheduled.
 */
package com.dormezo.syncmecore.job_task;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;

import logging.Logger;

public abstract class BaseJobTaskService extends JobService {

    // keys
    private static final String JOB_JSON_PARAMS = "JOB_JSON_PARAMS";
    /**
     * The run counter starts at 1. A job built without parameters has no extras, so the counter is
     * read back as 0.
     */
    private static final String CURRENT_RUN_NUMBER = "CURRENT_RUN_NUMBER";

    public enum JobTaskExecutionResult {
        RESULT_SUCCESS,
        RESULT_RESCHEDULE
    }

    /**
     * The returned class needs either a public no-argument constructor or a public constructor
     * taking exactly the class from getJobTaskParamsById.
     */
    @NonNull
    protected abstract Class<? extends JobCompat> getJobTaskClassById(int jobId);

    @NonNull
    protected abstract Class<?> getJobTaskParamsById(int jobId);

    public static void prepareJobBuilderToPutParameters(JobInfo.Builder builder, Object jobParams) {
        // With no parameters no extras are set, so the task is later built with its no-argument
        // constructor.
        if (jobParams == null) return;

        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(JOB_JSON_PARAMS, new Gson().toJson(jobParams));
        bundle.putInt(CURRENT_RUN_NUMBER, 1);

        builder.setExtras(bundle);
    }

    protected void executeJob(final JobCompat jobTask, final JobParameters jobParameters) {
        new Thread() {
            @Override
            public void run() {
                // This stays RESULT_RESCHEDULE if executeTask throws, so a failing task counts as
                // a retry.
                JobTaskExecutionResult jobTaskExecutionResult = JobTaskExecutionResult.RESULT_RESCHEDULE;

                try {
                    jobTaskExecutionResult = jobTask.executeTask(getApplicationContext());
                } catch (Exception ignore) {
                }

                switch (jobTaskExecutionResult) {
                    case RESULT_SUCCESS:
                        jobFinished(jobParameters, false);
                        break;
                    case RESULT_RESCHEDULE:
                        int currentRunNumber = jobParameters.getExtras().getInt(CURRENT_RUN_NUMBER);
                        // Example with the default limit of 20: run number 20 finishes for good,
                        // while run 19 is raised to 20 and rescheduled.
                        if (currentRunNumber >= jobTask.getRetryLimit()) {
                            jobFinished(jobParameters, false);
                        } else {
                            ++currentRunNumber;

                            jobParameters.getExtras().putInt(CURRENT_RUN_NUMBER, currentRunNumber);

                            jobFinished(jobParameters, true);
                        }
                        break;
                }
            }
        }.start();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        int jobId = jobParameters.getJobId();
        Class<? extends JobCompat> jobTaskClassById = getJobTaskClassById(jobId);
        Class<?> jobParamsClassById = getJobTaskParamsById(jobId);
        try {
            Object jobParams = null;

            String jobParamsJson = jobParameters.getExtras().getString(JOB_JSON_PARAMS);
            if (jobParamsJson != null) {
                jobParams = new Gson().fromJson(jobParamsJson, jobParamsClassById);
            }

            JobCompat jobTask;
            if (jobParams != null) {
                Constructor<? extends JobCompat> jobTaskConstructorWithJobParams = jobTaskClassById.getConstructor(jobParamsClassById);
                jobTask = jobTaskConstructorWithJobParams.newInstance(jobParams);
            } else {
                jobTask = jobTaskClassById.newInstance();
            }

            executeJob(jobTask, jobParameters);
        } catch (Exception e) {
            Logger.logError("couldn't create or launch job. exception: " + e);
            // Returning false tells the system no work is in progress, so jobFinished is not
            // expected for this start.
            return false;
        }
        // Returning true means work continues on the background thread, which calls jobFinished
        // when it ends.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }
}
