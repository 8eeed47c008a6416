/*
 * Periodically scans device contacts for duplicates and posts a notification that opens
 * ContactsDuplicatesActivity when the number of duplicate groups has changed. execute first checks
 * a two-notification cap for users without the merge feature and checks that the general channel
 * is enabled. It then queues its successor through reschedule, checks the contacts permission and
 * runs DuplicateFinder over all loaded contacts. The new group count is compared with the stored
 * duplicateGroupsNumber, and duplicateNotificationTimesShownForNonPremium grows after each
 * notification. reschedule sets an initial delay of one day, or seven days when the contact cache
 * holds 500 or more contacts.
 */
package com.dormezo.job_task

import android.annotation.SuppressLint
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
import app.collections.collectionSize
import app.contacts.ContactCache
import app.contacts.DeviceContactMapper
import app.contacts.util.NotificationChannels
import app.contacts.util.isChannelEnabled
import app.permissions.groups.ContactsGroup
import app.prefs.AppPreferences
import app.util.runOnMainThread
import com.dormezo.activities.contacts_duplicates.ContactsDuplicatesActivity
import com.dormezo.general.enums.NotificationType
import com.dormezo.general.enums.WorkerType
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmeapp.R
import contacts.duplicates.DuplicateFinder
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ContactsMergeTaskService(context: Context, workerParams: WorkerParameters) : BaseWorker(context, workerParams) {
    @SuppressLint("MissingPermission", "InlinedApi")
    @WorkerThread
    override fun execute(): Result {
        // After two notifications the counter reads 2, so for users without merge access every
        // later run returns here. This return also comes before reschedule, so no successor is
        // queued.
        if (AppPreferences.duplicateNotificationTimesShownForNonPremium >= 2 &&
                !PremiumFeatures.hasAccessToMergeDuplicatesFeature()) return Result.success()

        //notification for this service can be disabled
        val notificationManager = NotificationChannels.notificationManager(applicationContext)
        val channelId = applicationContext.getString(R.string.channel_id__general)
        // Returning here also skips reschedule below, so a run that finds the channel disabled
        // queues no successor.
        if (!notificationManager.isChannelEnabled(channelId)) return Result.success()

        reschedule(applicationContext)

        // This check comes after reschedule, so a missing contacts permission ends this run but
        // keeps the schedule.
        if (!ContactsGroup.isAllowed(applicationContext)) return Result.success()

        try {
            val deviceContacts = DeviceContactMapper.loadAllContacts(false)
            val currentContactsDuplicateCount = AppPreferences.duplicateGroupsNumber
            // A null result from DuplicateFinder ends the run as success with nothing posted.
            val duplicateGroupsList = DuplicateFinder
                    .findDuplicates(deviceContacts, null) ?: return Result.success()

            // Both the sizing here and the loop below work on a fresh ArrayList copied from the
            // finder's result.
            val duplicateGroupsListSize = ArrayList(duplicateGroupsList).collectionSize()
            // Notifies only on a change. For example, 4 groups against a stored 4 posts nothing
            // while 5 against 4 does, and zero groups never notify.
            if (duplicateGroupsListSize == 0 ||
                    duplicateGroupsListSize == currentContactsDuplicateCount) return Result.success()

            val notificationBuilder = NotificationChannels.createBuilderForRes(applicationContext, R.string.channel_id__general)
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
            notificationBuilder.setContentTitle(applicationContext.getString(R.string.notification__contacts_duplicates_found_title))

            // Searches group by group for the first contact with a non-empty display name. The
            // inner break leaves only the contact loop, and the check after it ends the group loop
            // once a name is found.
            var duplicateContactToUse: SyncDeviceContact? = null
            for (duplicateGroup in ArrayList(duplicateGroupsList)) {
                for (duplicateContact in duplicateGroup.getContacts()) {
                    val displayName = duplicateContact.displayName
                    if (!displayName.isNullOrEmpty()) {
                        duplicateContactToUse = duplicateContact
                        break
                    }
                }

                if (!duplicateContactToUse?.displayName.isNullOrEmpty()) break
            }

            // With a name, the plural string gets the group count as quantity plus the name and
            // count minus one; for example, 3 groups give the name and 2. With no named contact, a
            // fallback string shows only the count.
            val contentText = duplicateContactToUse?.displayName?.let {
                applicationContext.resources.getQuantityString(
                        R.plurals.notification__contacts_duplicates_found_desc,
                        duplicateGroupsListSize,
                        it,
                        duplicateGroupsListSize - 1
                )
            } ?: applicationContext.getString(R.string.notification__contacts_duplicates_found_desc_no_names, duplicateGroupsListSize)
            notificationBuilder.setContentText(contentText)
            notificationBuilder.setAutoCancel(true)

            val duplicatesViewIntent = Intent(applicationContext, ContactsDuplicatesActivity::class.java)
            // The intent is marked before being wrapped, so the activity can tell it was opened
            // from this notification.
            ContactsDuplicatesActivity.markLaunchedFromNotification(duplicatesViewIntent)

            // The type's id is both request code and notification id, so a newer post replaces an
            // older one. The PendingIntent fires once and is immutable.
            val notificationId = NotificationType.CONTACTS_DUPLICATIONS.id
            notificationBuilder.setContentIntent(PendingIntent.getActivity(applicationContext, notificationId, duplicatesViewIntent,
                    PendingIntent.FLAG_ONE_SHOT or
                            PendingIntent.FLAG_IMMUTABLE))

            // The expanded style repeats the description as both its title and its text.
            val notificationStyle = NotificationCompat.BigTextStyle()
            notificationStyle.setBigContentTitle(contentText)
            notificationStyle.bigText(contentText)
            notificationBuilder.setStyle(notificationStyle)

            notificationManager.notify(notificationId, notificationBuilder.build())

            // The counter grows after each notify whatever the premium status, and it feeds the
            // cap checked at the start of execute.
            AppPreferences.duplicateNotificationTimesShownForNonPremium++
        } catch (e: Exception) {
            // Any exception in the try block, from loading contacts to posting, asks WorkManager
            // to retry this run with the request's exponential backoff.
            return Result.retry()
        }

        return Result.success()
    }

    companion object {
        private val TAG = WorkerType.CONTACTS_MERGER.tag

        private const val MIN_TIME_TO_RESCHEDULE_IN_SECONDS = 30L

        @JvmStatic
        @WorkerThread
        fun reschedule(context: Context) {
            val workManager = WorkerManagerUtils.getWorkManager(context)

            // The factor is 7 when the cache holds at least 500 contacts, else 1. A null cache
            // counts as small.
            val scalingFactor = if (ContactCache.getCachedContacts() != null &&
                    ContactCache.getCachedContacts()!!.size >= 500) {
                7
            } else {
                1
            }
            // With factor 1, the delay is 86,400,000 ms and the backoff is max(86,401,000,
            // 172,799,000) = 172,799,000 ms. With factor 7, they are 604,800,000 and 1,209,599,000
            // ms. The 30-second floor never applies, because one day already exceeds it.
            val minTimeInMillis = Math.max(MIN_TIME_TO_RESCHEDULE_IN_SECONDS * 1000, TimeUnit.DAYS.toMillis(scalingFactor.toLong()))
            val maxTimeInMillis = Math.max(minTimeInMillis + 1000, TimeUnit.DAYS.toMillis(scalingFactor.toLong()) * 2 - 1000)
            // REPLACE under TAG keeps one queued merge request, which waits for charging but needs
            // no network.
            workManager.enqueueUniqueWork(
                    TAG,
                    ExistingWorkPolicy.REPLACE,
                    OneTimeWorkRequest.Builder(ContactsMergeTaskService::class.java)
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
            // Replaces the queued request with one that starts after one second, backs off from
            // two seconds and doesn't wait for charging. The toast is posted to the main thread
            // because this method is marked for a worker thread.
            val workManager = WorkerManagerUtils.getWorkManager(context)

            val beginAndDeadlineSeconds = 1L

            workManager.enqueueUniqueWork(
                    TAG,
                    ExistingWorkPolicy.REPLACE,
                    OneTimeWorkRequest.Builder(ContactsMergeTaskService::class.java)
                            .addTag(TAG)
                            .setInitialDelay(beginAndDeadlineSeconds, TimeUnit.SECONDS)
                            .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    beginAndDeadlineSeconds * 2,
                                    TimeUnit.SECONDS
                            )
                            .setConstraints(
                                    Constraints.Builder()
                                            .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                                            .setRequiresCharging(false)
                                            .build()
                            )
                            .build()
            )

            runOnMainThread {  //just a test code - ignore
                Toast.makeText(context, "scheduled to run in about $beginAndDeadlineSeconds seconds", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
