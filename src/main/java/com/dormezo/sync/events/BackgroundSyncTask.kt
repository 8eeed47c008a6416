package com.dormezo.sync.events

import app.events.EventGroup
import app.events.EventType

/**
 * The sync engine events a background sync answers (no screen is there to do it).
 */
class BackgroundSyncTask : EventGroup() {
    override val eventsTypes: Array<EventType> = arrayOf(
        SyncEventType.SYNC_CONNECTING_STARTED,
        SyncEventType.SYNC_NEW_MATCHES_FOUND,
        SyncEventType.SYNC_SYNCING_FINISHED,
        SyncEventType.SYNC_ERROR,
    )
}
