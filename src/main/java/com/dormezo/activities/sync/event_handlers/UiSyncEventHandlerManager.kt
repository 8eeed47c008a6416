/*
 * Returns the handler that each event builds for itself, so the choice of handler rests only on
 * the event's createSyncEventHandler.
 */
package com.dormezo.activities.sync.event_handlers

import com.dormezo.sync.events.SyncEvent

object UiSyncEventHandlerManager {
    fun retrieveSyncEventHandler(event: SyncEvent): UiSyncEventHandler {
        return event.createSyncEventHandler()
    }
}
