/*
 * Gives each instance its own pool for AsyncTaskEx tasks that grows to its maximum thread count
 * before it queues work, and tracks started, unfinished tasks so they can be cancelled together.
 * The growth rule comes from ThreadPoolQueue, CountingThreadPoolExecutor and
 * QueuingRejectionHandler working together.
 */
package com.dormezo.syncmecore.concurrency;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskManager {
    private static final int DEFAULT_POOL_SIZE = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
    private final Set<AsyncTaskEx<?, ?, ?>> runningTasks = new HashSet<>();

    private final ThreadPoolExecutor executor;

    public AsyncTaskManager(int poolSize, int max, int keepAlive) {
        ThreadPoolQueue<Runnable> queue = new ThreadPoolQueue<>();

        ThreadFactory factory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r, "thread #" + threadNumber.getAndIncrement());
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            }
        };

        // With poolSize 2 and max 4: while both threads are busy, ThreadPoolQueue.offer refuses
        // the task, so the executor adds a thread; once four are busy it rejects the task and
        // QueuingRejectionHandler puts it in the queue.
        executor = new CountingThreadPoolExecutor(poolSize, max, keepAlive, TimeUnit.SECONDS, queue, factory);
        executor.setRejectedExecutionHandler(new QueuingRejectionHandler());
        // The queue needs the executor for its offer check, so this must be set before the first
        // task is submitted.
        queue.setExecutor(executor);
    }

    
    public void cancelAll(boolean interruptIfRunning) {
        cancelTasks(interruptIfRunning, false);
    }

    
    public void cancelTasks(boolean interruptIfRunning, boolean shutdown) {
        for (AsyncTaskEx<?, ?, ?> task : runningTasks) {
            task.cancel(interruptIfRunning);
        }
        // The set is cleared at once rather than waiting for each task's finish to remove it.
        runningTasks.clear();

        if (shutdown) {
            executor.shutdown();
        }
    }


    public <Params, Progress, Result> void submit(final AsyncTaskEx<Params, Progress, Result> task) {
        // A null task is ignored.
        if (task != null) {
            // The task runs with a null parameter array
            executeTask(task, (Params[]) null);
        }
    }


    @SafeVarargs
    public final <Param, Progress, Result> void executeTask(final AsyncTaskEx<Param, Progress, Result> task, Param... args) {
        // Register a listener for the task finishing, so we can remove it from the list of running tasks.
        task.addOnFinishedListener(new AsyncTaskEx.OnFinishedListener() {
            @Override
            public void onFinished() {
                // Runs from finish on the main thread; unregistering here is allowed because
                // finish iterates over a copy of its listeners.
                runningTasks.remove(task);
                task.removeOnFinishedListener(this);
            }
        });

        runningTasks.add(task);

        task.executeOnExecutor(executor, args);
    }


    public void submitRunnable(final Runnable runnable) {
        submit(new AsyncTaskEx<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                runnable.run();
                return null;
            }
        });
    }
}
