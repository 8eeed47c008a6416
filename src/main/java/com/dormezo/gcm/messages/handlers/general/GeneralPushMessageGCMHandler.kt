/*
 * Shows a server-sent text message only to a chosen range of app versions and OS levels. execute
 * parses the JSON and calls disableNotification when the installed app or device falls outside the
 * limits. showNotification posts the title and message on the general channel with a tap that
 * opens SplashActivity. showNotification depends on execute having stored generalData; otherwise
 * it returns without posting.
 */
package com.dormezo.gcm.messages.handlers.general

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import app.contacts.util.NotificationChannels
import app.contacts.util.isChannelEnabled
import app.prefs.AppPreferences
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dormezo.activities.SplashActivity
import com.dormezo.gcm.messages.handlers.GCMMessageHandler
import com.dormezo.general.enums.NotificationType
import com.dormezo.syncmeapp.R

class GeneralPushMessageGCMHandler(data: String, context: Context) : GCMMessageHandler(data, context) {

    private var generalData: GeneralData? = null
    private val gson = Gson()

    @WorkerThread
    override fun execute() {
        generalData = gson.fromJson(data, GeneralData::class.java)
        // Gson returns null for an empty data string. In that case nothing is disabled here, but
        // showNotification still returns early.
        if (generalData == null) return

        // Both version bounds are inclusive: with min_version 100 and max_version 200, installed
        // version 200 shows and 201 does not. A missing max_version stays 0, which excludes every
        // installed version above 0. A min_os_version of 26 hides the message on API 25.
        if (AppPreferences.versionCode < generalData!!.minVersionCode ||
                AppPreferences.versionCode > generalData!!.maxVersionCode ||
                Build.VERSION.SDK_INT < generalData!!.minOsVersion) {
            disableNotification()
        }
    }

    @WorkerThread
    override fun showNotification() {
        val generalData = generalData ?: return

        val channel = context.getString(R.string.channel_id__general)
        val notificationManager = NotificationChannels.notificationManager(context)
        // A disabled channel means nothing is posted.
        if (!notificationManager.isChannelEnabled(channel)) return

        val notificationBuilder = NotificationChannels.createBuilder(context, channel)
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
        notificationBuilder
                .setContentTitle(generalData.title)
                .setContentText(generalData.subTitle)
                .setTicker(generalData.title)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)

        val intent = Intent(context, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val bigText = NotificationCompat.BigTextStyle()
        bigText.setBigContentTitle(generalData.title)
        bigText.bigText(generalData.subTitle)
        notificationBuilder.setStyle(bigText)

        // The request code and the notification id are both GENERAL_MESSAGE.id, so each new
        // general message replaces the previous one. Unlike the upgrade prompt, this notification
        // is not ongoing and can be swiped away.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, NotificationType.GENERAL_MESSAGE.id, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE))
        notificationBuilder.setAutoCancel(true)

        // Priority affects only devices before Android 8; on later versions the channel's
        // importance decides.
        notificationBuilder.priority = Notification.PRIORITY_HIGH
        notificationManager.notify(NotificationType.GENERAL_MESSAGE.id, notificationBuilder.build())
    }

    /**
     * Keys absent from the JSON keep the default of 0 or null, which changes the range check in
     * execute.
     */
    class GeneralData {
        @SerializedName("title")
        var title: String? = null

        @SerializedName("message")
        var subTitle: String? = null

        @SerializedName("min_version")
        var minVersionCode = 0

        @SerializedName("max_version")
        var maxVersionCode = 0

        @SerializedName("min_os_version")
        var minOsVersion = 0
    }
}
