/*
 * Background job that reports a finished call, with its phone number and duration, to the caller
 * ID service. The number and duration travel as a Serializable CallEndedParams attached to the
 * job. execute reads them back, succeeds only on a non-null, successful response and reschedules
 * otherwise.
 */
package com.dormezo.job_task;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.dormezo.syncmecore.job_task.JobCompat;
import com.dormezo.web_services.responses.BaseDCResponse;
import com.dormezo.web_services.smartcloud.SMServicesFacade;

import java.io.Serializable;

public class ReportCallEndedParamsTask extends BaseTask<ReportCallEndedParamsTask.CallEndedParams> {
    /**
     * Serializable so it can be attached to the scheduled job and read back in execute.
     */
    static class CallEndedParams implements Serializable {
        private static final long serialVersionUID = -669910924117554063L;

        final String phoneNumber;
        final long duration;

        public CallEndedParams(String phoneNumber, long duration) {
            this.phoneNumber = phoneNumber;
            this.duration = duration;
        }
    }

    public ReportCallEndedParamsTask(final @NonNull CallEndedParams params) {
        super(params);
    }

    public ReportCallEndedParamsTask(final String phoneNumber, final long callDuration) {
        this(new CallEndedParams(phoneNumber, callDuration));
    }

    @NonNull
    @Override
    @WorkerThread
    public BaseJobTaskService.JobTaskExecutionResult execute(@NonNull final Context context) {
        final CallEndedParams params = getJobParameters();

        try {
            // The service takes the duration first and the number second, the reverse of the
            // params constructor.
            final BaseDCResponse genericResponse = SMServicesFacade.INSTANCE.getCallerIdService().reportCallEnded(params.duration, params.phoneNumber);
            // A null response, an unsuccessful response and any exception, including one from a
            // null parameter object, all lead to a reschedule, so the report is retried.
            if (genericResponse != null && genericResponse.isSuccess()) {
                return BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS;
            } else {
                return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;
            }
        } catch (Exception e) {
            return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;
        }
    }

    @NonNull
    @Override
    public JobCompat.IJobTaskType getType() {
        return JobTaskType.REPORT_CALL_ENDED;
    }

    @NonNull
    @Override
    protected JobInfo.Builder prepareLollipopJobBuilder(@NonNull final Context ctx) {
        ComponentName component = new ComponentName(ctx, JobTaskService.class);
        // Same schedule as the other tasks here: no minimum delay, a 5000 ms deadline, any
        // network, and persisted across reboots.
        JobInfo.Builder builder = new JobInfo.Builder(getType().getJobId(), component)
                .setMinimumLatency(0)
                .setOverrideDeadline(5000)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        ;

        BaseJobTaskService.prepareJobBuilderToPutParameters(builder, getJobParameters());

        return builder;
    }
}
