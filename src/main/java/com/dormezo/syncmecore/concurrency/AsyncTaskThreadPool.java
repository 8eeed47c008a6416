package com.dormezo.syncmecore.concurrency;

/**
 * An {@link AsyncTaskManager} with the keep-alive given in seconds as a long.
 */
public class AsyncTaskThreadPool extends AsyncTaskManager {

    public AsyncTaskThreadPool(int poolSize, int max, long keepAliveSeconds) {
        super(poolSize, max, (int) keepAliveSeconds);
    }

    public void cancelAllTasks(boolean interruptIfRunning) {
        cancelAll(interruptIfRunning);
    }

    public void cancelTasks(boolean interruptIfRunning) {
        cancelAll(interruptIfRunning);
    }

    /**
     * Cancels running tasks and stops the pool; tasks given afterwards are rejected.
     */
    public void shutdown(boolean interruptIfRunning) {
        cancelTasks(interruptIfRunning, true);
    }

    public <Params, Progress, Result> void execute(AsyncTaskEx<Params, Progress, Result> task) {
        submit(task);
    }

    @SafeVarargs
    public final <Params, Progress, Result> void execute(AsyncTaskEx<Params, Progress, Result> task, Params... args) {
        executeTask(task, args);
    }

    /** Cancels running tasks; stopExecutor also stops the pool. */
    public void shutdown(boolean interruptIfRunning, boolean stopExecutor) {
        cancelTasks(interruptIfRunning, stopExecutor);
    }
}
