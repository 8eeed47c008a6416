/*
 * Behaviour of the sync screen while no sync is running. A single tap on the sync button starts a
 * sync, a double tap does nothing, and both activity creation and applying this state stop the
 * button's animation.
 */
package com.dormezo.activities.sync.fragment.state;

import com.dormezo.activities.sync.fragment.fragment_sync.SyncFragment;

/**
 * The state while not in progress
 */
public class SyncFragmentStateNotInProgress extends SyncFragmentState {

    public SyncFragmentStateNotInProgress(SyncFragment syncFragment) {
        super(syncFragment);
    }

    @Override
    public void onSyncButtonSingleTap() {
        mSyncFragment.startSync();
    }

    @Override
    public void onSyncButtonDoubleTap() {
        //do nothing
    }


    @Override
    public void onActivityCreated() {
        mSyncFragment.getSyncButton().stopAnimation(true);
    }

    @Override
    public void applyState() {
        // Skips the stop when the fragment has no button at this point.
        if(mSyncFragment.getSyncButton() != null) {
            mSyncFragment.getSyncButton().stopAnimation(true);
        }
    }

}
