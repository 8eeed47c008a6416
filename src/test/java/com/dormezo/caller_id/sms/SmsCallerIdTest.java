/*
 * Checks that an SMS from a number the backend can name brings up the caller-ID dialog. The test
 * delivers the SMS, then waits for the enabled receiver to start a service and checks that it is
 * SMSService. It builds that service by hand from the same intent. It then waits for a showing
 * DuringCallDialog whose text has both the name and the message body, and confirms the caller-ID
 * route was called on the backend.
 */
package com.dormezo.caller_id.sms;

import static com.dormezo.caller_id.CallerIdTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import app.dialogs.DuringCallDialog;
import backend.standin.Seed;
import com.dormezo.caller_id.CallerIdTestEnv;
import com.dormezo.services.SMSService;
import host.HostStandIns;
import host.SignedInPhone;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmsCallerIdTest {
    @Rule
    public final SignedInPhone env = SignedInPhone.forCallerId();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // registration enables the receiver (RegistrationSetup)
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, SMSBroadcastReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Test
    public void smsFromUnknownSenderShowsItsCallerId() {
        Seed.name(env.backend, "+12025550188", "Pizza Place");
        HostStandIns.deliverSms("+12025550188", "Your order is ready");
        // Robolectric only records started services, so the test polls for the intent the receiver
        // started.
        assertTrue(await(() -> shadowOf(app).peekNextStartedService() != null));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SMSService.class.getName(), started.getComponent().getClassName());
        // Starting SMSService from the recorded intent stands in for the system running it.
        Robolectric.buildService(SMSService.class, started).create().startCommand(0, 1);
        assertTrue(await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing DuringCallDialog counts; any other latest dialog makes the check
            // retry until await's 8 s run out.
            if (!(d instanceof DuringCallDialog) || !d.isShowing()) return false;
            String t = CallerIdTestEnv.texts(d.getWindow().getDecorView());
            return t.contains("Pizza Place") && t.contains("Your order is ready");
        }));
        // This checks that the name came from the backend's "api/caller_id/caller_id/v2" route.
        assertTrue(Seed.routes(env.backend).contains("api/caller_id/caller_id/v2"));
    }
}
