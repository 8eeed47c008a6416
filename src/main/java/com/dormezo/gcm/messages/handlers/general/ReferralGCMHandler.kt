/*
 * Handles a referral-gift push message whose JSON carries a gift expiry time. execute parses the
 * JSON into ReferralData and passes it to handleReferralData, which keeps it in referralData and,
 * only when the expiry is still in the future, saves it, dispatches premium and invite events,
 * schedules a follow-up promo notification and refreshes purchases. shouldShowNotification and
 * showNotification read the kept referralData, so execute must run first; showNotification also
 * assumes the data is present.
 */
package com.dormezo.gcm.messages.handlers.general

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat

import app.util.DateUtils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.caller_id.events.FriendsInviteEvent
import com.dormezo.caller_id.events.PremiumEvent
import com.dormezo.gcm.messages.handlers.GCMMessageHandler
import com.dormezo.general.enums.NotificationType
import com.dormezo.job_task.GetPurchasesFromServerTask
import com.dormezo.promotion_notifications.invitation_premium_trial_ended.InvitationPremiumTrialEndedPromoNotification
import com.dormezo.syncmeapp.R

import app.prefs.AppPreferences
import app.prefs.RemoteConfig

import app.contacts.util.NotificationChannels
import app.contacts.util.isChannelEnabled

import logging.Logger

class ReferralGCMHandler(data: String, context: Context) : GCMMessageHandler(data, context) {

    private val gson = Gson()
    /**
     * Stays null until execute parses a message.
     */
    private var referralData: ReferralData? = null

    class ReferralData {
        /**
         * Compared with System.currentTimeMillis, so it is epoch milliseconds; if the key is
         * missing it stays 0, which is in the past, so the gift is ignored.
         */
        @SerializedName("gift_expiry_date")
        var expirationDate: Long = 0
    }

    @WorkerThread
    override fun execute() {
        try {
            val giftData = gson.fromJson(data, ReferralData::class.java)
            handleReferralData(giftData)
        } catch (e: JsonSyntaxException) {
            Logger.logThrowable(e)
        }
    }

    @WorkerThread
    private fun handleReferralData(referralData: ReferralData) {
        // Kept before the expiry check, so an expired gift still lets shouldShowNotification run
        // and return false.
        this.referralData = referralData

        val expirationTimeFromSever = referralData.expirationDate
        // An expiry equal to the current time counts as expired, and nothing is saved, dispatched
        // or scheduled.
        if (expirationTimeFromSever <= System.currentTimeMillis()) {
            return
        }

        AppPreferences.referralExpirationDate = expirationTimeFromSever
        PremiumEvent(true, true).dispatch()
        FriendsInviteEvent(true).dispatch()

        InvitationPremiumTrialEndedPromoNotification.scheduleAccordingToPremiumExpirationTime(expirationTimeFromSever)
        GetPurchasesFromServerTask(false).executeTask(context.applicationContext)
    }

    @WorkerThread
    override fun shouldShowNotification(): Boolean {
        return if (referralData != null) {
            val referralExpirationTime = referralData!!.expirationDate
            referralExpirationTime > System.currentTimeMillis()
        } else false
    }

    @WorkerThread
    override fun showNotification() {
        //stop if the notification channel is disabled
        val channelId = context.getString(R.string.channel_id__general)
        val notificationManager = NotificationChannels.notificationManager(context)
        // Returns before building anything when the user has turned off the general channel.
        if (!notificationManager.isChannelEnabled(channelId)) {
            return
        }

        //prepare notification
        val builder = NotificationChannels.createBuilder(context, channelId)

        //small icon
        builder.setSmallIcon(R.drawable.ic_stat_notification_sync_icon)

        //text
        val notificationTitle = context.getString(R.string.gift_from_inviting_friends__notification_title)
        val currentTimeMillis = System.currentTimeMillis()
        // Whole days from now until the gift expires, saved for display elsewhere.
        val daysTillExpiration = DateUtils.getTimeDifferenceInUnits(currentTimeMillis, referralData!!.expirationDate, DateUtils.TimeUnitCompat.DAYS)
        AppPreferences.setPremiumExpirationDaysToShow(daysTillExpiration)

        // The subtitle shows the remotely configured gift length, not the days computed above.
        val text = context.getString(R.string.gift_from_inviting_friends__notification_subtitle, RemoteConfig.giftDurationIntervalDays)
        builder
                .setContentTitle(notificationTitle)
                .setContentText(text)
                .setTicker(notificationTitle)
                .setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND)

        //content intent
        val intent = Intent(context, MainActivity::class.java)
        // These extras tell MainActivity it was opened from this notification and pass the gift
        // expiry time.
        intent.putExtra("extra_from_friend_invite_gift_grant_notification", true).putExtra("extra_from_friend_invite_gift_grant_notification_expiration_time", referralData!!.expirationDate)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // This type's id serves as both the PendingIntent request code and the notification id, so
        // a newer gift notification replaces an older one.
        val notificationType = NotificationType.GENERAL_MESSAGE

        //expandable
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(notificationTitle)
        bigTextStyle.bigText(text)
        builder.setStyle(bigTextStyle)

        //create pending intent
        builder.setContentIntent(PendingIntent.getActivity(context, notificationType.id, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE))
        // Removes the notification once it is tapped.
        builder.setAutoCancel(true)

        val notification = builder.build()

        //notify
        notificationManager.notify(notificationType.id, notification)
    }

    companion object {
        @WorkerThread
        fun testForDebugging(context: Context, expirationTime: Long) {

        }
    }

}
