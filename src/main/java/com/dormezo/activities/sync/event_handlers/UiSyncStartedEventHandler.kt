/*
 * Shows the connecting text as the UI message for the sync-started event; handling the event does
 * nothing else at all.
 */
package com.dormezo.activities.sync.event_handlers

import com.dormezo.activities.sync.SyncActivity
import com.dormezo.syncmeapp.R
import com.dormezo.sync.events.SyncEvent

class UiSyncStartedEventHandler(event: SyncEvent) : UiSyncEventHandler(event) {
    override fun getUiMessage(activity: SyncActivity): String = activity.getString(R.string.fragment_sync__connecting_item_1)

    override fun handleEvent(syncActivity: SyncActivity) {
    }
}
