/*
 * Contacts backup promo that is shown up to three times, at 1, 14 and then 28 days after each
 * scheduling, in the 07 hour. It has a 16-hour window. The step is read from
 * AppPreferences.contactsBackupPromoCount, which indexes DAYS_TO_NOTIFY_FROM_FIRST_TRIGGER and is
 * incremented each time a promo is queued. When the handler shows one, it calls scheduleIfNeeded,
 * which queues the next step. Storing -1 in the count stops further scheduling and blocks showing.
 */
package com.dormezo.promotion_notifications.contacts_backup

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.AnyThread
import app.contacts.ContactCache
import app.contacts.util.NotificationChannels
import app.prefs.AppPreferences
import app.util.DateUtils
import app.util.DeviceUtils
import com.dormezo.general.enums.NotificationType
import com.dormezo.general.enums.PromoNotificationTaskType
import com.dormezo.promotion_notifications.PromoHandler
import com.dormezo.promotion_notifications.PromoNotification
import com.dormezo.promotion_notifications.PromoNotificationsManager
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import permissions.PermissionGroup
import permissions.PermissionHelper
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * whenToTrigger is an epoch time in milliseconds; executionWindowDurationInSeconds becomes the
 * retry backoff in PromoService.
 */
class ContactsBackupPromoNotification(
        private val whenToTrigger: Long,
        private val executionWindowDurationInSeconds: Long
) : PromoNotification() {

    companion object {
        /**
         * -1 lies outside 0 until the array size, so scheduleIfNeeded does nothing once it is
         * stored.
         */
        private const val NEVER_SHOW_AGAIN_COUNT_ID = -1
        private const val serialVersionUID: Long = -2407745216863733300L
        /**
         * Indexed by the stored count: 0 gives 1 day, 1 gives 14, 2 gives 28, and count 3 or more
         * schedules nothing.
         */
        private val DAYS_TO_NOTIFY_FROM_FIRST_TRIGGER = intArrayOf(1, 14, 28)

        /**
         * Takes now plus the given days, then sets the hour to 7. The minute, second and
         * millisecond fields are passed with 0 to DateUtils.setCalendarFields. For example, a call
         * at 15:30 with 14 lands 14 days later in the 07 hour.
         */
        private fun createToTriggerAfterXDaysFromNow(numberOfDaysToTriggerFromNow: Long): ContactsBackupPromoNotification {
            val calendar: Calendar = Calendar.getInstance().apply {
                timeInMillis = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(numberOfDaysToTriggerFromNow)
                set(Calendar.HOUR_OF_DAY, 7)
                DateUtils.setCalendarFields(this, 0, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND)

            }
            // 16 hours is 57,600 seconds.
            return ContactsBackupPromoNotification(calendar.timeInMillis, TimeUnit.HOURS.toSeconds(16))
        }

        @AnyThread
        fun scheduleForDebugOnly(numberOfSecondsToTriggerFromNow: Long) {
        }


        @JvmStatic
        @SuppressLint("WrongThread")
        @AnyThread
        fun scheduleIfNeeded() {
            // Reads, checks and writes the count in one runnable so the index and increment use
            // the same value.
            val runnable = Runnable {
                val contactsBackupPromoCount = AppPreferences.contactsBackupPromoCount
                if (contactsBackupPromoCount < DAYS_TO_NOTIFY_FROM_FIRST_TRIGGER.size && contactsBackupPromoCount >= 0) {
                    val daysFromNowToNotify = DAYS_TO_NOTIFY_FROM_FIRST_TRIGGER[contactsBackupPromoCount].toLong()
                    val notification = createToTriggerAfterXDaysFromNow(daysFromNowToNotify)
                    // Every instance shares one notification id, so any promo already held by the
                    // manager blocks a new one, and the count is not advanced.
                    if (PromoNotificationsManager.INSTANCE.getNotification(notification.notificationId.toString()) != null) {
                        return@Runnable
                    }
                    PromoNotificationsManager.INSTANCE.addInBackground(notification)
                    // Advanced only after the promo is added, so the next call moves to the
                    // following day offset.
                    AppPreferences.contactsBackupPromoCount = contactsBackupPromoCount + 1
                }
            }

            // On the main thread the work goes to the compute executor; otherwise it runs inline
            // on the caller.
            if (DeviceUtils.isMainThread()) {
                SyncExecutors.computeExecutor.execute(runnable)
            } else {
                runnable.run()
            }
        }

        /**
         * Storing the sentinel stops future scheduling. A promo the manager still holds stays
         * there but is suppressed by isNeededToShowNotification. Any notification already
         * displayed is cancelled by its fixed id.
         */
        fun setAsNeverShowAgain() {
            AppPreferences.contactsBackupPromoCount = NEVER_SHOW_AGAIN_COUNT_ID
            NotificationChannels.notificationManager(App.getAppContext()).cancel(NotificationType.CONTACTS_BACKUP_PROMO.id)
        }
    }

    /**
     * Trigger and window are zero, so reschedule would find the trigger in the past and skip it.
     */
    constructor() : this(0, 0)

    override fun getDateToTriggerInMilliseconds(): Long = whenToTrigger

    override fun getDeltaExecutionWindowInSeconds(): Long = executionWindowDurationInSeconds

    override fun getPromoHandler(): PromoHandler<ContactsBackupPromoNotification> = ContactsBackupPromoNotificationHandler

    override fun getNotificationChannelStringResId(): Int = R.string.channel_id__general

    @SuppressLint("MissingPermission")
    override fun getNotificationTitle(): String {
        val context: Context = App.getAppContext()
        return if (PermissionHelper.hasGroupPermission(context, PermissionGroup.CONTACTS)) {
            // With contacts permission the title is formatted with the cached contact count;
            // otherwise a fixed text is used.
            context.getString(R.string.contacts_backup_promo_notification__title, ContactCache.getContacts()!!.size)
        } else {
            context.getString(R.string.contacts_backup_promo_notification__title_no_permission)
        }
    }

    override fun getNotificationBody(): String = App.getAppContext().getString(R.string.contacts_backup_promo_notification__desc)

    override fun getNotificationIconResId(): Int = R.drawable.ic_stat_notification_sync_icon

    /**
     * This fixed id is used for manager lookup, PendingIntent request code, notify and cancel
     * alike.
     */
    override fun getNotificationId(): Int = NotificationType.CONTACTS_BACKUP_PROMO.id

    override fun getTaskType(): PromoNotificationTaskType = PromoNotificationTaskType.CONTACTS_BACKUP_PROMO_NOTIFICATION

    /**
     * False only once setAsNeverShowAgain has stored the sentinel.
     */
    fun isNeededToShowNotification(): Boolean =
            AppPreferences.contactsBackupPromoCount != NEVER_SHOW_AGAIN_COUNT_ID
}
