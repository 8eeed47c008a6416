/*
 * Sends a caller-id update for one contact to the caller-id web service as a persisted background
 * job. The update is made of the phone number, the contact name and a suggested name. The
 * constructors pack the three strings into a serializable params object, and
 * prepareLollipopJobBuilder builds a JobInfo for JobTaskService that carries it. execute reads the
 * params through getJobParameters and maps the service response to either a success or a
 * reschedule result.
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

public class UpdateCallerIdJobTask extends BaseTask<UpdateCallerIdJobTask.UpdateCallerIdJobTaskParams> {

    static class UpdateCallerIdJobTaskParams implements Serializable {
        /**
         * The fixed serialVersionUID keeps serialized params readable after compatible changes to
         * this class; changing it breaks reading older serialized instances.
         */
        private static final long serialVersionUID = -7241084013369384986L;

        private final String mContactPhoneNumber;
        private final String mContactName;
        private final String mSuggestedName;

        public UpdateCallerIdJobTaskParams(final String mContactPhoneNumber, final String mContactName, final String mSuggestedName) {
            this.mContactPhoneNumber = mContactPhoneNumber;
            this.mContactName = mContactName;
            this.mSuggestedName = mSuggestedName;
        }

        /**
         * The accessors are static and take the params object as an argument instead of reading
         * this, so passing null throws a NullPointerException.
         */
        static String getContactName(final UpdateCallerIdJobTaskParams updateCallerIdJobTaskParams) {
            return updateCallerIdJobTaskParams.mContactName;
        }

        static String getContactPhoneNumber(final UpdateCallerIdJobTaskParams updateCallerIdJobTaskParams) {
            return updateCallerIdJobTaskParams.mContactPhoneNumber;
        }

        static String getSuggestedName(final UpdateCallerIdJobTaskParams updateCallerIdJobTaskParams) {
            return updateCallerIdJobTaskParams.mSuggestedName;
        }
    }

    public UpdateCallerIdJobTask(final String contactPhoneNumber, final String contactName, final String suggestedName) {
        this(new UpdateCallerIdJobTaskParams(contactPhoneNumber, contactName, suggestedName));
    }

    public UpdateCallerIdJobTask(@NonNull final UpdateCallerIdJobTaskParams params) {
        super(params);
    }

    @NonNull
    @Override
    public JobCompat.IJobTaskType getType() {
        return JobTaskType.UPDATE_CALLER_ID;
    }

    @NonNull
    @Override
    @WorkerThread
    public BaseJobTaskService.JobTaskExecutionResult execute(@NonNull final Context context) {
        final UpdateCallerIdJobTaskParams taskParameters = getJobParameters();

        // Rescheduling is the default. A null response, an unsuccessful response and a thrown
        // exception all leave the task to be rescheduled; only a non-null response whose isSuccess
        // is true yields success.
        BaseJobTaskService.JobTaskExecutionResult taskExecutionResult = BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;

        try {
            // Only the first three arguments come from the stored params; the last two are always
            // null here.
            final BaseDCResponse response = SMServicesFacade.INSTANCE.getCallerIdService().updateCallerId(UpdateCallerIdJobTaskParams.getContactPhoneNumber(taskParameters),
                    UpdateCallerIdJobTaskParams.getContactName(taskParameters),
                    UpdateCallerIdJobTaskParams.getSuggestedName(taskParameters),
                    null,
                    null
            );

            if (response != null && response.isSuccess()) {
                taskExecutionResult = BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS;
            }
        } catch (Exception e) {
            // task will be rescheduled
        }

        return taskExecutionResult;
    }

    @NonNull
    @Override
    protected JobInfo.Builder prepareLollipopJobBuilder(@NonNull Context context) {
        ComponentName mServiceComponent = new ComponentName(context, JobTaskService.class);
        // Scheduling matches the experiment tracker job: one id per task type, an immediate start
        // allowed, and a 5000 ms override deadline. The job is also persisted across reboots and
        // requires any network type.
        JobInfo.Builder builder = new JobInfo.Builder(getType().getJobId(), mServiceComponent)
                .setMinimumLatency(0)
                .setOverrideDeadline(5 * 1000)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        BaseJobTaskService.prepareJobBuilderToPutParameters(builder, getJobParameters());

        return builder;
    }
}
