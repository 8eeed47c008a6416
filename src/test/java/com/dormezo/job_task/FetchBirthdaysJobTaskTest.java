package com.dormezo.job_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.contacts.ContactCache;
import backend.standin.BackendStandIn;
import com.dormezo.birthdays.buisness.components.BCBirthday;
import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.syncmecore.job_task.BaseJobTaskService.JobTaskExecutionResult;
import host.HostStandIns;
import host.TestUser;
import host.PhoneBook;
import host.TestSteps;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FetchBirthdaysJobTaskTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        backend = BackendStandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Address-book birthdays and the ones the backend knows for the contacts' phones are stored; a failed fetch reschedules. */
    @Test
    public void storesAddressBookAndBackendBirthdays() throws Exception {
        PhoneBook.addWithBirthday("Ann Lee", "+14155550101", "1990-03-04");
        PhoneBook.add("Bob Ray", "+14155550102");
        Calendar bob = Calendar.getInstance();
        // Noon puts the instant twelve hours from either midnight of July 9. A time-zone shift of
        // less than that cannot move it to another day.
        bob.set(1985, Calendar.JULY, 9, 12, 0);
        TestUser.post(backend, "api/birthdays/send_friends_birthdays", "{\"friends\":[{\"uid\":\"b1\",\"network_type\":\"1\","
                + "\"first_name\":\"Bob\",\"last_name\":\"Ray\",\"phone\":\"+14155550102\",\"birthday\":" + bob.getTimeInMillis() + "}]}");
        // Passing true refreshes the cache, so the job reads both contacts added above.
        ContactCache.INSTANCE.getContacts(true);

        assertEquals(JobTaskExecutionResult.RESULT_SUCCESS, new FetchBirthdaysJobTask().executeTask(RuntimeEnvironment.getApplication()));
        Map<String, Calendar> stored = stored();
        // Exactly two rows: Ann from the address book and Bob from the backend. A duplicate of
        // either would show up here only if it had a different first name.
        assertEquals(2, stored.size());
        assertEquals(Calendar.MARCH, stored.get("Ann").get(Calendar.MONTH));
        assertEquals(4, stored.get("Ann").get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JULY, stored.get("Bob").get(Calendar.MONTH));

        backend.stop();
        assertEquals(JobTaskExecutionResult.RESULT_RESCHEDULE, new FetchBirthdaysJobTask().executeTask(RuntimeEnvironment.getApplication()));
        // The failed run must not clear what the first run stored.
        assertTrue(stored().containsKey("Bob"));
    }

    /**
     * Keys rows by first name, so two stored birthdays that share a first name collapse into one
     * entry.
     */
    private static Map<String, Calendar> stored() {
        Map<String, Calendar> m = new HashMap<>();
        for (BirthdayObject b : new BCBirthday().getAllBirthdaysAsFriendInfoObjects()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(b.getBirthday());
            m.put(b.getFirstName(), c);
        }
        return m;
    }
}
