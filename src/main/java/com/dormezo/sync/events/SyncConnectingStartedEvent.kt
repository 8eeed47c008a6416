package com.dormezo.sync.events

import app.events.AppEvent
import app.events.EventType
import com.dormezo.activities.sync.event_handlers.UiSyncConnectingStartedEventHandler
import com.dormezo.activities.sync.event_handlers.UiSyncEventHandler

/** The sync is reading the contacts and asking the server for their networks. */
class SyncConnectingStartedEvent : AppEvent(), UiSyncEvent {
    override val type: EventType get() = SyncEventType.SYNC_CONNECTING_STARTED

    override fun createSyncEventHandler(): UiSyncEventHandler = UiSyncConnectingStartedEventHandler(this)
}
