/*
 * Looks up WorkManager jobs by tag and reports whether any of them has yet to finish; both methods
 * block the calling thread, so they belong off the main thread.
 */
package com.dormezo.job_task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WorkerEx {

    @Nullable
    @WorkerThread
    public static List<WorkInfo> getWorkerStatuses(@NonNull String tag) {

        try {
            // Waits at most two seconds for the lookup; a timeout, interruption or failed query
            // lands in the catch and the method returns null.
            return WorkManager.getInstance().getWorkInfosByTag(tag).get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    @WorkerThread
    public static boolean hasPendingWork(@NonNull String tag) {

        List<WorkInfo> workInfos = getWorkerStatuses(tag);

        // A lookup that returned null counts as no pending work.
        if (workInfos == null) {
            return false;
        }

        for (WorkInfo workInfo : workInfos) {
            switch (workInfo.getState()) {

                case RUNNING:
                case ENQUEUED:
                case BLOCKED: {
                    return true;
                }

                case CANCELLED:
                case FAILED:
                case SUCCEEDED:
                default: {
                    // Do nothing
                }
            }
        }

        return false;
    }
}
