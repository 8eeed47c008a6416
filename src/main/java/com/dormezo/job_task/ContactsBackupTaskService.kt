/*
 * Runs the automatic contacts backup as a WorkManager job and keeps it recurring. execute first
 * checks that automatic backup may be used, then calls reschedule so the next run is queued before
 * anything else can end this one. When the contacts permission is missing, it posts a notification
 * that opens the permission dialog instead of backing up. Otherwise it calls ContactsBackupManager
 * and reports success or failure to AnalyticsService. reschedule enqueues one unique one-time
 * request named by TAG, so each run replaces any queued successor with a new one.
 */
package com.dormezo.job_task

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import app.contacts.util.NotificationChannels
import app.contacts.util.isChannelEnabled
import app.permissions.groups.ContactsBackupGroup
import com.dormezo.activities.permission_dialog.PermissionDialogActivity
import com.dormezo.contacts_backup.ContactsBackupManager
import com.dormezo.contacts_backup.VCFHelper
import com.dormezo.general.enums.NotificationType
import com.dormezo.general.enums.WorkerType
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import app.prefs.AppSettings
import permissions.PermissionGroup

class ContactsBackupTaskService(context: Context, workerParams: WorkerParameters) : BaseWorker(context, workerParams) {
    /**
     * Every path of execute returns success, so the next backup comes from the request that
     * reschedule enqueues and not from a retry of this run.
     */
    @WorkerThread
    override fun execute(): Result {
        // This check runs before reschedule. When automatic backup can't be used, no successor is
        // enqueued, and the chain stops until something calls reschedule again.
        if (!ContactsBackupGroup.canUseAutomaticBackup()) return Result.success()
        // The next run is queued before the permission check and the backup itself, so a missing
        // permission or a failed backup still leaves it scheduled.
        reschedule(applicationContext)

        AnalyticsService.trackContactsBackupEvent(AnalyticsService.ContactsBackupEvent.CONTACTS_BACKUP_TASK_SERVICE__STARTED_AUTO_BACKUP)

        // Without the permission the run makes no backup. It only tells the user and logs a
        // failure event.
        if (!ContactsBackupGroup.isAllowed(applicationContext)) {
            val notificationManager = NotificationChannels.notificationManager(applicationContext)
            val channelId = applicationContext.getString(R.string.channel_id__general)
            // A disabled general channel skips only the notification; the failure event below is
            // still tracked.
            if (notificationManager.isChannelEnabled(channelId)) {
                val builder = NotificationChannels.createBuilder(applicationContext, channelId)
                val contentTitle = applicationContext.getString(R.string.contacts_permissions_missing_for_auto_contacts_backup__notification_title)
                val contentText = applicationContext.getString(R.string.contacts_permissions_missing_for_auto_contacts_backup__notification_desc)
                builder.setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(contentText))
                        .setAutoCancel(true)

                // The dialog asks for the CONTACTS group alone. The flags start it in a new task
                // from a non-activity context and keep it out of history once it is left.
                val dialogIntent = PermissionDialogActivity.createIntent(applicationContext, false, EnumSet.of(PermissionGroup.CONTACTS))
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        or Intent.FLAG_ACTIVITY_NEW_TASK)

                // The notification type's id is both the PendingIntent request code and the
                // notification id, so a repost replaces the earlier one. FLAG_UPDATE_CURRENT
                // refreshes the intent, FLAG_ONE_SHOT lets it fire once, and FLAG_IMMUTABLE states
                // the mutability that newer Android versions require.
                val notificationId = NotificationType.MISSING_CONTACTS_PERMISSION_FOR_CONTACTS_BACKUP.id
                builder.setContentIntent(PendingIntent.getActivity(applicationContext, notificationId,
                        dialogIntent,
                        PendingIntent.FLAG_ONE_SHOT or
                                PendingIntent.FLAG_UPDATE_CURRENT or
                                PendingIntent.FLAG_IMMUTABLE))
                notificationManager.notify(notificationId, builder.build())
            }

            AnalyticsService.trackContactsBackupEvent(AnalyticsService.ContactsBackupEvent.CONTACTS_BACKUP_TASK_SERVICE__FAILED_AUTO_BACKUP, "no contacts permission", 0L)
            return Result.success()
        }

        // Only the returned status is used, and any status other than SUCCESS is tracked as a
        // failed backup.
        val vcfStatus = ContactsBackupManager.createAutomaticBackUp(applicationContext, null).status

        if (vcfStatus == VCFHelper.VCFStatus.SUCCESS) {
            AnalyticsService.trackContactsBackupEvent(AnalyticsService.ContactsBackupEvent.CONTACTS_BACKUP_TASK_SERVICE__SUCCEEDED_AUTO_BACKUP)
        } else {
            AnalyticsService.trackContactsBackupEvent(AnalyticsService.ContactsBackupEvent.CONTACTS_BACKUP_TASK_SERVICE__FAILED_AUTO_BACKUP, "backup failed", 0L)
        }

        return Result.success()
    }

    companion object {
        private val TAG = WorkerType.CONTACTS_BACKUP.tag

        /**
         * This is the floor for the initial delay: a frequency below 30 seconds, zero included, is
         * raised to 30,000 ms.
         */
        private const val MIN_TIME_TO_RESCHEDULE_IN_SECONDS = 30L

        @WorkerThread
        fun reschedule(context: Context) {
            val workManager = WorkerManagerUtils.getWorkManager(context)

            // Returns before enqueueing anything when automatic backup is off, which leaves any
            // request already queued in place.
            if (!ContactsBackupGroup.canUseAutomaticBackup()) return

            val autoBackupFrequency = AppSettings.getAutoBackupFrequency()
            // For a one-day frequency of 86,400,000 ms, the delay is 86,400,000 ms and the backoff
            // is max(86,401,000, 172,799,000) = 172,799,000 ms. For a frequency of 0, they become
            // 30,000 and 31,000 ms, because the second max keeps the backoff at least one second
            // above the delay.
            val minTimeInMillis = Math.max(MIN_TIME_TO_RESCHEDULE_IN_SECONDS * 1000, autoBackupFrequency)
            val maxTimeInMillis = Math.max(minTimeInMillis + 1000, autoBackupFrequency * 2 - 1000)
            // REPLACE under the unique name TAG leaves only the newest request queued. That
            // request waits for the device to charge but needs no network.
            workManager.enqueueUniqueWork(
                    TAG,
                    ExistingWorkPolicy.REPLACE,
                    OneTimeWorkRequest.Builder(ContactsBackupTaskService::class.java)
                            .addTag(TAG)
                            .setInitialDelay(minTimeInMillis, TimeUnit.MILLISECONDS)
                            .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    maxTimeInMillis,
                                    TimeUnit.MILLISECONDS
                            )
                            .setConstraints(
                                    Constraints.Builder()
                                            .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                                            .setRequiresCharging(true)
                                            .build()
                            )
                            .build()
            )
        }

        @WorkerThread
        fun rescheduleForDebugOnly(context: Context) {
        }

        private fun showScheduledToast(context: Context, delayInMillis: Long) =
                Toast.makeText(context, "scheduled to launch in at least $delayInMillis ms", Toast.LENGTH_SHORT).show()

        private fun showContactsBackupDisabledToast(context: Context) =
                Toast.makeText(context, "contacts auto-backup is disabled. cannot schedule it", Toast.LENGTH_SHORT).show()
    }
}
