/*
 * Runs contact syncs on a single background thread and can stop them. The manager is a singleton
 * created on demand. startSync submits the engine run with a stop check that reads the volatile
 * stopped flag, then blocks the caller until that run ends. stop sets the flag, interrupts the
 * executor and drops the singleton, so the next getInstance builds a fresh manager. The flag and
 * the executor are changed only under the instance lock.
 */
package sync;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dormezo.syncmeapp.App;
import com.dormezo.utils.analytics.AnalyticsService;

import app.contacts.ContactCache;

import com.dormezo.sync.sync_engine.RestorePoint;
import com.dormezo.syncmecore.log.ErrorLogger;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Singleton holding the sync executor; stop() shuts it down
 */
public class SyncManager {

    private static SyncManager instance;

    private final Application app;

    /**
     * Created by the first startSync and null until then; having one thread means submitted runs
     * execute one after another.
     */
    private ExecutorService executor;

    /**
     * Volatile so the stop check running on the executor thread sees the write made by stop on
     * another thread.
     */
    private volatile boolean stopped;

    /** What a sync run is: a background one, or one the user watches, and where it resumes. */
    public static class SyncHeader implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean isBackground;
        @Nullable
        public RestorePoint restorePoint;
    }

    @NonNull
    public static synchronized SyncManager getInstance() {
        // Synchronized on the class, so two threads calling this at once share one instance.
        if (null == instance) instance = new SyncManager();
        return instance;
    }

    private SyncManager() {
        app = App.INSTANCE;
    }

    private void clearInstance() {
        instance = null;
    }

    /** Runs one sync on the sync executor and returns when it ends; stop() interrupts it. */
    @WorkerThread
    public void startSync(@NonNull SyncHeader header) {
        Future<?> run;
        synchronized (this) {
            // Once stopped, this instance refuses all new runs; later syncs need the fresh
            // instance from getInstance.
            if (stopped) return;
            if (null == executor) executor = Executors.newSingleThreadExecutor();
            // The lambda () -> stopped is the stop check handed to the engine, which reads the
            // flag each time it is called.
            run = executor.submit(() -> ContactsSyncEngine.INSTANCE.run(header, () -> stopped));
        }
        try {
            // Waits outside the lock, so stop can take the lock and interrupt the run; waiting
            // inside it would block stop until the sync ended.
            run.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
            ErrorLogger.logError(e);
        } catch (Exception e) {
            // Failures from the engine and cancellation after shutdown are logged, not rethrown,
            // so the caller returns normally either way.
            ErrorLogger.logError(e);
        }
    }

    @SuppressLint("MissingPermission")
    public void stop() {
        AnalyticsService.INSTANCE.trackSyncEvent(AnalyticsService.SyncEvent.SYNC_STOPPED_EVENT, null, null);
        ContactCache.INSTANCE.registerObserver();
        synchronized (this) {
            stopped = true;
            // shutdownNow interrupts the running sync and discards any queued runs.
            if (null != executor) executor.shutdownNow();
        }
        // The next getInstance creates a new manager; this one stays stopped for anyone still
        // holding it.
        clearInstance();
    }

}
