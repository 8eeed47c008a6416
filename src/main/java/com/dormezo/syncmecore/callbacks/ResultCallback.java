package com.dormezo.syncmecore.callbacks;

/**
 * Receives a CallbackResult once the work behind it is finished.
 */
public interface ResultCallback<T> {
    void onResult(CallbackResult<T> result);
}
