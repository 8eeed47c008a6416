/*
 * Handles an upgrade prompt. execute parses the payload and calls disableNotification once the
 * installed version code has reached the advertised one. Otherwise showNotification posts a
 * high-priority, ongoing notification on the general channel, and tapping it opens the Play Store
 * intent. execute must run first because it fills forceUpgradeData; without it, showNotification
 * returns early.
 */
package com.dormezo.gcm.messages.handlers.general

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import app.contacts.util.NotificationChannels
import app.contacts.util.isChannelEnabled
import app.prefs.AppPreferences
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dormezo.gcm.messages.handlers.GCMMessageHandler
import com.dormezo.general.enums.NotificationType
import com.dormezo.syncmeapp.R
import com.dormezo.utils.ThirdPartyIntentsUtil

class ForceUpgradeGCMHandler(data: String, context: Context) : GCMMessageHandler(data, context) {

    private var forceUpgradeData: ForceUpgradeData? = null
    private val gson = Gson()

    @WorkerThread
    override fun execute() {
        forceUpgradeData = gson.fromJson(data, ForceUpgradeData::class.java)
        val currentVersionCode = AppPreferences.versionCode
        // For example, with an installed version of 150, a version_code of 150 or less calls
        // disableNotification, while 151 does not. A payload without version_code leaves it at 0,
        // which any installed version reaches.
        if (currentVersionCode >= forceUpgradeData!!.versionCode) {
            disableNotification()
        }
    }

    @WorkerThread
    override fun showNotification() {
        // This is null if execute never ran.
        val forceUpgradeData = forceUpgradeData ?: return
        val channel = context.getString(R.string.channel_id__general)
        val notificationManager = NotificationChannels.notificationManager(context)
        // If the user has switched the channel off, nothing is posted.
        if (!notificationManager.isChannelEnabled(channel)) return

        val notificationBuilder = NotificationChannels.createBuilder(context, channel)
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
        notificationBuilder
                .setContentTitle(forceUpgradeData.title)
                .setContentText(forceUpgradeData.subTitle)
                .setTicker(forceUpgradeData.title)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)

        val notificationIntent = ThirdPartyIntentsUtil.prepareIntentToOpenGooglePlay()
        // NEW_TASK is needed because the activity is started from outside any activity task.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val bigText = NotificationCompat.BigTextStyle()
        bigText.setBigContentTitle(forceUpgradeData.title)
        bigText.bigText(forceUpgradeData.subTitle)
        notificationBuilder.setStyle(bigText)

        // The request code and the notification id are both FORCE_UPGRADE.id, so a later upgrade
        // push replaces the earlier notification and its intent. FLAG_ONE_SHOT lets the intent
        // fire only once.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, NotificationType.FORCE_UPGRADE.id, notificationIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE))
        notificationBuilder
                .setAutoCancel(true)
                .setOngoing(true)
        notificationBuilder.priority = Notification.PRIORITY_HIGH
        notificationManager.notify(NotificationType.FORCE_UPGRADE.id, notificationBuilder.build())
    }

    /**
     * Gson fills these fields by their SerializedName keys. Keys absent from the JSON keep the
     * defaults shown (0 or null).
     */
    class ForceUpgradeData {
        @SerializedName("version_code")
        var versionCode = 0

        @SerializedName("title")
        var title: String? = null

        @SerializedName("message")
        var subTitle: String? = null
    }
}
