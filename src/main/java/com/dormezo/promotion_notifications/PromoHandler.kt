/*
 * Turns a due promo into a posted system notification. handle first deletes the promo from
 * PromoNotificationsManager. It then posts only when the promo's channel is enabled and the
 * subclass agrees. Subclasses supply the show decision and the tap intent, and may adjust the
 * builder just before it is built. The promo's notificationId serves as both the PendingIntent
 * request code and the notify id.
 */
package com.dormezo.promotion_notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import app.contacts.util.NotificationChannels
import app.contacts.util.isChannelEnabled

abstract class PromoHandler<T : PromoNotification> {
    /**
     * Returns true only when a notification was posted. The promo is deleted before any check, so
     * one that is skipped is gone either way.
     */
    @WorkerThread
    open fun handle(context: Context, promoNotification: T): Boolean {
        //remove this promo notification from the manager
        PromoNotificationsManager.INSTANCE.delete(promoNotification)

        val notificationChannelId = context.getString(promoNotification.notificationChannelStringResId)
        val notificationManager = NotificationChannels.notificationManager(context)
        if (notificationManager.isChannelEnabled(notificationChannelId) && isNeededToShowNotification(promoNotification)) {
            val builder = NotificationChannels.createBuilder(context, notificationChannelId).apply {
                setSmallIcon(promoNotification.notificationIconResId)
                val contentTitle = promoNotification.notificationTitle
                setContentTitle(contentTitle)
                setAutoCancel(true)
                val contentText = promoNotification.notificationBody
                setContentText(contentText)

                val intent = prepareNotificationIntent(context, promoNotification)
                // Using the notification id as request code ties the PendingIntent to this promo's
                // notification; FLAG_ONE_SHOT allows it to be sent once and FLAG_IMMUTABLE keeps
                // senders from filling in the intent.
                val pendingIntent = PendingIntent.getActivity(context, promoNotification.notificationId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                setContentIntent(pendingIntent)

                // The hook runs last inside apply, after icon, texts, auto-cancel and content
                // intent are set, so an override can change any of them before build.
                prepareNotificationBuilderBeforeShowingIt(this, contentTitle, contentText)
            }
            val notification = builder.build()
            notificationManager.notify(promoNotification.notificationId, notification)

            return true
        }

        return false
    }

    @WorkerThread
    protected abstract fun isNeededToShowNotification(promoNotification: PromoNotification): Boolean

    @WorkerThread
    protected abstract fun prepareNotificationIntent(context: Context, promoNotification: PromoNotification): Intent

    /**
     * The default does nothing, so overriding is optional.
     */
    @WorkerThread
    protected open fun prepareNotificationBuilderBeforeShowingIt(builder: NotificationCompat.Builder, contentTitle: String, contentText: String) = Unit
}
