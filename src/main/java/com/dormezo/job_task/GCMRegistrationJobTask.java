/*
 * Registers the device's Firebase messaging token with the backend as a persisted JobScheduler job
 * run through JobTaskService. execute fetches the token on the worker thread and skips the server
 * call when the token equals the saved reg id; otherwise it sends the token with the "FCM" service
 * name. Only after a successful reply does it save the token and register it with HelpDeskManager.
 * A token fetch error, an empty token, a null or unsuccessful reply or a thrown exception each ask
 * for a reschedule instead of success.
 */
package com.dormezo.job_task;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.dormezo.syncmecore.job_task.JobCompat;
import com.dormezo.web_services.responses.BaseDCResponse;
import com.dormezo.web_services.smartcloud.SMServicesFacade;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import app.helpdesk.HelpDeskManager;
import app.prefs.AppPreferences;
import logging.Logger;

/**
 * Sends the push id to the backend (albums/set_push_id). Takes no parameters: the task reads the
 * current Firebase token itself and keeps it as the saved reg id once the server has it.
 */
public class GCMRegistrationJobTask extends BaseTask<Void> {

    /**
     * Push service name passed with the token to sendGCM.
     */
    private static final String PUSH_SERVICE = "FCM";

    public GCMRegistrationJobTask() {
        super(null);
    }

    @WorkerThread
    @NonNull
    @Override
    public BaseJobTaskService.JobTaskExecutionResult execute(@NonNull Context context) {
        final String token;
        try {
            // Tasks.await blocks this worker thread until Firebase returns the token; a failed or
            // interrupted task throws and lands in the catch below.
            token = Tasks.await(FirebaseMessaging.getInstance().getToken());
        } catch (Exception e) {
            Logger.logThrowable(e);
            return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;
        }
        // An empty or null token cannot be sent, so the job is retried later rather than reported
        // as done.
        if (TextUtils.isEmpty(token)) {
            return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;
        }
        // Already sent.
        if (token.equals(AppPreferences.INSTANCE.getGcmRegId())) {
            return BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS;
        }

        try {
            BaseDCResponse response = SMServicesFacade.INSTANCE.getGeneralService().sendGCM(token, PUSH_SERVICE);
            // A null reply counts as a failure. Nothing is saved, so the next run sends the same
            // token again.
            if (response == null || !response.isSuccess()) {
                return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
            return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE;
        }

        // The reg id is written only after the server accepted the token, which is what lets the
        // equality check above skip the call on later runs with the same token.
        AppPreferences.INSTANCE.setGcmRegId(token);
        HelpDeskManager.INSTANCE.registerDevice(context, token);
        return BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS;
    }

    @NonNull
    @Override
    public JobCompat.IJobTaskType getType() {
        return JobTaskType.GCM_REGISTRATION;
    }

    @NonNull
    @Override
    protected JobInfo.Builder prepareLollipopJobBuilder(@NonNull final Context ctx) {
        final ComponentName component = new ComponentName(ctx, JobTaskService.class);
        // The job is persisted across reboots, has no start delay, uses MIN_DEADLINE as the
        // deadline and accepts any network. It is keyed by the job id of the task type.
        final JobInfo.Builder builder = new JobInfo.Builder(getType().getJobId(), component)
                .setMinimumLatency(0)
                .setOverrideDeadline(MIN_DEADLINE)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // The constructor passes null, so the parameters handed on here are null for this task.
        BaseJobTaskService.prepareJobBuilderToPutParameters(builder, getJobParameters());

        return builder;
    }
}
