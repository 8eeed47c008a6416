/*
 * Checks the missed-call assistant end to end. A missed call from a number on the exclusion list
 * must queue no reply, while a missed call from another number queues a MISSED_CALL_ASSISTANT job.
 * Running the link job stores a call-assistant link, and running the reply job then sends an SMS
 * to that caller whose text contains the link. A missed call is simulated as a ring, then a
 * MISSED_TYPE call-log entry, then the idle call state. Queued replies are recognised by an
 * "extra:" tag holding the normalized number.
 */
package com.dormezo.missed_call_assistant;

import static com.dormezo.caller_id.CallerIdTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import androidx.work.WorkInfo;
import app.contacts.util.PhoneNumbers;
import app.prefs.AppPreferences;
import app.prefs.AppSettings;
import com.dormezo.activities.missed_call_assistant_exclusion_list.ExclusionListStore;
import com.dormezo.caller_id.CallerIdTestEnv;
import com.dormezo.general.enums.WorkerType;
import com.dormezo.job_task.PendingWorks;
import host.HostStandIns;
import host.SignedInPhone;
import host.standin.PhoneHostStandIn;
import java.util.Collections;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MissedCallAssistantTest.PhoneSms.class)
public class MissedCallAssistantTest {
    /** The phone's SMS service: its default SIM is subscription 1 (Robolectric has no SMS service to ask). */
    @Implements(SmsManager.class)
    public static class PhoneSms extends ShadowSmsManager {
        @Implementation
        protected int getSubscriptionId() {
            return 1;
        }
    }

    @Rule
    public final SignedInPhone env = SignedInPhone.forCallerId();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The assistant is switched on before each test, because both the reply and the exclusion
        // outcome are checked with the feature enabled.
        AppSettings.INSTANCE.setMissedCallAssistantEnabled(true);
    }

    /**
     * The order matters: the call-log entry, with a duration of 0, is written before the idle
     * state is reported, so the entry already exists when the call ends.
     */
    private void missedCall(String number) {
        CallerIdTestEnv.ring(number);
        PhoneHostStandIn.logCall(app, number, CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0);
        HostStandIns.callState(TelephonyManager.CALL_STATE_IDLE, number);
    }

    /**
     * Returns true only if some enqueued MISSED_CALL_ASSISTANT job has a tag of "extra:" plus the
     * normalized number; normalizing here matches the tag whatever the number's formatting.
     */
    private boolean queued(String number) throws Exception {
        for (WorkInfo i : PendingWorks.enqueued(app, WorkerType.MISSED_CALL_ASSISTANT.getTag()))
            if (i.getTags().contains("extra:" + PhoneNumbers.normalize(number))) return true;
        return false;
    }

    @Test
    public void missedCallGetsAutoReplyWithBackendLinkButExcludedNumberNone() throws Exception {
        // The number is excluded before its call arrives, so the exclusion is in force when that
        // call is handled.
        ExclusionListStore.INSTANCE.add(Collections.singletonList("+12025550131"));
        missedCall("+12025550131");
        missedCall("+12025550132");
        // Polls until the non-excluded caller's reply is queued; an exception from the lookup
        // counts as not yet.
        assertTrue("reply queued", await(() -> {
            try {
                return queued("+12025550132");
            } catch (Exception e) {
                return false;
            }
        }));
        // Checked only after the other reply is queued, so the excluded call has had at least as
        // long to be handled.
        assertTrue(!queued("+12025550131"));

        // The link job runs before the reply job, so the link is already stored when the reply
        // text is built.
        PendingWorks.run(app, WorkerType.MISSED_CALL_ASSISTANT_SMS_LINK.getTag());
        String link = AppPreferences.INSTANCE.getCallAssistantLink();
        assertTrue(link, link.startsWith("https://invite.example/call/"));
        PendingWorks.run(app, WorkerType.MISSED_CALL_ASSISTANT.getTag());
        // The shadow keeps the parameters of the last multipart send, which is how the reply
        // leaves the app here.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(app.getSystemService(SmsManager.class)).getLastSentMultipartTextMessageParams();
        assertEquals(PhoneNumbers.normalize("+12025550132"), sms.getDestinationAddress());
        // The text may be split into parts, so they are joined back before searching; the link
        // must be followed directly by "-".
        assertTrue(String.join("", sms.getParts()).contains(link + "-"));
    }
}
