package com.dormezo.syncmecore.concurrency;

import java.util.concurrent.CountDownLatch;

/**
 * One-shot gate: await() blocks until release() is called; later releases do nothing.
 */
public class BlockingSignal {
    private final CountDownLatch latch = new CountDownLatch(1);

    public void release() {
        latch.countDown();
    }

    public void await() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
