package com.dormezo.job_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import app.callerid.db.OfflineCallerId;
import app.contacts.util.PhoneNumbers;
import app.dialogs.ContactNameSaver;
import backend.standin.Seed;
import com.dormezo.caller_id.CallerIdTestEnv;
import com.dormezo.caller_id.ICEContactFetcher;
import com.dormezo.caller_id.db.CallerIdDBManager;
import com.dormezo.caller_id.db.entities.SuggestedNameEntity;
import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import host.SignedInPhone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallerIdJobsTest {
    @Rule
    public final SignedInPhone env = SignedInPhone.forCallerId();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The backend goes away; the app's requests still go to its dead address, never out. */
    private void backendDown() {
        String url = env.backend.baseUrl();
        env.backend.stop();
        System.setProperty("dormezo.backend", url);
    }

    @Test
    public void offlineCallerIdsFillFromBackendThenAnswerOffline() throws Exception {
        String phone = PhoneNumbers.normalize("+12025550166");
        Seed.spam(env.backend, phone, "Robo Caller", 3);
        // PendingJobs.run looks the job up by its id among the scheduler's pending jobs. If
        // schedule did not register it under OFFLINE_CALLER_ID's id, that lookup returns null and
        // the run fails.
        new GetOfflineCallerIdsJobTask().schedule(app);
        assertEquals(BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS, PendingJobs.run(app, JobTaskType.OFFLINE_CALLER_ID.getJobId()));
        // Database reads go through CallerIdTestEnv.bg, so they run off the test thread, as the
        // job's own reads do.
        OfflineCallerId stored = CallerIdTestEnv.bg(() -> CallerIdDBManager.INSTANCE.getOfflineCallerIdByPhone(phone));
        assertEquals("Robo Caller", stored.getName());
        assertNotNull(CallerIdTestEnv.bg(() -> CallerIdDBManager.INSTANCE.getTopSpammerByPhone(phone)));

        backendDown();
        // With no active network info the fetcher sees no connection. It can only get the name
        // from the offline row that the job stored above.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The lookup takes the parsed number, while the row was stored under the normalized
        // string. Passing this check means both forms reach the same row.
        assertEquals("Robo Caller", CallerIdTestEnv.bg(() -> ICEContactFetcher.INSTANCE.getRemoteContact(PhoneNumbers.parse("+12025550166"),
                ICEContactFetcher.CallerIdAction.INCOMING_CALL).getContactName()));
    }

    @Test
    public void offlineJobAsksForRetryWhenBackendFails() throws Exception {
        String phone = PhoneNumbers.normalize("+12025550167");
        Seed.spam(env.backend, phone, "Robo Caller", 3);
        backendDown();
        // The task is built and executed directly rather than through the scheduler, so this
        // checks only the task's own result on a failed fetch.
        assertEquals(BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE, CallerIdTestEnv.bg(() -> new GetOfflineCallerIdsJobTask().execute(app)));
        assertNull(CallerIdTestEnv.bg(() -> CallerIdDBManager.INSTANCE.getOfflineCallerIdByPhone(phone)));
    }

    @Test
    public void suggestedNameReachesBackend() throws Exception {
        // A blank suggestion is refused. So is " Bob ", which matches the existing name "Bob" once
        // trimmed. Neither refusal may leave an update job pending.
        assertFalse(ContactNameSaver.INSTANCE.trySaveSuggestedName("Bob", "  ", "+12025550144"));
        assertFalse(ContactNameSaver.INSTANCE.trySaveSuggestedName("Bob", " Bob ", "+12025550144"));
        assertNull(PendingJobs.pending(app, JobTaskType.UPDATE_CALLER_ID.getJobId()));

        // The accepted name is sent trimmed: the backend must hold "Bob's Garage" without the
        // surrounding spaces.
        assertTrue(ContactNameSaver.INSTANCE.trySaveSuggestedName("Bob", " Bob's Garage ", "+12025550144"));
        assertEquals(BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS, PendingJobs.run(app, JobTaskType.UPDATE_CALLER_ID.getJobId()));
        assertTrue(Seed.suggestions(env.backend, "+12025550144").containsValue("Bob's Garage"));
        String phone = PhoneNumbers.normalize("+12025550144");
        // The local suggested-name row is polled with await, because it may be written after the
        // job's result has returned.
        assertTrue(CallerIdTestEnv.await(() -> {
            SuggestedNameEntity e = CallerIdDBManager.INSTANCE.getSuggestedNameEntity(phone);
            return e != null && "Bob's Garage".equals(e.suggestedName);
        }));
    }
}
