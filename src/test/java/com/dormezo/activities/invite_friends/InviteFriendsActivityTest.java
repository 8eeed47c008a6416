/*
 * Tests that the invite screen's share button starts a system chooser wrapping an ACTION_SEND
 * intent whose text carries the download link. The user is registered against a BackendStandIn
 * that is started and always stopped in finally.
 */
package com.dormezo.activities.invite_friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import backend.standin.BackendStandIn;
import com.dormezo.syncmeapp.R;
import host.HostStandIns;
import host.TestUser;
import host.TestSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

    /** Sharing from the invite screen offers the invitation with the download link through the system chooser. */
    @Test
    public void shareOffersReferralLinkInChooser() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        BackendStandIn backend = BackendStandIn.start();
        try {
            // The user is registered before the activity is built, so the screen can load its
            // invitation text.
            TestUser.register(backend, "+14155550123");
            InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
            TestSteps.settle();
            TestSteps.shown(activity.getWindow().getDecorView(), R.id.fragment_invite_friends__shareButton).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // ACTION_CHOOSER carries the intent to share in EXTRA_INTENT, so the SEND intent is
            // read from there.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://invite.example/@download"));
        } finally {
            backend.stop();
        }
    }
}
