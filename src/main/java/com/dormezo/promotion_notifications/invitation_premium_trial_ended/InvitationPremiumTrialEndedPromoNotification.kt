/*
 * Defines the promo that offers buying premium when the premium earned by inviting friends ends.
 * scheduleAccordingToPremiumExpirationTime builds one with the expiration time as trigger and a
 * one-hour window, then hands it to PromoNotificationsManager in the background. When PromoService
 * fires it, the private Handler decides whether to show it (only for users without full premium),
 * builds the purchase screen intent and applies big-text styling. Only the two longs are stored
 * with the object; title and body come from resources at call time.
 */
package com.dormezo.promotion_notifications.invitation_premium_trial_ended

import android.content.Context
import android.content.Intent
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.general.enums.NotificationType
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.general.enums.PromoNotificationTaskType
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.promotion_notifications.PromoHandler
import com.dormezo.promotion_notifications.PromoNotification
import com.dormezo.promotion_notifications.PromoNotificationsManager
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import java.util.concurrent.TimeUnit

/**
 * Fires when the premium granted for inviting friends runs out, offering to buy premium.
 */
class InvitationPremiumTrialEndedPromoNotification(
        private val whenToTrigger: Long,
        private val executionWindowDurationInSeconds: Long
) : PromoNotification() {

    companion object {
        /**
         * A fixed UID keeps stored serialized promos readable while the class stays compatible.
         */
        private const val serialVersionUID: Long = 6083254291730064187L

        /** Schedules the promo for the given expiration time; a time already past schedules nothing. */
        @AnyThread
        fun scheduleAccordingToPremiumExpirationTime(expirationTime: Long) {
            // Example: with the clock at 1,000 ms, an expiration of 1,000 returns here and an
            // expiration of 1,001 schedules.
            if (expirationTime <= System.currentTimeMillis()) return
            // The window is TimeUnit.HOURS.toSeconds(1), which is 3,600 seconds.
            PromoNotificationsManager.INSTANCE.addInBackground(
                    InvitationPremiumTrialEndedPromoNotification(expirationTime, TimeUnit.HOURS.toSeconds(1)))
        }
    }

    /**
     * The no-arg form gives a trigger time of 0 and a window of 0.
     */
    constructor() : this(0, 0)

    override fun getDateToTriggerInMilliseconds(): Long = whenToTrigger

    override fun getDeltaExecutionWindowInSeconds(): Long = executionWindowDurationInSeconds

    /**
     * Every instance returns the same stateless Handler object.
     */
    override fun getPromoHandler(): PromoHandler<InvitationPremiumTrialEndedPromoNotification> = Handler

    override fun getNotificationChannelStringResId(): Int = R.string.channel_id__general

    /**
     * Resolved from the app context on each call, so the text follows the current resources
     * instead of being serialized with the promo.
     */
    override fun getNotificationTitle(): String =
            App.getAppContext().getString(R.string.invitation_premium_trial_ended_promo_notification__title)

    override fun getNotificationBody(): String =
            App.getAppContext().getString(R.string.invitation_premium_trial_ended_promo_notification__desc)

    override fun getNotificationIconResId(): Int = R.drawable.ic_stat_notification_sync_icon

    /**
     * Because this id is also the storage key, every instance of this promo shares one id.
     */
    override fun getNotificationId(): Int = NotificationType.INVITATION_PREMIUM_FREE_TRIAL_ENDING_SOON_PROMO.id

    override fun getTaskType(): PromoNotificationTaskType = PromoNotificationTaskType.INVITATION_PREMIUM_TRIAL_ENDED_PROMO_NOTIFICATION

    /** Opens the purchase screen; skipped for a user who is premium anyway. */
    private object Handler : PromoHandler<InvitationPremiumTrialEndedPromoNotification>() {
        @WorkerThread
        override fun isNeededToShowNotification(promoNotification: PromoNotification): Boolean =
                !PremiumFeatures.isFullPremium()

        @WorkerThread
        override fun prepareNotificationIntent(context: Context, promoNotification: PromoNotification): Intent =
                InAppBillingActivity.createIntent(context, PrePurchaseScreen.PREMIUM_TRIAL_ENDING_SOON_PROMO_NOTIFICATION)

        @WorkerThread
        override fun prepareNotificationBuilderBeforeShowingIt(builder: NotificationCompat.Builder, contentTitle: String, contentText: String) {
            // BigTextStyle lets the body expand past a single collapsed line.
            builder.setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(contentText))
        }
    }
}
