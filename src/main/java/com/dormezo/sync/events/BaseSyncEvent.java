package com.dormezo.sync.events;

import androidx.annotation.Nullable;

import com.dormezo.sn_managers.events.BlockingEvent;

/**
 * A sync engine event that the sync screen shows; the engine waits on it until a handler sets a
 * result (whose type depends on the event) or releases it.
 */
public abstract class BaseSyncEvent extends BlockingEvent<Object> implements UiSyncEvent {
    @Nullable
    private volatile Object mResult;

    @Nullable
    public Object getResult() {
        return mResult;
    }

    @Override
    public void setResult(@Nullable Object result) {
        mResult = result;
        super.setResult(result);
    }
}
