package syncevents

import app.events.EventType
import com.dormezo.activities.sync.event_handlers.UiSyncErrorEventHandler
import com.dormezo.activities.sync.event_handlers.UiSyncEventHandler
import com.dormezo.sync.events.SyncEventType
import com.dormezo.sync.sync_engine.SyncResult

/**
 * The sync failed with error; a handler answers with a SyncResult (a SyncErrorResult asks for a
 * retry).
 */
class SyncErrorEvent(val error: Throwable?) : BaseSyncEvent<SyncResult>() {
    override val type: EventType get() = SyncEventType.SYNC_ERROR

    override fun createSyncEventHandler(): UiSyncEventHandler = UiSyncErrorEventHandler(this)
}
