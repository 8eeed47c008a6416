/*
 * Compared with BackgroundSyncTask, this group adds SYNC_STARTED. Neither group lists the
 * manual-matching or login-change types.
 */
package com.dormezo.sync.events

import app.events.EventGroup
import app.events.EventType

/**
 * The sync engine events the sync screen shows.
 */
class SyncEventRegistration : EventGroup() {
    override val eventsTypes: Array<EventType> = arrayOf(
        SyncEventType.SYNC_STARTED,
        SyncEventType.SYNC_CONNECTING_STARTED,
        SyncEventType.SYNC_NEW_MATCHES_FOUND,
        SyncEventType.SYNC_SYNCING_FINISHED,
        SyncEventType.SYNC_ERROR,
    )
}
