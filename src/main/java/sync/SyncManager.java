package sync;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;

import com.dormezo.syncmeapp.App;
import com.dormezo.utils.analytics.AnalyticsService;

import app.contacts.ContactCache;

import java.util.concurrent.ExecutorService;

/**
 * Singleton holding the sync executor; stop() shuts it down
 */
public class SyncManager {

    private static SyncManager instance;

    private final Application app;

    private ExecutorService executor;

    private boolean stopped;

    @NonNull
    public static synchronized SyncManager getInstance() {
        // Created lazily under the class lock, so concurrent callers get one instance.
        if (null == instance) instance = new SyncManager();
        return instance;
    }

    private SyncManager() {
        app = App.INSTANCE;
    }

    private void clearInstance() {
        instance = null;
    }

    @SuppressLint("MissingPermission")
    public void stop() {
        AnalyticsService.INSTANCE.trackSyncEvent(AnalyticsService.SyncEvent.SYNC_STOPPED_EVENT, null, null);
        ContactCache.instance.registerObserver();
        stopped = true;
        // shutdownNow interrupts running tasks and drops queued ones.
        if (null != executor) executor.shutdownNow();
        // After stop, the next getInstance builds a fresh manager with no executor and stopped
        // false.
        clearInstance();
    }

}
