/*
 * Queues one experiment tracking event as a persisted background job and sends it to the
 * experiments web service when the job runs. The constructors pack the six event fields into a
 * serializable params object. prepareLollipopJobBuilder builds a JobInfo for JobTaskService that
 * carries those params, and executeTask reads them through getJobParameters to make the track
 * call.
 */
package com.dormezo.job_task;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.dormezo.syncmecore.job_task.JobCompat;
import com.dormezo.web_services.smartcloud.SMServicesFacade;

import java.io.Serializable;

/**
 * Will send the tracker information for sync experiments
 */
public class DormeZoExperimentTrackerJobTask extends JobCompat<DormeZoExperimentTrackerJobTask.DormeZoExperimentTrackerJobTaskParams> {

    /**
     * Holds the event fields as final values. It is Serializable because prepareLollipopJobBuilder
     * hands the whole object to BaseJobTaskService.prepareJobBuilderToPutParameters.
     */
    static class DormeZoExperimentTrackerJobTaskParams implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized instances readable after compatible changes to
         * this class; changing it makes previously serialized params fail to deserialize.
         */
        private static final long serialVersionUID = -3501084517216848830L;

        final String experimentId;
        final int experimentVersion;
        final int variantId;
        final String action;
        final String value;
        final String tag;

        DormeZoExperimentTrackerJobTaskParams(final String experimentId, final int experimentVersion, final int variantId, final String action, final String value, final String tag) {
            this.experimentId = experimentId;
            this.experimentVersion = experimentVersion;
            this.variantId = variantId;
            this.action = action;
            this.value = value;
            this.tag = tag;
        }
    }

    public DormeZoExperimentTrackerJobTask(final String experimentId,
                                          final int experimentVersion,
                                          final int variantId,
                                          final String action,
                                          final String value,
                                          final String tag) {
        this(new DormeZoExperimentTrackerJobTaskParams(experimentId, experimentVersion, variantId, action, value, tag));
    }

    public DormeZoExperimentTrackerJobTask(final DormeZoExperimentTrackerJobTaskParams params) {
        super(params);
    }

    @NonNull
    @Override
    public IJobTaskType getType() {
        return JobTaskType.DORMEZO_EXPERIMENT_TRACKER;
    }

    /**
     * Any exception from the track call, such as a network failure, becomes RESULT_RESCHEDULE. A
     * call that returns normally always counts as success, because nothing it returns is checked.
     */
    @NonNull
    @Override
    @WorkerThread
    protected BaseJobTaskService.JobTaskExecutionResult executeTask(final Context context) {
        final DormeZoExperimentTrackerJobTaskParams taskParameters = getJobParameters();

        try {
            SMServicesFacade.INSTANCE.getExperimentsServiceWebService().track(taskParameters.experimentId, taskParameters.experimentVersion, taskParameters.variantId, taskParameters.action, taskParameters.value, taskParameters.tag);
            return BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS;
        } catch (Exception e) {
            return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;
        }
    }

    @NonNull
    @Override
    protected JobInfo.Builder prepareLollipopJobBuilder(@NonNull Context context) {
        ComponentName mServiceComponent = new ComponentName(context, JobTaskService.class);
        // The job id comes from the task type, so every task of this type shares one id. The job
        // may start at once and is persisted across reboots. It asks for any network, but the 5 *
        // 1000 = 5000 ms override deadline lets it run by then even if that requirement is still
        // unmet.
        JobInfo.Builder builder = new JobInfo.Builder(getType().getJobId(), mServiceComponent)
                .setMinimumLatency(0)
                .setOverrideDeadline(5 * 1000)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        BaseJobTaskService.prepareJobBuilderToPutParameters(builder, getJobParameters());

        return builder;
    }
}
