package com.dormezo.gcm.messages.handlers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

/**
 * Base of the push handlers. FCMService calls execute(), then showNotification() when
 * shouldShowNotification() says so. Fields, not properties, so a subclass may keep its own copy.
 */
public abstract class GCMMessageHandler {
    @NonNull
    protected final String data;
    @NonNull
    protected final Context context;
    /** Same context as {@link #context}, under the name some handlers use. */
    @NonNull
    protected final Context mContext;
    private boolean notificationEnabled = true;

    public GCMMessageHandler(@NonNull String data, @NonNull Context context) {
        this.data = data;
        this.context = context;
        this.mContext = context;
    }

    @WorkerThread
    public abstract void execute();

    @WorkerThread
    public abstract void showNotification();

    @WorkerThread
    public boolean shouldShowNotification() {
        return notificationEnabled;
    }

    protected void disableNotification() {
        notificationEnabled = false;
    }
}
