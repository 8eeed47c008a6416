package com.dormezo.job_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import app.prefs.AppPreferences;
import app.prefs.RemoteConfigPrefs;
import backend.standin.BackendStandIn;
import backend.standin.StandInData;
import host.TestSteps;
import host.TestUser;
import com.dormezo.caller_id.DuringCallPosition;
import com.dormezo.general.enums.WorkerType;
import com.dormezo.sync.sync_engine.SyncService;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;

/** The config worker against the backend stand-in, and a task of each job runner. */
@RunWith(RobolectricTestRunner.class)
public class JobRunnersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;

    private static final String PHONE = "12015550123";

    @Before
    public void setUp() throws Exception {
        host.HostStandIns.register();
        backend = BackendStandIn.start();
        AppPreferences.INSTANCE.setRegistered(false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The app schedules the config worker; run as WorkManager runs it, it stores the backend's config and asks for experiments and themes. */
    @Test
    public void configWorkerStoresBackendConfig() throws Exception {
        backend.config.addProperty("during_call_gravity_position", DuringCallPosition.TOP.value);
        TestUser.register(backend, PHONE);
        // Scheduling goes through the app's own entry point, so the run below also proves that a
        // work request was enqueued under the CONFIG_UPDATE tag.
        ConfigUpdateWorker.Companion.reschedule(app, false, true);
        // The id of the enqueued request is kept, to tell it apart from the one the worker
        // enqueues for its next run.
        UUID first = PendingWorks.enqueued(app, WorkerType.CONFIG_UPDATE.getTag()).get(0).getId();
        assertEquals(Collections.singletonList(ListenableWorker.Result.success()), PendingWorks.run(app, WorkerType.CONFIG_UPDATE.getTag()));
        assertEquals(DuringCallPosition.TOP.value, RemoteConfigPrefs.INSTANCE.getDuringCallGravityPosition());
        // Each route must be hit exactly once. A second call or a missing call fails with the
        // route named in the message.
        for (String route : new String[] {"api/config/android", "api/ab/get_experiments", "api/themes/list"})
            assertEquals(route, 1, StandInData.requests(backend, route).size());
        assertNotEquals(first, PendingWorks.enqueued(app, WorkerType.CONFIG_UPDATE.getTag()).get(0).getId()); // the next run
    }

    @Test
    public void jobTaskServiceRunsScheduledTask() throws Exception {
        TestUser.register(backend, PHONE);
        // The flag starts false, so seeing it true after the job shows the GET_SPAM task ran and
        // fetched.
        AppPreferences.INSTANCE.setBlockedFetchedFromServer(false);
        new GetSpamJobTask().schedule(app);
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(JobTaskType.GET_SPAM.getJobId());
        JobTaskService service = Robolectric.setupService(JobTaskService.class);
        // The parameters carry the pending job's id and extras, so the service resolves and builds
        // the task exactly as it would for the scheduler.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        ShadowJobService shadow = Shadow.extract(service);
        // The service finishes the job from its worker thread, so the test polls until the shadow
        // records jobFinished.
        TestSteps.until(shadow::getIsJobFinished);
        assertTrue(shadow.getIsJobFinished());
        // A successful run finishes without asking the scheduler to reschedule.
        assertFalse(shadow.getIsRescheduleNeeded());
        assertTrue(AppPreferences.INSTANCE.isBlockedFetchedFromServer());
    }

    /** A job id the app no longer knows, left scheduled by an older version, is ended at once rather than held open. */
    @Test
    public void jobTaskServiceEndsAJobItCannotBuild() {
        JobTaskService service = Robolectric.setupService(JobTaskService.class);
        // In JobService terms, a false return from onStartJob means no work is still running. So
        // the job is over the moment the call returns.
        assertFalse(service.onStartJob(new JobParameters(null, null, 987654, new PersistableBundle(), null, null, 0, false, false, false, null, null, null)));
    }

    @Test
    public void syncTaskRunsThroughGcmStandIn() throws Exception {
        // Sync needs contacts and accounts access. Without these grants the sync job would not go
        // on to start SyncService.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        SyncJobTaskService.reschedule(app);
        // Idling the main looper across two days lets any delayed scheduling fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        Intent[] started = new Intent[1];
        TestSteps.until(() -> (started[0] = startedService(SyncJobTaskService.class)) != null);
        // The job service is started with the very intent it was sent. The only check is that this
        // start command leads to SyncService.
        Robolectric.buildService(SyncJobTaskService.class, started[0]).create().startCommand(0, 1);
        TestSteps.until(() -> (started[0] = startedService(SyncService.class)) != null);
        // The sync must be flagged as a background run.
        assertTrue(started[0].getBooleanExtra("extra_is_background", false));
    }

    @Test
    public void dummyWorkerKeepsOneScheduled() throws Exception {
        WorkManager wm = WorkManager.getInstance(app);
        // Old dummies are cleared first so the counts below start from zero.
        wm.cancelAllWorkByTag(WorkerType.DummyWorker.getTag()).getResult().get();
        WorkerManagerUtils.INSTANCE.getWorkManager(app);
        // Two calls to getWorkManager must still leave only one enqueued dummy, so the call does
        // not enqueue another when one is already waiting.
        WorkerManagerUtils.INSTANCE.getWorkManager(app);
        assertEquals(1, enqueuedDummies(wm));
        // doWork is called directly, so WorkManager still lists the first dummy as enqueued. A
        // count of 2 shows the worker enqueued one more.
        new WorkerManagerUtils.DummyWorker(app, params()).doWork();
        assertEquals(2, enqueuedDummies(wm));
    }

    private static WorkerParameters params() {
        return new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(), new WorkerParameters.RuntimeExtras(),
                0, 0, Runnable::run, EmptyCoroutineContext.INSTANCE, null, null, null, null);
    }

    /**
     * Only ENQUEUED work is counted; running, finished and cancelled dummies are left out.
     */
    private static long enqueuedDummies(WorkManager wm) throws Exception {
        return wm.getWorkInfosByTag(WorkerType.DummyWorker.getTag()).get().stream()
                .filter(i -> i.getState() == WorkInfo.State.ENQUEUED).count();
    }

    private Intent startedService(Class<?> service) {
        // getNextStartedService takes intents off the shadow's queue. Intents for other services
        // are dropped while scanning, and null means the queue is empty for now, so callers poll
        // with TestSteps.until.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }
}
