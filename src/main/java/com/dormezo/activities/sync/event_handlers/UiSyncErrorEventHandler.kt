/*
 * Handles a sync error event. It always shows a short error snackbar. When the sync activity's top
 * fragment is the sync screen, it also hides that screen's small title, reports the error's stack
 * trace to analytics, logs the error, and moves the screen into the error state, which keeps the
 * event so a retry can be answered later.
 */
package com.dormezo.activities.sync.event_handlers

import android.util.Log
import android.view.View

import com.google.android.material.snackbar.Snackbar
import com.dormezo.activities.sync.SyncActivity
import com.dormezo.activities.sync.fragment.fragment_sync.SyncFragment
import com.dormezo.activities.sync.fragment.state.SyncFragmentStateError
import com.dormezo.syncmecore.ui.Views
import com.dormezo.utils.analytics.AnalyticsService

import com.dormezo.syncmecore.log.ErrorLogger

import me.sync.callerid.R

import com.dormezo.sync.events.BaseSyncEvent
import com.dormezo.sync.events.SyncErrorEvent

import app.util.applyAppStyle

/**
 * Expects a non-null SyncErrorEvent: the constructor asserts the event is non-null, and getEvent
 * casts it to SyncErrorEvent.
 */
class UiSyncErrorEventHandler(event: BaseSyncEvent?) : UiSyncEventHandler(event!!) {

    override fun getEvent(): SyncErrorEvent = super.getEvent() as SyncErrorEvent

    override fun getUiMessage(activity: SyncActivity): String {
        return activity.getString(R.string.ui_sync_event_handler_sync_error_title)
    }

    override fun handleEvent(syncActivity: SyncActivity) {
        Snackbar.make(syncActivity.findViewById(android.R.id.content), R.string.fragment_sync_crouton_sync_error, Snackbar.LENGTH_SHORT).applyAppStyle().show()

        val topFragment = syncActivity.topFragment
        // When another fragment is on top, only the snackbar is shown, and the error is neither
        // tracked nor logged here.
        if (topFragment is SyncFragment) {
            val actualFragment = topFragment

            Views.setVisibility(actualFragment.binding.fragmentSyncSmallTitle, View.INVISIBLE)
            val syncErrorEvent = getEvent()
            AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.SYNC_ERROR, Log.getStackTraceString(syncErrorEvent.error), 0L)

            ErrorLogger.log("UiSyncErrorEventHandler - handleEvent " + syncErrorEvent.error)

            actualFragment.setSyncFragmentState(SyncFragmentStateError(actualFragment, syncErrorEvent))
        }
    }
}
