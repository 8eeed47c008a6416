/*
 * Copies the finished event's synced contacts and new holders into a SyncNotificationIntent,
 * treating null lists as empty, and lets SyncNotificationHelper build the PendingIntent under the
 * given notification id.
 */
package com.dormezo.sync.sync_engine

import android.app.PendingIntent
import android.content.Context
import com.dormezo.sync.events.SyncFinishedEvent
import domain.core.sync.notification.SyncNotificationIntent

/** Builds what a tap on the sync-finished notification opens. */
object PendingIntentFactory {
    @JvmStatic
    fun create(event: SyncFinishedEvent, context: Context, notificationId: Int): PendingIntent {
        val intent = SyncNotificationIntent()
        intent.setContacts(event.syncedContacts.orEmpty())
        intent.setHolders(event.contactHolders.orEmpty())
        return SyncNotificationHelper.getContentIntent(intent, context, notificationId)
    }
}
