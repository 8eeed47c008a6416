/*
 * Saves the user's card in the background through WorkManager and reports the outcome. saveMeCard
 * and retrySavingMeCard check MeCardRepository.isSaving and enqueue a one-shot MeCardSavingWorker.
 * execute marks the repository as saving, clears any earlier failure notification, loads the card
 * and dispatches a saving-ended or saving-failed event on the main thread. When no listener
 * receives the failure event, a notification offers a retry action, which goes through
 * MeCardSavingBroadcastReceiver back into scheduleWork, and a tap that opens the card screen.
 */
package com.dormezo.job_task

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.contacts.util.NotificationChannels
import app.contacts.util.isChannelEnabled
import app.events.EventBus
import lifecycle.LifecycleEvent
import app.prefs.AppPreferences
import app.util.resolveColor
import app.util.runOnMainThread
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.activities.main_activity.MainActivityScreen
import com.dormezo.general.enums.NotificationType
import com.dormezo.general.enums.WorkerType
import com.dormezo.syncmeapp.R
import mecard.events.MeCardSavingEnded
import mecard.events.MeCardSavingFailed
import sync.trigger.MeCardRepository

class MeCardSavingWorker(context : Context, workerParams : WorkerParameters) :
    BaseWorker(context, workerParams) {

    private val mMeCardController = MeCardRepository
    private val mConfigsAppState: AppPreferences = AppPreferences

    @WorkerThread
    override fun execute(): ListenableWorker.Result {
        // Marks the repository as saving for this run; the companion entry points and the retry
        // receiver check isSaving before they enqueue.
        mMeCardController.setSaving(true)

        // Removes the notification from an earlier failed attempt, because the error notification
        // is posted under this same id.
        runOnMainThread {
            NotificationChannels.notificationManager(
                applicationContext).cancel(NotificationType.FAILED_SAVING_ME_CARD.id)
        }

        val meCard = mMeCardController.loadMeCard(local = false)
        // The temporary photo path is read only when a card was loaded; the ended event gets true
        // when that path is non-null.
        val meCardTempPhotoPath = if (meCard == null) null else mConfigsAppState.meCardTempPhotoPath

        // Success needs both a non-null card and the repository's isSavedSuccessfully flag, read
        // after the load.
        val success = meCard != null &&
                mMeCardController.isSavedSuccessfully

        runOnMainThread {
            if (success) {
                LifecycleEvent.ON_ACTIVITY_CREATED
                MeCardSavingEnded(meCardTempPhotoPath != null).dispatch()
            } else {
                val dispatchResult = MeCardSavingFailed().dispatch()
                // The notification is a fallback: it is posted only when the event bus reports
                // that no listener received the failure event.
                if (dispatchResult == EventBus.DispatchResult.NO_LISTENERS)
                    showSaveMeCardErrorNotification(applicationContext)
            }
        }

        mMeCardController.setSaving(false)
        // Every path that reaches this line returns success, so WorkManager does not retry a
        // failed save; the failure is reported only through the event and the notification.
        return ListenableWorker.Result.success()
    }


    companion object {

        val TAG: String = WorkerType.ME_CARD_SAVING.tag

        /**
         * Uses plain enqueue, not unique work, so only the callers' isSaving checks stop duplicate
         * runs.
         */
        private fun scheduleWork(context : Context) {
            WorkManager.getInstance(context)
                .enqueue(OneTimeWorkRequest.Builder(MeCardSavingWorker::class.java).addTag(TAG)
                    .build())
        }

        /**
         * Returns false without enqueueing while a save is flagged; unlike saveMeCard, it does not
         * call startSaving.
         */
        fun retrySavingMeCard(context : Context) : Boolean {
            if (MeCardRepository.isSaving)
                return false

            scheduleWork(context)
            return true
        }

        @UiThread
        fun saveMeCard(context : Context) : Boolean {
            if (MeCardRepository.isSaving)
                return false

            MeCardRepository.startSaving()

            scheduleWork(context)

            return true
        }

        @UiThread
        fun showSaveMeCardErrorNotification(context : Context) {
            val channelId = context.getString(R.string.channel_id__general)
            val notificationManager = NotificationChannels.notificationManager(context)
            // Nothing is posted if the user has disabled the general channel.
            if (!notificationManager.isChannelEnabled(channelId))
                return

            val builder = NotificationChannels.createBuilder(context,
                channelId)
                .setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
                .setContentTitle(
                    context.getString(R.string.notification__failed_saving_mecard_title))
                .setContentText(
                    context.getString(R.string.notification__failed_saving_mecard_desc))
                .setTicker(context.getString(R.string.notification__failed_saving_mecard_title))

            // The retry action broadcasts to MeCardSavingBroadcastReceiver, defined below, instead
            // of opening a screen.
            val retryIntent =
                PendingIntent.getBroadcast(context, 0,
                    Intent(context,
                        MeCardSavingBroadcastReceiver::class.java),
                    PendingIntent.FLAG_IMMUTABLE)
            builder.addAction(NotificationCompat.Action(R.drawable.notification_ic_retry,
                context.getString(R.string.notification__failed_saving_mecard__option_retry),
                retryIntent))

            builder.setAutoCancel(true)


            val intent = Intent(context, MainActivity::class.java)
            MainActivity.prepareIntent(intent, false, MainActivityScreen.ME_CARD)

            // A tap opens MainActivity prepared for the ME_CARD screen, using the notification id
            // as request code; the auto-cancel set above dismisses the notification.
            val pendingIntent =
                PendingIntent.getActivity(context,
                    NotificationType.FAILED_SAVING_ME_CARD.id,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE)

            builder.setContentIntent(pendingIntent)


            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            builder.setColor(resolveColor(context,
                R.color.notification_background))
            notificationManager.notify(NotificationType.FAILED_SAVING_ME_CARD.id, builder.build())
        }
    }

    class MeCardSavingBroadcastReceiver : BroadcastReceiver() {
        /**
         * Handles the notification's retry action; it does nothing while a save is flagged and,
         * unlike saveMeCard, does not call startSaving.
         */
        override fun onReceive(context : Context, intent : Intent) {
            if (!MeCardRepository.isSaving)
                scheduleWork(context)
        }
    }
}
