/*
 * Defines the app's notification channels and hands out notification builders for them. Each
 * builder request first runs ensureChannels. It rebuilds the full channel set from string
 * resources, deletes existing channels whose ids are not in that set, then creates every listed
 * channel. Because ids come from resources, changing an id string deletes the old channel and
 * creates a new one.
 */
package app.contacts.util

import android.content.Context
import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.StringRes
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dormezo.syncmeapp.R
import kotlin.jvm.JvmStatic

object NotificationChannels {

    @JvmStatic
    @AnyThread
    fun notificationManager(someContext: Context): NotificationManagerCompat {
        // Uses the application context when there is one and falls back to the given context only
        // when it is null.
        return someContext.applicationContext.let {
            NotificationManagerCompat.from(it ?: someContext)
        }
    }

    fun createBuilderForRes(
        context: Context,
        @StringRes
        channelIdStringResId: Int
    ): NotificationCompat.Builder {
        val channelId = context.getString(channelIdStringResId)
        return createBuilder(context, channelId)
    }

    fun createBuilder(
        context: Context,
        channelId: String
    ): NotificationCompat.Builder {
        // Runs the channel sync on every builder request, so channels that were deleted are
        // recreated before a notification is built. An id outside ensureChannels' set gets no
        // channel here.
        ensureChannels(context)
        return NotificationCompat.Builder(context, channelId)
    }

    fun ensureChannels(context: Context) {
        // Channels exist only from API 26 (O), so earlier versions have nothing to create or
        // delete.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val notificationManager = notificationManager(context)
        // Keyed by channel id, so if two resources resolved to the same id, the later definition
        // would replace the earlier one.
        val channels = HashMap<String, NotificationChannelCompat>()

        // general
        NotificationChannelCompat.Builder(
            context.getString(R.string.channel_id__general),
            NotificationManagerCompat.IMPORTANCE_DEFAULT
        )
            .setName(context.getString(R.string.channel_name__general))
            .setLightsEnabled(true)
            .setVibrationEnabled(true)
            .build()
            .let { channels.put(it.id, it) }

        // remind me
        NotificationChannelCompat.Builder(
            context.getString(R.string.channel_id__remind_me),
            NotificationManagerCompat.IMPORTANCE_DEFAULT
        )
            .setName(context.getString(R.string.channel_name__remind_me))
            .setLightsEnabled(true)
            .build()
            .let { channels.put(it.id, it) }

        // missed calls reminder
        NotificationChannelCompat.Builder(
            context.getString(R.string.channel_id__missed_calls_reminder),
            NotificationManagerCompat.IMPORTANCE_DEFAULT
        )
            .setName(context.getString(R.string.channel_name__missed_calls_reminder))
            .setLightsEnabled(true)
            .build()
            .let { channels.put(it.id, it) }

        // caller id
        NotificationChannelCompat.Builder(
            context.getString(R.string.channel_id__caller_id),
            NotificationManagerCompat.IMPORTANCE_DEFAULT
        )
            .setName(context.getString(R.string.channel_name__caller_id))
            .setLightsEnabled(false) // no lights
            .setSound(null, null) // no sound
            .build()
            .let { channels.put(it.id, it) }

        // contacts sync
        NotificationChannelCompat.Builder(
            context.getString(R.string.channel_id__contacts_sync),
            NotificationManagerCompat.IMPORTANCE_DEFAULT
        )
            .setName(context.getString(R.string.channel_name__contacts_sync))
            .setLightsEnabled(false) // no lights
            .setSound(null, null) // no sound
            .build()
            .let { channels.put(it.id, it) }

        // birthdays
        NotificationChannelCompat.Builder(
            context.getString(R.string.channel_id__birthdays),
            NotificationManagerCompat.IMPORTANCE_DEFAULT
        )
            .setName(context.getString(R.string.channel_name__birthdays))
            .setLightsEnabled(false) // no lights
            .setSound(null, null) // no sound
            .build()
            .let { channels.put(it.id, it) }

        // call recording notification
        NotificationChannelCompat.Builder(
            context.getString(R.string.channel_id__phone_call_recording),
            NotificationManagerCompat.IMPORTANCE_DEFAULT
        )
            .setName(context.getString(R.string.channel_name__phone_call_recording))
            .setLightsEnabled(false) // no lights
            .setSound(null, null) // no sound
            .build()
            .let { channels.put(it.id, it) }

        // Deletes channels whose ids the current resources no longer produce, including ones made
        // under older id strings.
        notificationManager.notificationChannels.forEach {
            val channelId = it.id
            if (!channels.containsKey(channelId)) {
                notificationManager.deleteNotificationChannel(channelId)
            }
        }

        // For an id that already exists, Android keeps the user's settings, so the lights and
        // sound choices above apply only to newly created channels.
        for (channel in channels.values) {
            notificationManager.createNotificationChannel(channel)
        }
    }
}
