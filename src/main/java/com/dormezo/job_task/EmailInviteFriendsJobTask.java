/*
 * Sends email invitations to the user's friends as a background job on the platform job scheduler.
 * The sender's details, the list of invitees and the screen the invite came from are packed into
 * serializable parameters and attached to the job. When the job runs, executeTask prunes invitees
 * without an email or with the sender's own email, then makes a single web-service call for the
 * rest. Missing input or an empty list counts as success, while a failed or throwing call asks for
 * a reschedule.
 */
package com.dormezo.job_task;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.dormezo.network.responses.BaseResponse;
import com.dormezo.general.enums.PreInviteFriendsScreen;
import com.dormezo.invitations.EmailInvitationsManager;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.dormezo.syncmecore.utils.ClientInfo;
import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.dormezo.syncmecore.job_task.BaseJobTaskService.JobTaskExecutionResult;
import com.dormezo.syncmecore.job_task.JobCompat;
import com.dormezo.web_services.smartcloud.SMServicesFacade;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class EmailInviteFriendsJobTask extends JobCompat<EmailInviteFriendsJobTask.EmailInviteFriendsJobTaskParams> {

    /**
     * Serializable so that prepareJobBuilderToPutParameters can store it with the job. executeTask
     * reads the fields directly, and any of them may be null.
     */
    public static class EmailInviteFriendsJobTaskParams implements Serializable {
        private final EmailInvitationsManager.MyDetails currentUserDetails;
        private final Collection<EmailInvitationsManager.EmailInvite> emailsToSendInvitationsTo;
        private final PreInviteFriendsScreen preInviteFriendsScreen;

        public EmailInviteFriendsJobTaskParams(EmailInvitationsManager.MyDetails currentUserDetails, Collection<EmailInvitationsManager.EmailInvite> emailsToSendInvitationsTo, PreInviteFriendsScreen preInviteFriendsScreen) {
            this.currentUserDetails = currentUserDetails;
            this.emailsToSendInvitationsTo = emailsToSendInvitationsTo;
            this.preInviteFriendsScreen = preInviteFriendsScreen;
        }
    }

    /**
     * invite friends using email
     *
     * @param jobParameters the parameters needed for running the email-invite-friends-job
     */
    public EmailInviteFriendsJobTask(@Nullable EmailInviteFriendsJobTaskParams jobParameters) {
        super(jobParameters);
    }

    public EmailInviteFriendsJobTask(@Nullable EmailInviteFriendsJobTaskParams jobParameters, @NonNull Object jobPolicy) {
        super(jobParameters);
    }

    @Override
    public IJobTaskType getType() {
        return JobTaskType.EMAIL_INVITE_FRIENDS;
    }

    @Override
    protected JobTaskExecutionResult executeTask(Context context) {
        EmailInviteFriendsJobTaskParams jobTaskParams = getJobParameters();

        Collection<EmailInvitationsManager.EmailInvite> emailsToSendInvitesTo = jobTaskParams.emailsToSendInvitationsTo;
        PreInviteFriendsScreen preInviteFriendsScreen = jobTaskParams.preInviteFriendsScreen;
        EmailInvitationsManager.MyDetails userDetails = jobTaskParams.currentUserDetails;
        // With no details, or with an empty email, the outer check fails and the job reports
        // success without sending, so it is dropped rather than retried.
        String currentUserEmail = userDetails == null ? null : userDetails.getEmail();

        JobTaskExecutionResult jobTaskExecutionResult;
        if (emailsToSendInvitesTo != null && !TextUtils.isEmpty(currentUserEmail)) {
            //remove all friends without an email or with the same email as the current user
            for (Iterator<EmailInvitationsManager.EmailInvite> it = emailsToSendInvitesTo.iterator(); it.hasNext(); ) {
                String friendEmail = it.next().getEmail();
                if (TextUtils.isEmpty(friendEmail) || friendEmail.equals(currentUserEmail)) {
                    it.remove();
                }
            }

            // If pruning leaves nothing, there is nothing to send, and that counts as success.
            if (emailsToSendInvitesTo.size() == 0) {
                jobTaskExecutionResult = JobTaskExecutionResult.RESULT_SUCCESS;
            } else {
                try {
                    // Locale.toString gives a form such as "en_US". A null screen makes name()
                    // throw inside the try, which ends in a reschedule.
                    BaseResponse sendEmailInviteResponse = SMServicesFacade.INSTANCE.getInvitationsWebService().sentEmailInvite(userDetails, emailsToSendInvitesTo, Locale.getDefault().toString(), preInviteFriendsScreen.name(), ClientInfo.get());
                    // This flag is set whenever the call returns without throwing, even when the
                    // response then reports failure.
                    AppConfig.INSTANCE.setEmailInvitesSent(true);
                    // A null response and an unsuccessful one are treated the same way: the job is
                    // retried.
                    jobTaskExecutionResult = (sendEmailInviteResponse != null && sendEmailInviteResponse.isSuccess()) ? JobTaskExecutionResult.RESULT_SUCCESS : JobTaskExecutionResult.RESULT_RESCHEDULE;
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                    jobTaskExecutionResult = JobTaskExecutionResult.RESULT_RESCHEDULE;
                }
            }
        } else {
            jobTaskExecutionResult = JobTaskExecutionResult.RESULT_SUCCESS;
        }

        return jobTaskExecutionResult;
    }

    @Override
    protected JobInfo.Builder prepareLollipopJobBuilder(@NonNull Context context) {
                ComponentName serviceComponent = new ComponentName(context, JobTaskService.class);
                // The job id comes from the task type, so scheduling again with the same id
                // replaces the pending job. The job may start at once, must run within 5 seconds,
                // survives a reboot and needs any network connection.
                JobInfo.Builder builder = new JobInfo.Builder(getType().getJobId(), serviceComponent)
                        .setMinimumLatency(0)
                        .setOverrideDeadline(5 * 1000/*5 seconds*/)
                        .setPersisted(true)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

                // The parameters go into the job here, and executeTask reads them back through
                // getJobParameters when the service runs.
                BaseJobTaskService.prepareJobBuilderToPutParameters(builder, getJobParameters());

                return builder;
    }
}
