/*
 * Keeps a periodic contact sync running through GcmNetworkManager by chaining one-off tasks: each
 * run queues the next one before it does any work. reschedule cancels the current task and, when
 * sync is enabled and the schedule interval is non-zero, queues a new task whose window runs from
 * about one interval to about two intervals. When a task fires it starts SyncService in background
 * mode, but only if the required permissions are granted.
 */
package com.dormezo.job_task;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.TaskParams;
import com.dormezo.general.enums.GcmTaskType;
import com.dormezo.sync.sync_engine.SyncService;
import com.dormezo.syncmeapp.permissions.PermissionChecker;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;
import com.dormezo.syncmeapp.config.prefs.app.SyncSchedule;

public class SyncJobTaskService extends GcmTaskService {
    private static final String TAG = GcmTaskType.SYNC.tag;

    /**
     * This is the lower bound for the start of the window, so a very short interval can never make
     * the task fire more often than every 30 seconds.
     */
    private static final long MIN_TIME_TO_RESCHEDULE_IN_SECONDS = 30;

    @WorkerThread
    @Override
    public int onRunTask(TaskParams taskParams) {
        // A one-off task fires only once, so the next run is queued first. The chain continues
        // even when permissions are missing or the sync fails.
        reschedule(this);

        //run sync service only if has required permissions
        if (PermissionChecker.INSTANCE.hasRequiredPermissions(getApplicationContext())) {
            Intent intent = new Intent(this, SyncService.class);
            intent.putExtra("extra_is_background", true);
            startService(intent);
        }

        // The sync itself runs in a separate service, so GCM is always told the task succeeded and
        // never retries it.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @UiThread
    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();

        // Re-queues the task whenever GcmNetworkManager asks services to set up their tasks again.
        reschedule(this);
    }

    public static void reschedule(@NonNull Context context) {
        if (AppConfig.INSTANCE.isSyncEnabled()) {

            GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(context);

            // cancel current task
            gcmNetworkManager.cancelTask(TAG, SyncJobTaskService.class);

            SyncSchedule syncSchedule = SyncSchedule.INSTANCE;
            long repeatInterval = syncSchedule.getIntervalMillis();
            // An interval of zero leaves the task cancelled with nothing queued, which stops
            // background sync.
            if (repeatInterval != 0) {
                // For a 1 hour interval (3,600,000 ms): minDelay is 3,600,000 and maxDelay is
                // max(3,601,000, 7,199,000) = 7,199,000, so the window is 3600 to 7199 seconds.
                long minDelay = Math.max(MIN_TIME_TO_RESCHEDULE_IN_SECONDS * 1000, repeatInterval);
                // For a 10,000 ms interval, minDelay rises to 30,000 and maxDelay is max(31,000,
                // 19,000) = 31,000, a window of 30 to 31 seconds. The +1000 keeps the end of the
                // window after its start.
                long maxDelay = Math.max(minDelay + 1000, 2 * repeatInterval - 1000);
                boolean networkRequired = syncSchedule.isNetworkRequired();
                boolean chargingRequired = syncSchedule.isChargingRequired();

                // setUpdateCurrent replaces any task already queued under the same tag, and
                // setPersisted keeps the task across a reboot.
                gcmNetworkManager.schedule(new OneoffTask.Builder()
                        .setService(SyncJobTaskService.class)
                        .setTag(TAG)
                        .setExecutionWindow(minDelay / 1000, maxDelay / 1000)
                        .setRequiredNetwork(networkRequired ? 1 : 0)
                        .setRequiresCharging(chargingRequired)
                        .setUpdateCurrent(true)
                        .setPersisted(true)
                        .build());
            }

        }
    }

    /**
     * debug-only rescheduling; has no effect in this build
     *
     * @param context {@link Context}
     * @return always -1
     */
    public static long rescheduleForDebugOnly(@NonNull Context context) {
        return rescheduleForDebugOnly(context, MIN_TIME_TO_RESCHEDULE_IN_SECONDS);
    }

    /**
     * debug-only rescheduling; has no effect in this build
     *
     * @param context                     {@link Context}
     * @param rescheduleInSecondsForDebug reschedule in seconds
     * @return always -1
     */
    public static long rescheduleForDebugOnly(@NonNull Context context, @IntRange(from = MIN_TIME_TO_RESCHEDULE_IN_SECONDS) long rescheduleInSecondsForDebug) {
        return -1;
    }
}
