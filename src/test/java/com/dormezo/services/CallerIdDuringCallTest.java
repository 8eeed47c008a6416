/*
 * Tests caller-id behaviour around a live call. A number the backend names shows that name in the
 * during-call overlay after a request on the caller-id v2 route, and the overlay goes away once
 * the call is idle. A saved contact shows its name and, after off-hook then idle, is stored as an
 * incoming call that was not missed. The screening service rejects a number stored as spam, lets
 * another number through and starts ICEDuringCallService. overlay returns text only while the
 * latest dialog is a showing DuringCallDialog, so "not yet shown" and "gone" both read as an empty
 * string.
 */
package com.dormezo.services;

import static com.dormezo.caller_id.CallerIdTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telephony.TelephonyManager;
import app.contacts.util.PhoneNumbers;
import app.dialogs.DuringCallDialog;
import backend.standin.Seed;
import com.dormezo.caller_id.CallerIdTestEnv;
import com.dormezo.caller_id.db.CallerIdDBManager;
import com.dormezo.caller_id.db.entities.CallerIdEntity;
import com.dormezo.caller_id.db.entities.SpamCallEntity;
import host.HostStandIns;
import host.PhoneBook;
import host.SignedInPhone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCallScreeningService;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallerIdDuringCallTest {
    @Rule
    public final SignedInPhone env = SignedInPhone.forCallerId();
    private final Application app = RuntimeEnvironment.getApplication();

    private static String overlay() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Any other dialog, a hidden one, or none gives "", so contains checks fail and isEmpty
        // checks pass.
        return d instanceof DuringCallDialog && d.isShowing() ? CallerIdTestEnv.texts(d.getWindow().getDecorView()) : "";
    }

    @Test
    public void callFromNumberTheBackendKnowsShowsItsName() {
        Seed.name(env.backend, "+12025550123", "Acme Plumbing");
        CallerIdTestEnv.ring("+12025550123");
        assertTrue(await(() -> overlay().contains("Acme Plumbing")));
        // Confirms the backend was asked on the caller-id v2 route, so the name shown came from
        // that lookup.
        assertTrue(Seed.routes(env.backend).contains("api/caller_id/caller_id/v2"));
        HostStandIns.callState(TelephonyManager.CALL_STATE_IDLE, "+12025550123");
        assertTrue("overlay removed when the call ends", await(() -> overlay().isEmpty()));
    }

    @Test
    public void callFromSavedContactShowsContactAndIsSaved() throws Exception {
        PhoneBook.add("Dana Smith", "+12025550177");
        CallerIdTestEnv.ring("+12025550177");
        // The message is the overlay text as it was read before waiting began.
        assertTrue(overlay(), await(() -> overlay().contains("Dana Smith")));
        // Going off-hook before idle makes the call an answered one, which is why the saved entry
        // must be incoming and not missed.
        HostStandIns.callState(TelephonyManager.CALL_STATE_OFFHOOK, "+12025550177");
        HostStandIns.callState(TelephonyManager.CALL_STATE_IDLE, "+12025550177");
        String normalized = PhoneNumbers.normalize("+12025550177");
        assertTrue("call saved", await(() -> {
            // Compares with the normalized number, the form the saved entity's phoneNumber is
            // checked in.
            for (CallerIdEntity e : CallerIdDBManager.INSTANCE.getCallerIds()) if (normalized.equals(e.phoneNumber) && e.isIncoming && !e.isMissed) return true;
            return false;
        }));
    }

    @Test
    public void screeningRejectsBlacklistedNumberAndLetsOthersRing() {
        HostStandIns.holdScreeningRole();
        SpamCallEntity spam = new SpamCallEntity();
        // The spam entry stores the number in normalized form.
        spam.phoneNumber = PhoneNumbers.normalize("+12025550199");
        CallerIdDBManager.INSTANCE.addSpamPhone(spam);

        // The shadow records the input to respondToCall; the response arrives asynchronously,
        // hence the wait.
        ShadowCallScreeningService blocked = Shadow.extract(HostStandIns.screenCall(ICECallScreeningService.class, "+12025550199", Call.Details.DIRECTION_INCOMING));
        assertTrue(await(() -> blocked.getLastRespondToCallInput().isPresent()));
        CallScreeningService.CallResponse r = blocked.getLastRespondToCallInput().get().getCallResponse();
        // A blocked call must be both disallowed and rejected.
        assertTrue(r.getDisallowCall());
        assertTrue(r.getRejectCall());

        ShadowCallScreeningService allowed = Shadow.extract(HostStandIns.screenCall(ICECallScreeningService.class, "+12025550155", Call.Details.DIRECTION_INCOMING));
        assertTrue(await(() -> allowed.getLastRespondToCallInput().isPresent()));
        // A number not on the spam list is not disallowed.
        assertFalse(allowed.getLastRespondToCallInput().get().getCallResponse().getDisallowCall());
        assertTrue(await(() -> {
            // Each poll takes one started-service intent off the queue, so services other than
            // ICEDuringCallService are skipped over successive polls.
            Intent i = shadowOf(app).getNextStartedService();
            return i != null && ICEDuringCallService.class.getName().equals(i.getComponent().getClassName());
        }));
    }
}
