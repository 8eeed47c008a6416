/*
 * Uploads a contacts backup file to Google Drive as a persisted job, tagging the upload with the
 * contact count and backup timestamp. If Drive backup is turned off, or Drive can't be
 * initialized, the job ends as success instead of retrying. In the Drive case it first posts a
 * notification that opens GoogleDriveConnectActivity, provided the general channel is enabled. A
 * null upload result reschedules the job, and a non-null one is reported to ContactsBackupManager.
 * The ContactsBackup is passed through BaseTask, attached to the JobInfo, and read back as
 * jobParameters.
 */
package com.dormezo.job_task

import android.app.Notification
import android.app.PendingIntent
import android.app.job.JobInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import com.google.android.gms.drive.metadata.CustomPropertyKey
import com.dormezo.activities.google_drive_connect.GoogleDriveConnectActivity
import com.dormezo.contacts_backup.ContactsBackupManager
import com.dormezo.contacts_backup.GoogleDriveProvider
import com.dormezo.general.enums.NotificationType
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.job_task.BaseJobTaskService
import com.dormezo.syncmecore.job_task.BaseJobTaskService.JobTaskExecutionResult
import com.dormezo.syncmecore.job_task.JobCompat
import app.contacts.util.NotificationChannels
import app.contacts.util.isChannelEnabled
import app.prefs.AppSettings
import java.io.File

class UploadContactsBackupToGoogleDriveJobTask(contactsBackup: ContactsBackupManager.ContactsBackup) : BaseTask<ContactsBackupManager.ContactsBackup>(contactsBackup) {

    @WorkerThread
    override fun execute(context: Context): BaseJobTaskService.JobTaskExecutionResult {
        // Returning success here makes the scheduler drop the job rather than retry it while the
        // feature is off.
        if(!AppSettings.isBackupToGoogleDriveEnabled())
            return JobTaskExecutionResult.RESULT_SUCCESS

        // When Drive can't be initialized, the job notifies the user and finishes instead of
        // rescheduling.
        if(!GoogleDriveProvider.initializeIfPossible(App.appInstance)) {
            val generalNotificationChannelId = context.getString(R.string.channel_id__general)
            val notificationManagerCompat = NotificationChannels.notificationManager(context)

            // If the user has disabled the general channel, no notification is posted, but the job
            // still finishes as success.
            if(!notificationManagerCompat.isChannelEnabled(generalNotificationChannelId))
                return JobTaskExecutionResult.RESULT_SUCCESS

            val backgroundContactsBackupFailedToLoginNotificationTitle = context.getString(R.string.background_contact_upload_backup__failed_login_title)
            val backgroundContactsBackupFailedToLoginNotificationDesc = context.getString(R.string.background_contact_upload_backup__failed_login_desc)

            val notificationType = NotificationType.FAILED_LOGIN_TO_GOOGLE_DRIVE_DURING_BACKGROUND_CONTACTS_BACKUP
            val notificationBuilder = NotificationChannels.createBuilderForRes(context, R.string.channel_id__general)
            notificationBuilder.run {
                setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
                setContentTitle(backgroundContactsBackupFailedToLoginNotificationTitle)
                setContentText(backgroundContactsBackupFailedToLoginNotificationDesc)

                setStyle(NotificationCompat.BigTextStyle()
                    .setBigContentTitle(backgroundContactsBackupFailedToLoginNotificationDesc)
                    .bigText(backgroundContactsBackupFailedToLoginNotificationDesc))

                val goToDeviceStorageAdminIntent = Intent(context, GoogleDriveConnectActivity::class.java)
                goToDeviceStorageAdminIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The notification type id is used as the request code so this PendingIntent is
                // distinct per type. FLAG_ONE_SHOT lets it fire only once.
                val goToDeviceStorageAdminPendingIntent = PendingIntent.getActivity(
                        context,
                        notificationType.id,
                        goToDeviceStorageAdminIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
                )
                setContentIntent(goToDeviceStorageAdminPendingIntent)

                setAutoCancel(true)
            }

            val notification: Notification = notificationBuilder.build()
            // Notifying with the same type id replaces an earlier failure notification instead of
            // adding another.
            notificationManagerCompat.notify(notificationType.id, notification)

            return JobTaskExecutionResult.RESULT_SUCCESS
        }

        val properties = HashMap<CustomPropertyKey, String>()
        val contactsBackup = jobParameters!!
        // Both values are stored as strings in Drive custom properties, under fixed key names.
        properties[CustomPropertyKey("number_of_contacts_key", 1)] = contactsBackup.numberOfContacts.toString()
        properties[CustomPropertyKey("file_timestamp", 1)] = contactsBackup.timestamp.toString()

        // A null result means the upload did not complete, so the job is rescheduled below.
        val done = GoogleDriveProvider.uploadContactBackupFile(File(contactsBackup.deviceFilePath), properties)
        if(done != null) {
            ContactsBackupManager.onBackupCreatedOnCloud(contactsBackup)
            return JobTaskExecutionResult.RESULT_SUCCESS
        } else {
            return JobTaskExecutionResult.RESULT_RESCHEDULE
        }
    }

    override fun getType(): JobCompat.IJobTaskType {
        return JobTaskType.UPLOAD_BACKUP
    }

    /**
     * The job has no minimum delay, must run by MIN_DEADLINE, survives reboots and needs any
     * network.
     */
    override fun prepareLollipopJobBuilder(context: Context): JobInfo.Builder {
        val componentName = ComponentName(context, JobTaskService::class.java)

        return JobInfo.Builder(type.jobId, componentName)
                .setMinimumLatency(0)
                .setOverrideDeadline(MIN_DEADLINE)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).apply {
                    BaseJobTaskService.prepareJobBuilderToPutParameters(this, jobParameters)
                }
    }
}
