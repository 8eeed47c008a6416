/*
 * Registry of background job kinds. Each constant ties a JobScheduler job id to the task class
 * that runs it and to the class of its parameters. JobTaskService resolves incoming ids through
 * getTaskTypeByID. Each task's getType returns its constant, whose id is used to build the job.
 */
package com.dormezo.job_task;

import androidx.annotation.NonNull;

import com.dormezo.contacts_backup.ContactsBackupManager;
import com.dormezo.syncmecore.job_task.JobCompat;

enum JobTaskType implements JobCompat.IJobTaskType {
    /**
     * Ids are not contiguous. Each must stay unique, since the lookup returns the first match, and
     * must stay unchanged, since persisted jobs are resolved later by their id.
     */
    GET_SPAM(0, GetSpamJobTask.class, Void.class),

    REPORT_SPAM(1, ReportSpamJobTask.class, ReportSpamJobTask.ReportSpamJobTaskParams.class),

    OFFLINE_CALLER_ID(3, GetOfflineCallerIdsJobTask.class, Void.class),

    UPDATE_CALLER_ID(4, UpdateCallerIdJobTask.class, UpdateCallerIdJobTask.UpdateCallerIdJobTaskParams.class),

    REPORT_CALL_ENDED(5, ReportCallEndedParamsTask.class, ReportCallEndedParamsTask.CallEndedParams.class),

    GCM_REGISTRATION(40, GCMRegistrationJobTask.class, Void.class),

    UPDATE_ME_CARD(50, UpdateMeCardJobTask.class, Void.class),

    SEND_WRONG_MATCHES(60, SendWrongMatchesJobTask.class, Void.class),

    SEND_PURCHASE(70, ReportPurchaseTask.class, ReportPurchaseTask.PurchasesObject.class),

    GET_SERVER_PURCHASES(80, GetPurchasesFromServerTask.class, Void.class),

    DORMEZO_EXPERIMENT_TRACKER(81, DormeZoExperimentTrackerJobTask.class, DormeZoExperimentTrackerJobTask.DormeZoExperimentTrackerJobTaskParams.class),

    UPLOAD_BACKUP(82, UploadContactsBackupToGoogleDriveJobTask.class, ContactsBackupManager.ContactsBackup.class),

    DELETE_BACKUP(83, DeleteContactsBackupJobTask.class, ContactsBackupManager.ContactsBackup.class),

    FETCH_BIRTHDAYS(84, FetchBirthdaysJobTask.class, Void.class),

    EMAIL_INVITE_FRIENDS(85, EmailInviteFriendsJobTask.class, EmailInviteFriendsJobTask.EmailInviteFriendsJobTaskParams.class);

    /**
     * The scheduler id, shared by the JobInfo.Builder in each task and by the reverse lookup.
     */
    private final int jobId;
    @NonNull
    private final Class<? extends JobCompat> jobTaskClass;
    @NonNull
    private final Class<?> mJobParamsClass;

    JobTaskType(int jobId, @NonNull Class<? extends JobCompat> jobTaskClass, @NonNull Class<?> jobParamsClass) {
        this.jobId = jobId;
        this.jobTaskClass = jobTaskClass;
        mJobParamsClass = jobParamsClass;
    }

    /**
     * A linear scan over all constants, which returns null for an unregistered id such as 2.
     */
    public static JobTaskType getTaskTypeByID(int jobId) {
        for (JobTaskType type : values()) {
            if (type.jobId == jobId) {
                return type;
            }
        }

        return null;
    }

    @Override
    public int getJobId() {
        return jobId;
    }

    @NonNull
    @Override
    public Class<?> getJobParamsClass() {
        return mJobParamsClass;
    }

    @NonNull
    @Override
    public Class<? extends JobCompat> getTaskClassById() {
        return jobTaskClass;
    }
}
