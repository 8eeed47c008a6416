/*
 * Test helper that runs the WorkManager work enqueued under a tag, building each worker from the
 * spec stored in WorkManager's database. enqueued returns only ENQUEUED entries for a tag. run
 * then executes each of them on a background thread through CallerIdTestEnv.bg, and gathers their
 * results in the order WorkManager listed them.
 */
package com.dormezo.job_task;

import android.content.Context;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import java.util.ArrayList;
import java.util.List;

/** Runs enqueued work of a tag now, built as WorkManager builds it from its stored spec. */
public final class PendingWorks {
    private PendingWorks() {
    }

    /**
     * Running, finished and cancelled entries under the tag are skipped.
     */
    public static List<WorkInfo> enqueued(Context context, String tag) throws Exception {
        List<WorkInfo> out = new ArrayList<>();
        for (WorkInfo i : WorkManager.getInstance(context).getWorkInfosByTag(tag).get())
            if (i.getState() == WorkInfo.State.ENQUEUED) out.add(i);
        return out;
    }

    /** On a worker thread, as WorkManager runs them. */
    public static List<ListenableWorker.Result> run(Context context, String tag) throws Exception {
        return com.dormezo.caller_id.CallerIdTestEnv.bg(() -> runNow(context, tag));
    }

    private static List<ListenableWorker.Result> runNow(Context context, String tag) throws Exception {
        List<ListenableWorker.Result> results = new ArrayList<>();
        // The enqueued list is read once, before the loop. Work that a worker enqueues during this
        // run, such as its own next run, is left for a later call.
        for (WorkInfo info : enqueued(context, tag)) {
            WorkManagerImpl wm = WorkManagerImpl.getInstance(context);
            WorkerFactory factory = wm.getConfiguration().getWorkerFactory();
            // The stored spec supplies the worker's input data and class name, which the WorkInfo
            // does not carry.
            WorkSpec spec = wm.getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString());
            // Runnable::run executors keep everything the worker hands off on this thread.
            WorkerParameters p = new WorkerParameters(info.getId(), spec.input, info.getTags(), new WorkerParameters.RuntimeExtras(), 0, 0,
                    Runnable::run, kotlinx.coroutines.Dispatchers.getDefault(), new WorkManagerTaskExecutor(Runnable::run),
                    androidx.work.DefaultWorkerFactory.INSTANCE, null, null);
            // The default factory builds the worker by its class name, using its
            // context-and-parameters constructor.
            ListenableWorker w = androidx.work.DefaultWorkerFactory.INSTANCE.createWorkerWithDefaultFallback(context, spec.workerClassName, p);
            // Only synchronous Worker subclasses are supported. Any other ListenableWorker fails
            // the cast with a ClassCastException.
            results.add(((androidx.work.Worker) w).doWork());
        }
        return results;
    }
}
