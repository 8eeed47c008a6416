/*
 * Decides whether a notification on the given channel would be shown. It returns false when app
 * notifications are off and true before API 26. On newer versions it returns false for a missing
 * or IMPORTANCE_NONE channel and, from API 28, for a channel in a blocked group.
 */
package app.contacts.util

import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat

fun NotificationManagerCompat.isChannelEnabled(notificationChannelId: String): Boolean {
    return if (!areNotificationsEnabled()) {
        false
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        true
    } else {
        val channel = getNotificationChannel(notificationChannelId)
        if (channel == null) {
            false
        } else if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
            false
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // check blocked
            channel.group?.let { group ->
                getNotificationChannelGroup(group)?.let { channelGroup ->
                    !channelGroup.isBlocked
                }
            } ?: true
        } else {
            true
        }
    }
}
