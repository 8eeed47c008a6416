/*
 * Marks the start of a sync run. It extends AppEvent rather than BaseSyncEvent, so it carries no
 * result and nothing blocks on it.
 */
package com.dormezo.sync.events

import app.events.AppEvent
import app.events.EventType
import com.dormezo.activities.sync.event_handlers.UiSyncEventHandler
import com.dormezo.activities.sync.event_handlers.UiSyncStartedEventHandler

/** A sync run began. */
class SyncStartedEvent : AppEvent(), UiSyncEvent {
    override val type: EventType get() = SyncEventType.SYNC_STARTED

    override fun createSyncEventHandler(): UiSyncEventHandler = UiSyncStartedEventHandler(this)
}
