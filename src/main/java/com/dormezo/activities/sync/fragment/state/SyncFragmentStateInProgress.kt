package com.dormezo.activities.sync.fragment.state

import com.dormezo.activities.sync.fragment.fragment_sync.SyncFragment

/** The sync is running: the button spins and a tap on it does nothing. */
class SyncFragmentStateInProgress(syncFragment: SyncFragment) : SyncFragmentState(syncFragment) {
    override fun applyState() {
        syncFragment.setShowTapAgainMessage(false)
        syncFragment.startSpinningAnimation()
    }

    override fun onActivityCreated() = Unit

    override fun onSyncButtonSingleTap() = Unit
}
