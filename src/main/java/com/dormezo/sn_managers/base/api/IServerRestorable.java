package com.dormezo.sn_managers.base.api;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.List;

import app.sync.model.SyncNetwork;

/**
 * The server info of the SN friends can be restored
 */

public interface IServerRestorable {
    /**
     * May return null, so callers must check before using the list. It runs on a worker thread.
     */
    @Nullable
    @WorkerThread
    List<SyncNetwork> getFriendsForServer();

    void restore(List<SyncNetwork> friends);
}
