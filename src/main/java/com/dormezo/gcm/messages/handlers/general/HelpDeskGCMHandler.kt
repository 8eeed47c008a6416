/*
 * Turns a help-desk reply push into a notification. The visible title and text come from string
 * resources, not from the payload. The payload supplies the ticket id, which tapping the
 * notification passes to ShowDialogActivity together with the OpenTicketFromHelpDesk dialog type.
 * execute handles malformed JSON itself, leaving helpDeskData null, so showNotification then posts
 * nothing.
 */
package com.dormezo.gcm.messages.handlers.general

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import app.contacts.util.NotificationChannels
import app.contacts.util.isChannelEnabled
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.dormezo.activities.show_dialog.ShowDialogActivity
import com.dormezo.gcm.messages.handlers.GCMMessageHandler
import com.dormezo.general.enums.NotificationType
import com.dormezo.syncmeapp.R
import logging.Logger

class HelpDeskGCMHandler(data: String, context: Context) : GCMMessageHandler(data, context) {

    private var helpDeskData: HelpDeskData? = null
    private val gson = Gson()

    @WorkerThread
    override fun execute() {
        try {
            // Only a JsonSyntaxException is caught here; it is logged and swallowed, so the
            // service-level catch never sees it.
            helpDeskData = gson.fromJson(data, HelpDeskData::class.java)
        } catch (jse: JsonSyntaxException) {
            Logger.logThrowable(jse)
        }
    }

    /**
     * This silences lint warnings about starting an activity from a notification and about
     * constants from newer API levels.
     */
    @SuppressLint("LaunchActivityFromNotification", "InlinedApi")
    @WorkerThread
    override fun showNotification() {
        val helpDeskData = helpDeskData ?: return
        val channel = context.getString(R.string.channel_id__general)
        val notificationManager = NotificationChannels.notificationManager(context)
        if (!notificationManager.isChannelEnabled(channel)) return

        val notificationBuilder = NotificationChannels.createBuilder(context, channel)
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification_sync_icon)

        val appName = context.getString(R.string.app_name)
        // The title resource is formatted with the app name as its argument.
        val title = context.getString(R.string.notification__help_desk__new_message__title, appName)
        val desc = context.getString(R.string.notification__help_desk__new_message__desc)

        notificationBuilder
                .setContentTitle(title)
                .setContentText(desc)
                .setTicker(title)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)

        val bigText = NotificationCompat.BigTextStyle()
        bigText.setBigContentTitle(title)
        bigText.bigText(desc)
        notificationBuilder.setStyle(bigText)

        // The request code and the notification id are both HELP_DESK.id, so a second reply
        // replaces the first notification along with its ticket id extra. EXCLUDE_FROM_RECENTS
        // keeps the dialog activity out of the recent-apps list.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, NotificationType.HELP_DESK.id,
                Intent(this.context, ShowDialogActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                        .putExtra("EXTRA_DIALOG_TYPE", ShowDialogActivity.DialogType.OpenTicketFromHelpDesk.id)
                        .putExtra("EXTRA_HELP_DESK_TICKET_ID", helpDeskData.ticketId!!),
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE))

        // No priority is set here, unlike the other handlers, so the builder's and channel's
        // defaults apply.
        notificationBuilder.setAutoCancel(true)
        notificationManager.notify(NotificationType.HELP_DESK.id, notificationBuilder.build())
    }

    /**
     * Gson fills these fields from the keys named in SerializedName. showNotification reads only
     * ticketId.
     */
    class HelpDeskData {
        @SerializedName("ticket_id")
        var ticketId: String? = null

        @SerializedName("title")
        var title: String? = null

        @SerializedName("message")
        var message: String? = null
    }
}
