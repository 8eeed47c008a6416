package com.dormezo.notifications;

import android.content.Context;

import androidx.annotation.NonNull;

import t3.NotificationManagerHelper;

/**
 * Forwards to NotificationManagerHelper; use the tagged overload when a tag must reach the cancel
 * call.
 */
public class SystemNotificationHelper {
    public static void clearNotification(@NonNull Context context, @NonNull String tag, int notificationId) {
        NotificationManagerHelper.from(context).cancel(tag, notificationId);
    }

    public static void clearNotification(@NonNull Context context, int notificationId) {
        NotificationManagerHelper.from(context).cancel(notificationId);
    }
}
