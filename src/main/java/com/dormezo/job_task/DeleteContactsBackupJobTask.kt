/*
 * Deletes one contacts backup file through GoogleDriveProvider as a job task, with the backup to
 * delete held in jobParameters. execute, run by the job system, first tries to initialize the
 * provider. If that fails, it posts a notification that opens GoogleDriveConnectActivity and ends
 * as success; otherwise a failed delete asks for a reschedule. executeImmediately performs the
 * same deletion for direct callers, with no notification, and asks for a reschedule on either
 * failure. prepareLollipopJobBuilder builds the JobScheduler job that routes this task to
 * JobTaskService.
 */
package com.dormezo.job_task

import android.app.PendingIntent
import android.app.job.JobInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import app.contacts.util.NotificationChannels
import app.contacts.util.isChannelEnabled
import com.dormezo.activities.google_drive_connect.GoogleDriveConnectActivity
import com.dormezo.contacts_backup.ContactsBackupManager
import com.dormezo.contacts_backup.GoogleDriveProvider
import com.dormezo.general.enums.NotificationType
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.job_task.BaseJobTaskService
import com.dormezo.syncmecore.job_task.BaseJobTaskService.JobTaskExecutionResult
import com.dormezo.syncmecore.job_task.JobCompat

class DeleteContactsBackupJobTask(contactsBackup: ContactsBackupManager.ContactsBackup) : BaseTask<ContactsBackupManager.ContactsBackup>(contactsBackup) {

    override fun getType(): JobCompat.IJobTaskType = JobTaskType.DELETE_BACKUP

    @WorkerThread
    override fun execute(context: Context): JobTaskExecutionResult {
        // If the provider can't be initialized, the task ends with RESULT_SUCCESS rather than
        // RESULT_RESCHEDULE, and the user is asked to reconnect through the notification instead.
        if (!GoogleDriveProvider.initializeIfPossible(App.getInstance())) {
            val notificationManager = NotificationChannels.notificationManager(context)
            val channelId = context.getString(R.string.channel_id__general)
            // With the general channel disabled nothing is shown, but the result is the same.
            if (notificationManager.isChannelEnabled(channelId)) {
                val builder = NotificationChannels.createBuilder(context, channelId)
                builder.setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
                builder.setContentTitle(context.getString(R.string.background_contact_upload_backup__failed_login_title))
                val contentText = context.getString(R.string.background_contact_upload_backup__failed_login_desc)
                builder.setContentText(contentText)
                val notificationStyle = NotificationCompat.BigTextStyle()
                notificationStyle.setBigContentTitle(contentText)
                notificationStyle.bigText(contentText)
                builder.setStyle(notificationStyle)

                val notificationIntent = Intent(context, GoogleDriveConnectActivity::class.java)
                // NEW_TASK lets the connect activity start from the PendingIntent outside an
                // existing task.
                notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val notificationId = NotificationType.FAILED_LOGIN_TO_GOOGLE_DRIVE_DURING_BACKGROUND_CONTACTS_BACKUP.id
                builder.setContentIntent(PendingIntent.getActivity(context, notificationId, notificationIntent,
                        PendingIntent.FLAG_ONE_SHOT or
                                PendingIntent.FLAG_IMMUTABLE))
                builder.setAutoCancel(true)
                notificationManager.notify(NotificationType.FAILED_LOGIN_TO_GOOGLE_DRIVE_DURING_DELETE_CONTACTS_BACKUP.id, builder.build())
            }
            return JobTaskExecutionResult.RESULT_SUCCESS
        }

        // jobParameters must be set here, since !! throws otherwise. A false result from the
        // delete asks for a reschedule.
        return if (!GoogleDriveProvider.deleteContactBackupFile(jobParameters!!.vcfFileName)) JobTaskExecutionResult.RESULT_RESCHEDULE
        else JobTaskExecutionResult.RESULT_SUCCESS
    }

    /**
     * Unlike execute, an initialization failure here returns RESULT_RESCHEDULE and posts nothing,
     * leaving the caller to decide what follows.
     */
    @WorkerThread
    fun executeImmediately(): JobTaskExecutionResult {
        if (!GoogleDriveProvider.initializeIfPossible(App.getInstance())) {
            return JobTaskExecutionResult.RESULT_RESCHEDULE
        }

        return if (!GoogleDriveProvider.deleteContactBackupFile(jobParameters!!.vcfFileName)) JobTaskExecutionResult.RESULT_RESCHEDULE
        else JobTaskExecutionResult.RESULT_SUCCESS
    }

    /**
     * The job id comes from the task type, so scheduling again under it replaces a pending job of
     * this type. Zero latency lets it run once any network is available, the MIN_DEADLINE override
     * runs it by then even without a network, and setPersisted keeps it across reboots.
     */
    override fun prepareLollipopJobBuilder(context: Context): JobInfo.Builder {
        val componentName = ComponentName(context, JobTaskService::class.java)
        val builder =
                JobInfo.Builder(type.jobId, componentName)
                        .setMinimumLatency(0L)
                        .setOverrideDeadline(MIN_DEADLINE)
                        .setPersisted(true)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

        // The fixed settings go on first. prepareJobBuilderToPutParameters then gets this same
        // builder with jobParameters, and that builder is what is returned.
        BaseJobTaskService.prepareJobBuilderToPutParameters(builder, jobParameters)

        return builder
    }
}
