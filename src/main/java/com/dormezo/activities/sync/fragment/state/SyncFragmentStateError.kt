/*
 * Sync screen state after a failed sync. Entering it stops the spinning animation. A single tap on
 * the sync button switches to the in-progress state and answers the held error event with a retry
 * result. The second action of the back double-tap component opens the help desk and stops the
 * sync.
 */
package com.dormezo.activities.sync.fragment.state

import android.annotation.SuppressLint

import com.dormezo.activities.sync.fragment.fragment_sync.SyncFragment

import app.helpdesk.HelpDeskManager

import com.dormezo.sync.events.SyncErrorEvent

import syncresults.SyncErrorResult

/**
 * The state in which an error happened during the sync.
 */
@SuppressLint("UseRequireInsteadOfGet")
class SyncFragmentStateError(syncFragment: SyncFragment,
                             private val syncErrorEvent: SyncErrorEvent) : SyncFragmentState(syncFragment) {

    init {
        backToExitDelayedDoubleTapComponent.actionTwo = {
            HelpDeskManager.showHelpDesk(syncFragment.activity!!, HelpDeskManager.HelpDeskScreen.NEW_CONVERSATION_TICKET)
            syncFragment.stopSync()
        }
    }

    override fun onSyncButtonSingleTap() {
        syncFragment.setSyncFragmentState(SyncFragmentStateInProgress(syncFragment))
        // The screen moves to in-progress first, and then the retry answer is set on the event.
        syncErrorEvent.setResult(SyncErrorResult().apply { setShouldRetry(true) })
    }

    override fun applyState() {
        syncFragment.stopSpinningAnimation()
    }

    override fun onActivityCreated() = Unit
}
