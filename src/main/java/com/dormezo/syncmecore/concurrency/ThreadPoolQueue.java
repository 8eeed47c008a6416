/*
 * Accepts a task through offer only while busy threads plus queued tasks are fewer than the
 * executor's current thread count, otherwise making ThreadPoolExecutor start a thread; setExecutor
 * must come first.
 */
package com.dormezo.syncmecore.concurrency;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolQueue<T> extends LinkedBlockingQueue<T> {
    private ThreadPoolExecutor executor;

    public void setExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean offer(@NonNull T t) {
        return executor.getActiveCount() + super.size() < executor.getPoolSize() && super.offer(t);
    }
}
