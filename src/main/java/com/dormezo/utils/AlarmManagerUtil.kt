/*
 * Schedules and cancels wake-up alarms tied to a PendingIntent, fetching the AlarmManager from the
 * application context on each call. setAlarm picks exact or inexact timing by permission, and
 * cancelAlarm removes alarms matching that PendingIntent.
 */
package com.dormezo.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.AlarmManagerCompat
import androidx.core.content.ContextCompat
import permissions.PermissionHelper

public object AlarmManagerUtil {

    /**
     * Cancel the alarm of a given pending intent
     */
    public fun cancelAlarm(context: Context, pendingIntent: PendingIntent) {
        // The !! throws if the system returns no AlarmManager.
        val alarmManager = ContextCompat.getSystemService(context.applicationContext, AlarmManager::class.java)!!
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Set an alarm on a targeted time
     */
    public fun setAlarm(context: Context, alertTimeInMs: Long, pendingIntent: PendingIntent) {
        val alarmManager = ContextCompat.getSystemService(context.applicationContext, AlarmManager::class.java)!!
        // Exact timing is used only when allowed; otherwise the inexact variant still fires during
        // idle, but the system may defer it.
        if (PermissionHelper.canScheduleExactAlarms(context)) {
            @Suppress("MissingPermission")
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, alertTimeInMs, pendingIntent)
        } else {
            AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, alertTimeInMs, pendingIntent)
        }
    }
}
