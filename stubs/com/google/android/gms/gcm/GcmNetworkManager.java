// Stand-in for GCM Network Manager (play-services-gcm is not served here): a scheduled one-off task
// runs once, at its window's start, while the process lives; cancelTask drops it.
package com.google.android.gms.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static GcmNetworkManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pending = new HashMap<>();

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    private static String key(String tag, String serviceName) {
        return serviceName + "/" + tag;
    }

    public synchronized void schedule(final Task task) {
        final String key = key(task.getTag(), task.getServiceName());
        // The same tag and service always replaces the pending task here, while the library keeps
        // the old one unless setUpdateCurrent(true) was set.
        Runnable old = pending.remove(key);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        // Other task kinds run once, at once, while the library repeats periodic tasks.
        long delaySeconds = task instanceof OneoffTask ? ((OneoffTask) task).getWindowStart() : 0;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (GcmNetworkManager.this) {
                    pending.remove(key);
                }
                Intent intent = new Intent().setComponent(new ComponentName(context, task.getServiceName()))
                        .putExtra(GcmTaskService.EXTRA_TAG, task.getTag());
                try {
                    context.startService(intent);
                } catch (IllegalStateException ignored) {
                    // background start not allowed now; the task is dropped
                }
            }
        };
        pending.put(key, run);
        handler.postDelayed(run, delaySeconds * 1000L);
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        Runnable old = pending.remove(key(tag, service.getName()));
        if (old != null) {
            handler.removeCallbacks(old);
        }
    }
}
