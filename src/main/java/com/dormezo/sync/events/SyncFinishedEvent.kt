package com.dormezo.sync.events

import app.events.EventType
import com.dormezo.activities.sync.event_handlers.UiSyncEventHandler
import com.dormezo.activities.sync.event_handlers.UiSyncSyncingFinishedEventHandler
import com.dormezo.sync.sync_model.SyncContactHolder

/**
 * The sync ended. contactHolders are the newly matched contacts, syncedContacts the contacts whose
 * data was updated.
 */
class SyncFinishedEvent(
    val contactHolders: List<SyncContactHolder>?,
    val syncedContacts: List<SyncContactHolder>?,
) : BaseSyncEvent() {
    override val type: EventType get() = SyncEventType.SYNC_SYNCING_FINISHED

    override fun createSyncEventHandler(): UiSyncEventHandler = UiSyncSyncingFinishedEventHandler(this)
}
