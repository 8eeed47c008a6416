/*
 * Handles the connecting stage of a sync by supplying only its preparing title, and it leaves the
 * activity's fragments unchanged.
 */
package com.dormezo.activities.sync.event_handlers

import com.dormezo.activities.sync.SyncActivity
import com.dormezo.syncmeapp.R
import com.dormezo.sync.events.SyncEvent

class UiSyncConnectingStartedEventHandler(event: SyncEvent) : UiSyncEventHandler(event) {
    override fun getUiMessage(activity: SyncActivity): String {
        return activity.getString(R.string.ui_sync_event_handler_preparing_started_title)
    }

    override fun handleEvent(syncActivity: SyncActivity) {
        //nothing to do
    }
}
