/*
 * Robolectric test that runs the contacts-merge worker on the test thread and checks the
 * duplicates notification and its rescheduling. setUp marks the app registered, grants the
 * contacts and accounts permissions, and zeroes the stored duplicate-group count and the
 * non-premium shown count. So the first run always sees a change. A second run over the same
 * address book must post nothing. This depends on state the first run leaves in preferences.
 */
package com.dormezo.job_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.dormezo.general.enums.NotificationType;
import com.dormezo.general.enums.WorkerType;
import host.HostStandIns;
import host.PhoneBook;

import java.util.Collections;
import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsMergeTaskServiceTest {
    private Application ctx;

    @Before
    public void setUp() throws Exception {
        HostStandIns.register();
        ctx = RuntimeEnvironment.getApplication();
        // The merge check reads the address book and accounts. Without these grants the worker
        // could not see the contacts added in the test.
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        app.prefs.AppPreferences.INSTANCE.setRegistered(true);
        // Zero is the stored duplicate-group count. With one duplicate group in the test's address
        // book, the first run finds a count above it and notifies.
        app.prefs.AppPreferences.INSTANCE.setDuplicateGroupsNumber(0);
        app.prefs.AppPreferences.INSTANCE.setDuplicateNotificationTimesShownForNonPremium(0);
    }

    /** WorkManager's own construction of the worker, run on the calling thread. */
    private ListenableWorker.Result run() {
        // Runnable::run as the executor and EmptyCoroutineContext keep the whole run synchronous.
        // The CONTACTS_MERGER tag is passed as WorkManager would pass it.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.singletonList(WorkerType.CONTACTS_MERGER.getTag()),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, EmptyCoroutineContext.INSTANCE, null,
                null, null, null);
        return new ContactsMergeTaskService(ctx, params).doWork();
    }

    /** The periodic check posts the duplicates notification naming a duplicate, schedules the next check, and stays quiet while the count is unchanged. */
    @Test
    public void periodicCheckNotifiesNewDuplicates() throws Exception {
        // The two identical Anna Berg entries form one duplicate group. Carl Dunn is unique, so
        // the notification text must name Anna.
        PhoneBook.add("Anna Berg", "+12025550101");
        PhoneBook.add("Anna Berg", "+12025550101");
        PhoneBook.add("Carl Dunn", "+12025550103");
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        int id = NotificationType.CONTACTS_DUPLICATIONS.id;

        assertEquals(ListenableWorker.Result.success(), run());
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull(n);
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Anna Berg"));
        // A non-empty list under the worker's tag means the run enqueued the next periodic check.
        assertFalse(WorkManager.getInstance(ctx).getWorkInfosByTag(WorkerType.CONTACTS_MERGER.getTag()).get().isEmpty());

        // After cancelAll the notification is gone. The second run, with the same contacts and the
        // count the first run stored, must not post it again.
        nm.cancelAll();
        run();
        assertNull(shadowOf(nm).getNotification(id));
    }
}
