/*
 * When matching begins, supplies the match-started title and fades out the small title of the sync
 * fragment.
 */
package com.dormezo.activities.sync.event_handlers

import com.dormezo.activities.sync.SyncActivity
import com.dormezo.activities.sync.fragment.fragment_sync.SyncFragment
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.ViewFader
import com.dormezo.sync.events.SyncEvent

class UiSyncMatchStartedEventHandler(event: SyncEvent) : UiSyncEventHandler(event) {
    override fun getUiMessage(activity: SyncActivity): String {
        return activity.getString(R.string.ui_sync_event_handler_match_started_title)
    }

    override fun handleEvent(syncActivity: SyncActivity) {
        val topFragment = syncActivity.topFragment
        // If another fragment is on top, this event changes nothing beyond its message, because
        // the fade needs the SyncFragment binding.
        if (topFragment is SyncFragment) {
            ViewFader.fadeOut(topFragment.binding.fragmentSyncSmallTitle)
        }
    }
}
