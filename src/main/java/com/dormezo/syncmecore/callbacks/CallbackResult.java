package com.dormezo.syncmecore.callbacks;

import androidx.annotation.Nullable;

/**
 * Holder for a value produced on another thread; stays null when producing it failed.
 */
public class CallbackResult<T> {
    @Nullable
    private T result;

    @Nullable
    public T getResult() {
        return result;
    }

    public void setResult(@Nullable T result) {
        this.result = result;
    }
}
