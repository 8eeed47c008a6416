package com.dormezo.sync.events

import app.events.EventType
import com.dormezo.activities.sync.event_handlers.UiSyncEventHandler
import com.dormezo.activities.sync.event_handlers.UiSyncNewMatchesFoundEventHandler
import com.dormezo.sync.sync_model.SyncContactHolder

/**
 * The sync found contacts to confirm; the result is a WrongMatchesHolder with the matches the user
 * rejected, or null when the user stopped the sync.
 */
class SyncNewMatchesFoundEvent(
    val matchedContacts: List<SyncContactHolder>,
    val conflictingContacts: List<SyncContactHolder>,
) : BaseSyncEvent() {
    override val type: EventType get() = SyncEventType.SYNC_NEW_MATCHES_FOUND

    override fun createSyncEventHandler(): UiSyncEventHandler = UiSyncNewMatchesFoundEventHandler(this)
}
