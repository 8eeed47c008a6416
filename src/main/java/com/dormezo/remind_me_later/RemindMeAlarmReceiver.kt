/*
 * Schedules and delivers "remind me later" notifications. scheduleRemindMeAlarm inserts the DTO on
 * a background thread, writes the returned row id back into it and arms an alarm on the main
 * thread. rescheduleAlarms re-arms every stored row the same way. The alarm broadcast carries only
 * the row id. onReceive keeps the broadcast alive with goAsync, reads and deletes the row off the
 * main thread, and posts a notification whose tap and call action both open the dialer with the
 * number. The row id also serves as the PendingIntent request code, which keeps different
 * reminders apart.
 */
package com.dormezo.remind_me_later

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import app.contacts.util.NotificationChannels
import app.util.runOnMainThread
import com.dormezo.db.DBProvider
import com.dormezo.db.remind_me_later.RemindMeLaterDTO
import com.dormezo.general.enums.NotificationType
import com.dormezo.syncmeapp.R
import com.dormezo.utils.AlarmManagerUtil
import kotlin.concurrent.thread

/**
 * Fires at the time of a stored "remind me later" entry and shows a notification to call the
 * number back. The entry is removed once shown.
 */
class RemindMeAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra reads as 0, so it and any non-positive id end here without touching the
        // database.
        val reminderId = intent.getLongExtra(EXTRA_REMINDER_ID, 0L)
        if (reminderId <= 0L) return
        val appContext = context.applicationContext
        // goAsync lets the work outlive onReceive. The finish call in finally releases the
        // broadcast even if the lookup throws.
        val pendingResult = goAsync()
        thread {
            try {
                val dao = DBProvider.instance.database.remindMeLaterDao
                // If no row has this id, nothing is shown and nothing is deleted.
                val reminder = dao.findById(reminderId)
                if (reminder != null) {
                    // The row is deleted before showing, so a second delivery of the same alarm
                    // finds nothing and posts no duplicate.
                    dao.deleteById(reminderId)
                    showNotification(appContext, reminder)
                }
            } finally {
                pendingResult.finish()
            }
        }
    }

    companion object {
        private const val EXTRA_REMINDER_ID = "EXTRA_REMINDER_ID"

        /** Stores the reminder (replacing one with the same id) and arms its alarm. */
        @JvmStatic
        fun scheduleRemindMeAlarm(context: Context, remindMeLaterDTO: RemindMeLaterDTO) {
            val appContext = context.applicationContext
            thread {
                // The generated id must be stored in the DTO before setAlarm, because it becomes
                // both the intent extra and the request code.
                remindMeLaterDTO.id = DBProvider.instance.database.remindMeLaterDao.insertAndReturnId(remindMeLaterDTO)
                runOnMainThread { setAlarm(appContext, remindMeLaterDTO) }
            }
        }

        /** Arms the alarms of all stored reminders again, e.g. after a reboot or an app update. */
        @JvmStatic
        fun rescheduleAlarms(context: Context) {
            val appContext = context.applicationContext
            thread {
                val reminders = DBProvider.instance.database.remindMeLaterDao.findAll()
                runOnMainThread { reminders.forEach { setAlarm(appContext, it) } }
            }
        }

        private fun setAlarm(context: Context, reminder: RemindMeLaterDTO) {
            // Reminders without a time get no alarm but stay stored.
            val remindTime = reminder.remindTime ?: return
            val intent = Intent(context, RemindMeAlarmReceiver::class.java)
                    .putExtra(EXTRA_REMINDER_ID, reminder.id)
            // The request code is id.toInt(). Re-arming the same reminder therefore produces an
            // equal PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras instead of
            // creating a second one.
            val pendingIntent = PendingIntent.getBroadcast(context, reminder.id.toInt(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            AlarmManagerUtil.setAlarm(context, remindTime, pendingIntent)
        }

        private fun showNotification(context: Context, reminder: RemindMeLaterDTO) {
            // A row without a number shows nothing, and it has already been deleted by this point.
            val phoneNumber = reminder.phoneNumber ?: return
            val dialIntent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The same PendingIntent serves both the tap and the call action below.
            val contentIntent = PendingIntent.getActivity(context, reminder.id.toInt(), dialIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val notification = NotificationChannels.createBuilderForRes(context, R.string.channel_id__remind_me)
                    .setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
                    .setContentTitle(context.getString(R.string.com_dormezo_notification_remind_me__title))
                    .setContentText(reminder.displayName ?: phoneNumber)
                    .setContentIntent(contentIntent)
                    .addAction(0, context.getString(R.string.com_dormezo_notification_remind_me__action_call), contentIntent)
                    .setAutoCancel(true)
                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                    .build()
            // The tag is the phone number and the id is fixed. Two reminders for the same number
            // replace each other, while different numbers appear side by side.
            try {
                NotificationChannels.notificationManager(context)
                        .notify(phoneNumber, NotificationType.MISSED_CALL_REMINDER.id, notification)
            } catch (e: SecurityException) {
                // notification permission missing
            }
        }
    }
}
