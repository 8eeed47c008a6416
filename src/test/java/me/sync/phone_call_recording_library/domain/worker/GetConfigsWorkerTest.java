package me.sync.phone_call_recording_library.domain.worker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import app.settings.RecordingPrefs;
import backend.standin.BackendStandIn;
import java.util.Collections;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetConfigsWorkerTest {

    /** The worker stores the backend's recommended audio source; with the backend down it asks to retry. */
    @Test
    public void storesBackendRecordingConfig() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackendStandIn backend = BackendStandIn.start();
        try {
            assertEquals(ListenableWorker.Result.success(), worker(app).doWork());
            assertEquals(Integer.valueOf(1), RecordingPrefs.INSTANCE.getAudioSource(app));
        } finally {
            backend.stop();
        }
        assertEquals(ListenableWorker.Result.retry(), worker(app).doWork());
    }

    private static GetConfigsWorker worker(Context app) {
        // Runnable::run is the executor, so anything the worker hands to it runs on the calling
        // thread.
        return new GetConfigsWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null, null));
    }
}
