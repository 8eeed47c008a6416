/*
 * Runs work on a thread pool and delivers progress and the result on the main thread.
 * executeOnExecutor moves a task from PENDING to RUNNING and queues mFuture; mWorker runs
 * doInBackground on a pool thread and posts the result to sHandler, whose finish call runs
 * onPostExecute or onCancelled, then the finished listeners, then sets FINISHED. mFuture's done
 * hook posts a null result when cancellation kept the worker from running, so finish still happens
 * once. An instance can be executed only once.
 */
package com.dormezo.syncmecore.concurrency;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.annotation.NonNull;

import app.util.DeviceUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An extended-functionality {@link android.os.AsyncTask}
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {
    private static final String LOG_TAG = "a";

    private static final int CORE_POOL_SIZE = 2;
    /**
     * If getProcessorCount() returns 8 the maximum is 7; if it returns 2, the max keeps it at
     * CORE_POOL_SIZE, 2.
     */
    private static final int MAXIMUM_POOL_SIZE = Math.max(CORE_POOL_SIZE, DeviceUtils.getProcessorCount() - 1);
    private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "AsyncTaskEx #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * Created with no capacity limit, so the ThreadPoolExecutor queues extra work rather than
     * starting threads beyond CORE_POOL_SIZE.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<>();

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor THREAD_POOL_EXECUTOR =
            new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                    TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    /**
     * The what codes that tell MainThreadHandler whether a message carries a final result or a
     * progress update.
     */
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    /**
     * Bound to the main looper, so onPostExecute, onCancelled, onProgressUpdate and the finished
     * listeners run on the main thread.
     */
    private static final MainThreadHandler sHandler = new MainThreadHandler(Looper.getMainLooper());
    private static final Executor sDefaultExecutor = THREAD_POOL_EXECUTOR;
    private final WorkerCallable<Params, Result> mWorker = new WorkerCallable<Params, Result>() {
        public Result call() {
            // Set before doInBackground runs, so mFuture's done hook knows the worker posts its
            // own result and must not post another.
            mTaskInvoked = true;

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            Result result = doInBackground(params);
            return postResult(result);
        }
    };
    private final FutureTask<Result> mFuture = new FutureTask<Result>(mWorker) {

        // Runs once mFuture completes in any way; get then returns the result, throws
        // CancellationException after cancel, or ExecutionException when doInBackground threw.
        protected void done() {
            try {
                Result result = get();
                postResultIfNotInvoked(result);
            } catch (InterruptedException e) {
                // ignored
            } catch (ExecutionException e) {
                // A doInBackground failure is rethrown on the thread that completed the future,
                // with the original cause; nothing is posted, so finish is not called and the
                // status stays RUNNING.
                throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
            } catch (CancellationException e) {
                // Cancellation before the worker ran still reaches finish with a null result; if
                // it ran, the worker's own postResult delivers the result.
                postResultIfNotInvoked(null);
            }
        }
    };
    /**
     * Written on the calling thread in executeOnExecutor and on the main thread in finish; RUNNING
     * lasts until the posted result is handled, not just until doInBackground returns.
     */
    private volatile Status mStatus = Status.PENDING;
    private volatile boolean mCancelled = false;
    private volatile boolean mTaskInvoked = false;

    private final Set<OnFinishedListener> mOnFinishedListeners = new HashSet<>();

    /**
     * Executes the runnable on the default executor.
     */
    public static void execute(Runnable runnable) {
        // Runs the runnable straight on the shared pool, with no status, callbacks or listeners.
        sDefaultExecutor.execute(runnable);
    }

    public abstract Result doInBackground(Params... params);


    public AsyncTaskEx() {
        //Empty
    }

    public void addOnFinishedListener(OnFinishedListener listener) {
        mOnFinishedListeners.add(listener);
    }

    public void removeOnFinishedListener(OnFinishedListener listener) {
        mOnFinishedListeners.remove(listener);
    }

    protected void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }


    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }


    protected void onCancelled() {
    }


    public final boolean isCancelled() {
        return mCancelled;
    }


    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before cancelling the future, so finish picks onCancelled even for a
        // result already posted but not yet handled.
        mCancelled = true;
        return mFuture.cancel(mayInterruptIfRunning);
    }


    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }


    public final Result get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }


    @SafeVarargs
    public final AsyncTaskEx<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }


    @SafeVarargs
    @NonNull
    @SuppressWarnings("SameParameterValue")
    public final AsyncTaskEx<Params, Progress, Result> executeOnExecutor(final Executor exec, Params... params) {
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        mStatus = Status.RUNNING;

        onPreExecute();

        //noinspection unchecked
        mWorker.params = params;
        // params are stored before the future is queued, so the pool thread sees them when call()
        // runs.
        exec.execute(mFuture);

        return this;
    }


    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        // Progress published after cancel is dropped; the values travel as the data array of a
        // TaskResult.
        if (!isCancelled()) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new TaskResult<>(AsyncTaskEx.this, values)).sendToTarget();
        }
    }


    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }

        // Copying to an array first lets listeners remove themselves inside onFinished without
        // disturbing this loop.
        for (OnFinishedListener listener : mOnFinishedListeners.toArray(new OnFinishedListener[0])) { // listeners remove themselves
            listener.onFinished();
        }

        mStatus = Status.FINISHED;
    }


    protected void onCancelled(Result result) {
        onCancelled();
    }


    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskResult<>(AsyncTaskEx.this, result));
        message.sendToTarget();
        return result;
    }

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = mTaskInvoked;
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    public final Status getStatus() {
        return mStatus;
    }


    public enum Status {

        PENDING,

        RUNNING,

        FINISHED,
    }

    public interface OnFinishedListener {
        void onFinished();
    }


    /**
     * Filled in by executeOnExecutor just before the future is queued; submit leaves it null.
     */
    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class MainThreadHandler extends Handler {
        MainThreadHandler(Looper looper) {
            super(looper);
        }


        public void handleMessage(@NonNull Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                // A result TaskResult is built with a single varargs value, so data[0] is that
                // result; for progress, data is the array given to publishProgress.
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    finishTask(result.task, result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }


    @SuppressWarnings({"rawtypes"})
    private static class TaskResult<Data> {
        final AsyncTaskEx task;
        final Data[] data;

        @SafeVarargs
        TaskResult(AsyncTaskEx task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static void finishTask(AsyncTaskEx task, Object object) {
        //noinspection unchecked
        task.finish(object);
    }
}
