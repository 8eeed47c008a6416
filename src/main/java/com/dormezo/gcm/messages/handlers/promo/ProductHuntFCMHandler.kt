/*
 * Handles a promo push message by turning its JSON payload into a notification that opens the
 * splash screen when tapped. The constructor keeps the raw JSON string and hands the application
 * context to the base handler. execute must run before showNotification, because execute parses
 * the payload into the title and subtitle that the notification shows. showNotification clears the
 * pending-promo preference and then posts a high-priority, auto-cancelling notification under the
 * PRODUCT_HUNT id.
 */
package com.dormezo.gcm.messages.handlers.promo

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.UiThread
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dormezo.activities.SplashActivity
import com.dormezo.gcm.messages.handlers.GCMMessageHandler
import com.dormezo.general.enums.NotificationType
import app.contacts.util.NotificationChannels
import app.util.notificationManager
import app.prefs.AppPreferences
import me.sync.callerid.R

class ProductHuntFCMHandler(private val data: String, context: Context) : GCMMessageHandler(data, context.applicationContext) {
    companion object {

        @UiThread
        fun testNotificationForDebugOnly(context: Context) {
        }
    }

    /**
     * Only execute assigns this, so calling showNotification first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataObj: Data

    override fun execute() {
        // Malformed JSON makes Gson throw JsonSyntaxException here, and dataObj is then left
        // unassigned.
        dataObj = Gson().fromJson(data, Data::class.java)
    }

    override fun showNotification() {
        //create notification manager
        val manager: NotificationManager = mContext.notificationManager
        // This runs before the builder is made, so the flag is cleared even if building or posting
        // the notification throws.
        AppPreferences.instance.setProductHuntPromoPending(false)

        //create the builder
        @Suppress("DEPRECATION") val builder = NotificationChannels.createBuilderForRes(mContext, R.string.channel_id__general)

        builder.setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
        builder.setContentTitle(dataObj.title)
                .setContentText(dataObj.subTitle)
                .setTicker(dataObj.title)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)

        //create the intent to redirect to the appropriate activity
        val intent = Intent(mContext, SplashActivity::class.java)
        // NEW_TASK is needed because the activity is started from a non-activity context, the
        // application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        //add big text style
        val bigTextStyle = NotificationCompat.BigTextStyle()
        // The expanded view shows the full subtitle, while the collapsed view may cut off the
        // content text.
        bigTextStyle.setBigContentTitle(dataObj.title)
        bigTextStyle.bigText(dataObj.subTitle)
        builder.setStyle(bigTextStyle)

        //set the intent
        val pendingIntent = PendingIntent.getActivity(mContext, NotificationType.PRODUCT_HUNT.id, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        // The PRODUCT_HUNT id is the request code, and ONE_SHOT lets the tap fire this intent only
        // once.
        builder.setContentIntent(pendingIntent)

        //auto cancel
        builder.setAutoCancel(true)

        //update the intent on the builder
        builder.setContentIntent(pendingIntent)

        //change priority to HIGH
        builder.priority = NotificationCompat.PRIORITY_HIGH

        //show the notification
        val notification = builder.build()
        // Reusing the PRODUCT_HUNT id means a later promo replaces the one already shown instead
        // of adding a second notification.
        manager.notify(NotificationType.PRODUCT_HUNT.id, notification)
    }
    /**
     * The JSON key "subtitle" maps to subTitle, and "title" maps to title.
     */
    data class Data(
        @SerializedName("title")
        val title: String,
        @SerializedName("subtitle")
        val subTitle: String,
    )
}
