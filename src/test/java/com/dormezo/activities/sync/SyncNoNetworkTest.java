package com.dormezo.activities.sync;

import static org.junit.Assert.assertTrue;

import backend.standin.BackendStandIn;
import backend.standin.StandInData;
import com.dormezo.syncmeapp.R;
import host.HostStandIns;
import host.PhoneBook;
import host.TestSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SyncNoNetworkTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true); // the sync button spins endlessly
        HostStandIns.register();
        backend = BackendStandIn.start();
        TestSteps.grantAll();
        StandInData.signIn(backend, "+12025550100");
    }

    /** With the servers out of reach, the sync screen stops and shows its sync error. */
    @Test
    public void syncWithoutNetworkShowsSyncError() throws Exception {
        PhoneBook.add("Anna Berg", "+12025550101");
        backend.stop();
        SyncActivity screen = Robolectric.buildActivity(SyncActivity.class).setup().get();
        SyncActivityTest.runStartedSync();
        String error = screen.getString(R.string.ui_sync_event_handler_sync_error_title);
        TestSteps.until(() -> TestSteps.texts(screen).contains(error));

        assertTrue(TestSteps.texts(screen).toString(), TestSteps.texts(screen).contains(error));
    }
}
