/*
 * Runs producer and consumer tasks on two separate fixed thread pools joined by one blocking
 * queue. Each Provider computes one value and queues it, marked as an error if provide throws.
 * Each Consumer takes one item and passes its value to consume unless it is marked as an error.
 * Provider and Consumer are inner classes, so they must be created from an instance and use its
 * queue.
 */
package com.dormezo.tools.concurrency;

import com.dormezo.tools.concurrency.async_task_thread_pool.ScalingQueue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"WeakerAccess", "unused"})
public class MultiProducerConsumer<T> {
	private final ExecutorService mProviderExecutor;
	private final ExecutorService mConsumerExecutor;
	private final BlockingQueue<Consumable<T>> mQueue;

	// Thread counts below 1 become 1; e.g. 0 gives one thread. A capacity of zero or less selects
	// an unbounded ScalingQueue; otherwise providers block in put once capacity items are waiting.
	public MultiProducerConsumer(int numberOfProviderThreads, int numberOfConsumerThread, int capacity) {
		mProviderExecutor = Executors.newFixedThreadPool(Math.max(1, numberOfProviderThreads));
		mConsumerExecutor = Executors.newFixedThreadPool(Math.max(1, numberOfConsumerThread));
        mQueue = capacity <= 0 ? new ScalingQueue<Consumable<T>>() : new ArrayBlockingQueue<Consumable<T>>(capacity);
	}

	public static class Consumable<T> {
        private T mResult;
        private boolean mIsError;

        private T getResult() {
            return mResult;
        }

        private boolean isError() {
            return mIsError;
        }

        private void setAsError() {
            mIsError = true;
        }

        private void setResult(T result) {
            mResult = result;
        }
    }

    // Interrupts running tasks and drops waiting ones in both pools instead of letting them
    // finish.
    public void stop() {
        mProviderExecutor.shutdownNow();
        mConsumerExecutor.shutdownNow();
    }

    // Providers are drained first, so their items are queued before the consumer pool shuts down.
    // An interrupt only ends the current wait.
    public void waitForTermination() {
	    mProviderExecutor.shutdown();
        try {
            mProviderExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {}//ignore this

        mConsumerExecutor.shutdown();
        try {
            mConsumerExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {}//ignore this
    }

	public abstract class Provider implements Runnable {
		@Override
		public void run() {
			Consumable<T> consumable = new Consumable<>();
			try {
				consumable.setResult(provide());
				mQueue.put(consumable);
			} catch (InterruptedException e) {
				// interrupted: nothing is queued
			} catch (Exception e) {
				// The failed item is still queued, so one consumer receives it and returns without
				// calling consume.
				consumable.setAsError();
				try {
					mQueue.put(consumable);
				} catch (InterruptedException e1) {
				}
			}
		}

		public abstract T provide() throws InterruptedException;
	}

	public abstract class Consumer implements Runnable {
		@Override
		public void run() {
			try {
				Consumable<T> consumable = mQueue.take();
				if(consumable.isError())
					return;
				consume(consumable.getResult());
			} catch (InterruptedException e) {
			}
		}

		public abstract void consume(T consumable) throws InterruptedException;
	}

	public void executeConsumer (Consumer consumer) {
		mConsumerExecutor.execute(consumer);
	}

	public void executeProvider (Provider provider) {
		mProviderExecutor.execute(provider);
	}
}
