/*
 * Builds the reminder promo for users who opened the app but never registered. Default arguments
 * set the trigger one day after construction and a one-hour window, so each instance computes its
 * own time when it is created. Unlike the base default, it does not wait for registration. Its
 * Handler rechecks the registration flag when the promo fires, so a user who registered meanwhile
 * gets nothing. Tapping the promo opens SplashActivity.
 */
package com.dormezo.promotion_notifications.not_registered

import android.content.Context
import android.content.Intent
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import app.prefs.AppPreferences
import com.dormezo.activities.SplashActivity
import com.dormezo.general.enums.NotificationType
import com.dormezo.general.enums.PromoNotificationTaskType
import com.dormezo.promotion_notifications.PromoHandler
import com.dormezo.promotion_notifications.PromoNotification
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import java.util.concurrent.TimeUnit

/**
 * Reminds a user who opened the app but never registered. Added on every unregistered launch, so
 * each launch pushes the reminder a day further.
 */
class NotRegisteredNotification(
        private val whenToTrigger: Long = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1),
        private val executionWindowDurationInSeconds: Long = TimeUnit.HOURS.toSeconds(1)
) : PromoNotification() {

    companion object {
        /**
         * A fixed UID keeps stored serialized promos readable while the class stays compatible.
         */
        private const val serialVersionUID: Long = -3389150873410269318L
    }

    override fun getDateToTriggerInMilliseconds(): Long = whenToTrigger

    override fun getDeltaExecutionWindowInSeconds(): Long = executionWindowDurationInSeconds

    /**
     * Every instance shares the same stateless Handler.
     */
    override fun getPromoHandler(): PromoHandler<NotRegisteredNotification> = Handler

    override fun getNotificationChannelStringResId(): Int = R.string.channel_id__general

    /**
     * Read from resources on each call; the text is not stored in the serialized promo.
     */
    override fun getNotificationTitle(): String =
            App.getAppContext().getString(R.string.not_registered_notification__title)

    override fun getNotificationBody(): String =
            App.getAppContext().getString(R.string.not_registered_notification__desc)

    override fun getNotificationIconResId(): Int = R.drawable.ic_stat_notification_sync_icon

    /**
     * This id is also the storage key, so all instances of this promo share it.
     */
    override fun getNotificationId(): Int = NotificationType.NOT_REGISTERED.id

    override fun getTaskType(): PromoNotificationTaskType = PromoNotificationTaskType.NOT_REGISTERED_PROMO_NOTIFICATION

    /** The reminder is for unregistered users, so it must not wait for registration. */
    override fun isRequiredToBeRegistered(): Boolean = false

    private object Handler : PromoHandler<NotRegisteredNotification>() {
        @WorkerThread
        override fun isNeededToShowNotification(promoNotification: PromoNotification): Boolean =
                !AppPreferences.isRegistered

        @WorkerThread
        override fun prepareNotificationIntent(context: Context, promoNotification: PromoNotification): Intent =
                Intent(context, SplashActivity::class.java)

        @WorkerThread
        override fun prepareNotificationBuilderBeforeShowingIt(builder: NotificationCompat.Builder, contentTitle: String, contentText: String) {
            builder.setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(contentText))
        }
    }
}
