/*
 * Background job that reports a phone number to the caller ID service with a spam flag and a
 * suggested name. The three values are packed into a Serializable params object attached to the
 * job, and execute reads them back to make the call. An empty number ends the job as done. A null
 * response, an unsuccessful response or an exception asks for a reschedule.
 */
package com.dormezo.job_task;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.util.StringUtils2;

import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.dormezo.syncmecore.job_task.JobCompat;
import com.dormezo.web_services.responses.BaseDCResponse;
import com.dormezo.web_services.smartcloud.SMServicesFacade;

import java.io.Serializable;

public class ReportSpamJobTask extends BaseTask<ReportSpamJobTask.ReportSpamJobTaskParams> {
    /**
     * Serializable so it can be attached to the scheduled job and read back in execute.
     */
    static class ReportSpamJobTaskParams implements Serializable {
        private static final long serialVersionUID = -570727892201412096L;

        final String phoneNumber;
        final boolean isSpam;
        final String suggestedName;

        public ReportSpamJobTaskParams(final String phoneNumber, final boolean isSpam, final String suggestedName) {
            this.phoneNumber = phoneNumber;
            this.isSpam = isSpam;
            this.suggestedName = suggestedName;
        }
    }

    public ReportSpamJobTask(final @NonNull ReportSpamJobTaskParams jobParameters) {
        super(jobParameters);
    }

    public ReportSpamJobTask(final String phoneNumber, final boolean isSpam, final String suggestedName) {
        this(new ReportSpamJobTaskParams(phoneNumber, isSpam, suggestedName));
    }

    @NonNull
    @Override
    @WorkerThread
    public BaseJobTaskService.JobTaskExecutionResult execute(final @NonNull Context context) {
        final ReportSpamJobTaskParams jobParameters = getJobParameters();

        try {
            final String phoneNumber = jobParameters.phoneNumber;
            // Returning success ends a job with no number for good, so it is never retried.
            if(StringUtils2.isEmpty(phoneNumber)) {
                return BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS;
            }

            // isSpam and suggestedName are passed through unchanged.
            final BaseDCResponse genericResponse = SMServicesFacade.INSTANCE.getCallerIdService().reportSpam(phoneNumber, jobParameters.isSpam, jobParameters.suggestedName);
            if(genericResponse != null && genericResponse.isSuccess()) {
                return BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS;
            }
            else {
                return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;
            }
        } catch (Exception e) {
            // Exceptions, such as a failure inside the service call, lead to a retry and not to a
            // lost report.
            return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;
        }
    }

    @NonNull
    @Override
    public JobCompat.IJobTaskType getType() {
        return JobTaskType.REPORT_SPAM;
    }

    @NonNull
    @Override
    protected JobInfo.Builder prepareLollipopJobBuilder(@NonNull final Context ctx) {
        final ComponentName component = new ComponentName(ctx, JobTaskService.class);
        // The job id comes from REPORT_SPAM. The job starts at once, must run within 5000 ms,
        // needs any network and persists across reboots.
        final JobInfo.Builder builder = new JobInfo.Builder(getType().getJobId(), component)
                .setMinimumLatency(0)
                .setOverrideDeadline(5000)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        ;

        BaseJobTaskService.prepareJobBuilderToPutParameters(builder, getJobParameters());

        return builder;
    }
}
