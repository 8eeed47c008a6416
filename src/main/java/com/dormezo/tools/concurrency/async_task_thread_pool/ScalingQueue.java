/*
 * Linked queue for a ThreadPoolExecutor that refuses offers while every pool thread is busy or
 * already has work queued.
 */
package com.dormezo.tools.concurrency.async_task_thread_pool;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class ScalingQueue<T> extends LinkedBlockingQueue<T> {
    private static final long serialVersionUID = 2868771663367097439L;

    private ThreadPoolExecutor executor;

    public ScalingQueue(){}

    @SuppressWarnings("unused")
    public ScalingQueue(int capacity){
        super(capacity);
    }

    // must be set before offer() is called
    public void setThreadPoolExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean offer(@NonNull T t) {
        // A refusal makes the executor add a thread up to its maximum; e.g. pool size 4 with 3
        // active and 1 queued gives 4 < 4, false.
        return executor.getActiveCount() + super.size() < executor.getPoolSize() && super.offer(t);
    }
}
