/*
 * Replaces the executor's own active count with a counter raised in beforeExecute and lowered in
 * afterExecute, so getActiveCount reports tasks currently between those hooks. ThreadPoolQueue
 * reads this count when deciding whether to accept a task.
 */
package com.dormezo.syncmecore.concurrency;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class CountingThreadPoolExecutor extends ThreadPoolExecutor {
    private final AtomicInteger activeCount = new AtomicInteger();
    public CountingThreadPoolExecutor(int poolSize, int max, long time, TimeUnit unit, BlockingQueue queue, ThreadFactory factory) {
        super(poolSize, max, time, unit, queue, factory);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        activeCount.decrementAndGet();
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        activeCount.incrementAndGet();
    }

    @Override
    public int getActiveCount() {
        return activeCount.get();
    }
}
