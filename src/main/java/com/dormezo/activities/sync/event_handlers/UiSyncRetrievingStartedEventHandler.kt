/*
 * Shows the retrieving-started title as the UI message for this sync event and takes no other
 * action when the event is handled.
 */
package com.dormezo.activities.sync.event_handlers

import com.dormezo.activities.sync.SyncActivity
import com.dormezo.syncmeapp.R
import com.dormezo.sync.events.SyncEvent

class UiSyncRetrievingStartedEventHandler(event: SyncEvent) : UiSyncEventHandler(event) {
    override fun getUiMessage(activity: SyncActivity): String = activity.getString(R.string.ui_sync_event_handler_retrieving_started_title)

    override fun handleEvent(syncActivity: SyncActivity) {
    }
}
