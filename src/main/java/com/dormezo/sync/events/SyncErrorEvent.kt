package com.dormezo.sync.events

import app.events.EventType
import com.dormezo.activities.sync.event_handlers.UiSyncErrorEventHandler
import com.dormezo.activities.sync.event_handlers.UiSyncEventHandler

/**
 * The sync failed with error; a handler answers with a SyncResult (a SyncErrorResult asks for a
 * retry).
 */
class SyncErrorEvent(val error: Throwable?) : BaseSyncEvent() {
    override val type: EventType get() = SyncEventType.SYNC_ERROR

    override fun createSyncEventHandler(): UiSyncEventHandler = UiSyncErrorEventHandler(this)
}
