/*
 * Cancels posted system notifications through NotificationManagerCompat, either by id alone or by
 * tag plus id.
 */
package com.dormezo.notifications;

import android.content.Context;

import androidx.annotation.NonNull;

import androidx.core.app.NotificationManagerCompat;

public class SystemNotificationHelper {
    /**
     * Matches only a notification posted with both this tag and this id.
     */
    public static void clearNotification(@NonNull Context context, @NonNull String tag, int notificationId) {
        NotificationManagerCompat.from(context).cancel(tag, notificationId);
    }

    public static void clearNotification(@NonNull Context context, int notificationId) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
