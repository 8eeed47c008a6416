/*
 * Checks that a sync with the backend stopped ends with the sync screen showing its error title.
 * The test adds one contact, stops SignedInPhone's backend before the screen is built, runs the
 * service the screen started, and waits for the text.
 */
package com.dormezo.activities.sync;

import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
public class SyncNoNetworkTest {
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true); // the sync button spins endlessly
    }

    /** With the servers out of reach, the sync screen stops and shows its sync error. */
    @Test
    public void syncWithoutNetworkShowsSyncError() throws Exception {
        PhoneBook.add("Anna Berg", "+12025550101");
        // Stopping the backend before the activity is created means the sync's requests have no
        // server to reach.
        env.backend.stop();
        SyncActivity screen = Robolectric.buildActivity(SyncActivity.class).setup().get();
        SyncActivityTest.runStartedSync();
        // The expected text is read from resources, so the test follows the string's current
        // wording.
        String error = screen.getString(R.string.ui_sync_event_handler_sync_error_title);
        TestSteps.until(() -> TestSteps.texts(screen).contains(error));

        assertTrue(TestSteps.texts(screen).toString(), TestSteps.texts(screen).contains(error));
    }
}
