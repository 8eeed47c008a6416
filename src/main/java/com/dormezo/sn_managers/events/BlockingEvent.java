/*
 * Event whose sender can block for a reply: dispatchAndWait dispatches it, waits on a latch until
 * a handler calls release or setResult, and then returns the stored result.
 */
package com.dormezo.sn_managers.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dormezo.syncmecore.concurrency.SignalLatch;

import app.events.AppEvent;
import app.events.EventType;

public abstract class BlockingEvent<RESULT> extends AppEvent {
    private final SignalLatch mWaitNotifier = new SignalLatch();
    private RESULT mResult;

    @WorkerThread
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public RESULT dispatchAndWait() {
        super.dispatch();

        mWaitNotifier.await();

        return mResult;
    }

    public void release() {
        mWaitNotifier.signal();
    }

    /**
     * The result is stored before the latch is signalled, so the waiting thread returns this
     * value; calling release alone leaves the result unchanged, which is null unless it was set
     * earlier.
     */
    public void setResult(@Nullable final RESULT result) {
        mResult = result;
        release();
    }

    @Override
    @NonNull
    abstract public EventType getType();
}
