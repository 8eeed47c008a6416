package com.dormezo.job_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;

import backend.standin.StandInData;
import com.dormezo.db.wrong_matches.WrongMatchesDTO;
import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.google.gson.JsonObject;
import host.PhoneBook;
import host.SignedInPhone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendWrongMatchesJobTaskTest {
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    /** A wrong match is stored with the scheduled job; the job's run reports it with the contact's phone, once. */
    @Test
    public void scheduledWrongMatchReachesBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The contact's id is kept both for the provider query and as a field of the wrong match.
        long anna = PhoneBook.add("Anna Berg", "+12025550101");
        String key;
        // The lookup key comes from the contacts provider for that id, as the app would read it.
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY},
                ContactsContract.Contacts._ID + "=?", new String[]{"" + anna}, null)) {
            c.moveToFirst();
            key = c.getString(0);
        }
        List<WrongMatchesDTO> wrong = new ArrayList<>();
        wrong.add(new WrongMatchesDTO(0L, key, "" + anna, "ln-wrong", "2", "automatic"));
        // The wrong matches are handed over only for scheduling; the task that runs later is built
        // without them.
        new SendWrongMatchesJobTask().setWrongMatchesForSchedulingOnly(wrong).schedule(app);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Scheduling completes asynchronously. The main looper is idled every 50 ms, for up to 5
        // seconds, until a job is pending.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && scheduler.getAllPendingJobs().isEmpty(); Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        // Only get(0) is checked, so the first pending job must be SEND_WRONG_MATCHES.
        assertEquals(JobTaskType.SEND_WRONG_MATCHES.getJobId(), scheduler.getAllPendingJobs().get(0).getId());

        // JobTaskService builds the task with no parameters and runs it; a second run has nothing left to send.
        assertEquals(BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS, new SendWrongMatchesJobTask().execute(app));
        // The second run's result is ignored. It is there to show it sends nothing, which the
        // request count below checks.
        new SendWrongMatchesJobTask().execute(app);

        List<JsonObject> sent = StandInData.requests(env.backend, "api/report_wrong_matches_by_phones.php");
        // One request means the first run sent the stored match and the second found nothing left.
        assertEquals(1, sent.size());
        String body = sent.get(0).toString();
        // The body must carry both the match's value and the contact's phone digits. On failure
        // the message prints the body.
        assertTrue(body, body.contains("ln-wrong") && body.contains("2025550101"));
    }
}
