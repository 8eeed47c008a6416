/*
 * Tests the sync screen and SyncService together. The activity starts the service, and
 * runStartedSync, shared with the other sync tests, builds and starts that exact service. The
 * first test then follows the UI to the matcher fragment, presses Next, and checks the contacts
 * provider, the backend request log and AppPreferences. The second runs the service alone in
 * background mode twice, to see that a lapsed Google sign-in posts one notification the first time
 * and none the next. SignedInPhone provides the signed-in environment and backend for each test.
 */
package com.dormezo.activities.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.View;

import app.prefs.AppPreferences;
import backend.standin.StandInData;
import com.dormezo.activities.sync.fragment.fragment_contacts_matcher.ContactsMatcherFragment;
import com.dormezo.sync.sync_engine.SyncService;
import com.dormezo.syncmeapp.R;
import host.PhoneBook;
import host.SignedInPhone;
import host.TestSteps;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
    @Rule
    public final SignedInPhone env = new SignedInPhone();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true); // the sync button spins endlessly
    }

    /** The sync screen starts the sync service; the system runs it. */
    static void runStartedSync() throws InterruptedException {
        // Robolectric records started services without running them, so the intent is taken from
        // the application's queue and the service is built and started by hand. The class check
        // fails fast if another service was queued first.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), start.getComponent().getClassName());
        // startCommand gets flags 0 and start id 1.
        Robolectric.buildService(SyncService.class, start).create().startCommand(0, 1);
    }

    private boolean hasPhoto(long contactId) {
        try (Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{"" + contactId, Photo.CONTENT_ITEM_TYPE}, null)) {
            // True only when a photo data row exists and its blob is not null.
            return c.moveToFirst() && c.getBlob(c.getColumnIndex(Photo.PHOTO)) != null;
        }
    }

    /**
     * Two contacts whose phones the backend knows with a LinkedIn profile each: the sync uploads the address book,
     * shows both as matches, and after Next writes each profile's photo to its contact and returns to the main screen.
     */
    @Test
    public void syncMatchesContactsAndWritesPhotos() throws Exception {
        long anna = PhoneBook.add("Anna Berg", "+12025550101");
        long ben = PhoneBook.add("Ben Cole", "+12025550102");
        String pics = env.backend.baseUrl() + "/static-content.example/cards/people/";
        StandInData.network(env.backend, "+12025550101", "2", "ln-anna", "Anna", "Berg", pics + "anna.png");
        StandInData.network(env.backend, "+12025550102", "2", "ln-ben", "Ben", "Cole", pics + "ben.png");

        SyncActivity screen = Robolectric.buildActivity(SyncActivity.class).setup().get();
        runStartedSync();
        // The result of until is not used; the assertion that follows gives the failure.
        TestSteps.until(() -> screen.getTopFragment() instanceof ContactsMatcherFragment);
        assertTrue(screen.getTopFragment() instanceof ContactsMatcherFragment);
        // The texts shown on screen form the failure message, so a miss reports what was actually
        // displayed.
        assertTrue(TestSteps.texts(screen).toString(), TestSteps.texts(screen).containsAll(java.util.Arrays.asList("Anna Berg", "Ben Cole")));

        View root = screen.getWindow().getDecorView();
        // The Next item is shown only once matching is ready, so the test waits for it before
        // clicking.
        TestSteps.until(() -> TestSteps.shown(root, R.id.fragment_manual_matching__nextMenuItem) != null);
        View next = TestSteps.shown(root, R.id.fragment_manual_matching__nextMenuItem);
        assertNotNull(next);
        next.performClick();
        TestSteps.until(() -> hasPhoto(anna) && hasPhoto(ben) && screen.isFinishing());

        assertTrue(hasPhoto(anna) && hasPhoto(ben));
        assertTrue(screen.isFinishing());
        // The backend must hold exactly the two contacts under the number it is queried with, and
        // the networks lookup must have been called once for both phones together.
        assertEquals(2, StandInData.contacts(env.backend, "+12025550100").size());
        assertEquals(1, StandInData.requests(env.backend, "api/v4/get_networks_by_phones").size());
        // The synced flag is set after the screen finishes, so the test waits for it before
        // reading the count of updated contacts, expected to be one per contact.
        TestSteps.until(() -> AppPreferences.INSTANCE.isSynced());
        assertEquals(2, AppPreferences.INSTANCE.getNumberOfContactsUpdatedLastSync());
    }

    /** A background sync that finds the Google sign-in lapsed asks the user to sign in again, then not again on the next attempt. */
    @Test
    public void backgroundSyncAsksToSignInAgainOnce() throws Exception {
        // The preference claims a Google sign-in, which the background sync is expected to find no
        // longer valid.
        AppPreferences.INSTANCE.setGoogleLoggedIn(true);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The extra marks each start below as a background sync.
        Intent background = new Intent(app, SyncService.class).putExtra("extra_is_background", true);
        SyncService first = Robolectric.buildService(SyncService.class, background).create().startCommand(0, 1).get();
        TestSteps.until(() -> shadowOf(first).isStoppedBySelf());
        assertEquals(1, shadowOf(notifications).size());
        // Notifications are cleared, so the second count shows only what the second run posted.
        notifications.cancelAll();
        // A new service instance with start id 2 acts as the next attempt, and its zero count
        // shows the first prompt is not repeated.
        SyncService second = Robolectric.buildService(SyncService.class, background).create().startCommand(0, 2).get();
        TestSteps.until(() -> shadowOf(second).isStoppedBySelf());
        assertEquals(0, shadowOf(notifications).size());
    }
}
