package com.dormezo.sync.events

import com.dormezo.activities.sync.event_handlers.UiSyncEventHandler

/**
 * A sync-flow event that the sync screen can show; each kind builds its own UI handler.
 */
interface SyncEvent {
    fun createSyncEventHandler(): UiSyncEventHandler
}
