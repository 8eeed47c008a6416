/*
 * Called by PendingIntentFactory. The context must be non-null, because it is force-unwrapped.
 */
package com.dormezo.sync.sync_engine

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dormezo.activities.main_activity.MainActivity
import domain.core.sync.notification.SyncNotificationIntent

object SyncNotificationHelper {
    /**
     * Opens the main screen with the summary of the last sync (read from the stored sync counts).
     */
    @JvmStatic
    fun getContentIntent(syncNotificationIntent: SyncNotificationIntent, context: Context?, notificationId: Int): PendingIntent {
        val ctx = context!!
        val intent = MainActivity.prepareIntent(Intent(ctx, MainActivity::class.java), true, null)
            .putExtra("EXTRA_SHOW_SYNC_UPDATES_SUMMARY_DIALOG", true)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The notification id is the request code, so each id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes that PendingIntent's extras.
        return PendingIntent.getActivity(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
