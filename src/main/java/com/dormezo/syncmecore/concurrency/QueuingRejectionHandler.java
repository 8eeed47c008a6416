/*
 * Turns rejection into queueing: a task the executor would not take is put straight into its work
 * queue, waiting while a bounded queue is full; interruption becomes RejectedExecutionException.
 */
package com.dormezo.syncmecore.concurrency;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class QueuingRejectionHandler implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        try {
            executor.getQueue().put(r);
        } catch (InterruptedException e) {
            throw new RejectedExecutionException(e);
        }
    }
}
