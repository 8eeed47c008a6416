/*
 * Covers two flows of the BraveTia missed-call reminder. In the first, a call from a number the
 * backend names shows the caller-id dialog, is logged as missed and saved; a broadcast to
 * BraveTiaBroadcastReceiver then starts BraveTiaActivity, which shows the caller's name and counts
 * the call once. In the second, a reminder that is already due arms an alarm aimed at
 * BraveTiaBroadcastReceiver; after it is cleared, the first screen-on seen by
 * PowerOnOnceBroadcastReceiver arms it again for the present, and a later screen-on arms nothing.
 * clear empties the shadow alarm queue between these steps.
 */
package com.dormezo.missed_call_reminder;

import static com.dormezo.caller_id.CallerIdTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import app.contacts.util.PhoneNumbers;
import backend.standin.Seed;
import bravetia.BraveTiaScheduler;
import com.dormezo.activities.missed_call_reminder.BraveTiaActivity;
import com.dormezo.caller_id.CallerIdTestEnv;
import com.dormezo.caller_id.db.CallerIdDBManager;
import com.dormezo.job_task.missed_call_reminder.PowerOnOnceBroadcastReceiver;
import host.HostStandIns;
import host.SignedInPhone;
import host.standin.PhoneHostStandIn;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BraveTiaReminderTest {
    private static final String CALLER = "+12025550123";
    @Rule
    public final SignedInPhone env = SignedInPhone.forCallerId();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void missedCallReminderOpensBraveTiaWithTheCaller() {
        // The backend gets a name for the caller, so the dialog and later the activity have a name
        // to show.
        Seed.name(env.backend, CALLER, "Acme Plumbing");
        CallerIdTestEnv.ring(CALLER);
        // Waits until a showing dialog displays the seeded name, so the call has been identified
        // before it is logged as missed.
        assertTrue(await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && CallerIdTestEnv.texts(d.getWindow().getDecorView()).contains("Acme Plumbing");
        }));
        PhoneHostStandIn.logCall(app, CALLER, CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0);
        HostStandIns.callState(TelephonyManager.CALL_STATE_IDLE, CALLER);
        // Waits for a positive result from getLastCall, which shows the call has been stored
        // before the reminder broadcast is sent.
        assertTrue("call saved", await(() -> CallerIdDBManager.INSTANCE.getLastCall(PhoneNumbers.normalize(CALLER)) > 0));

        app.sendBroadcast(new Intent(app, BraveTiaBroadcastReceiver.class));
        Intent[] opened = new Intent[1];
        // Drains every started activity, since others may be started as well, and keeps the
        // BraveTiaActivity intent; a one-element array lets the lambda assign it.
        assertTrue("reminder opened", await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (BraveTiaActivity.class.getName().equals(i.getComponent().getClassName())) opened[0] = i;
            return opened[0] != null;
        }));
        Intent started = opened[0];
        // The activity is built from the very intent that was started, so every extra the receiver
        // put on it reaches the screen.
        BraveTiaActivity a = Robolectric.buildActivity(BraveTiaActivity.class, started).setup().get();
        assertTrue(await(() -> CallerIdTestEnv.texts(a.getWindow().getDecorView()).contains("Acme Plumbing")));
        String shown = CallerIdTestEnv.texts(a.getWindow().getDecorView());
        // "1 missed call|" must appear and "2 missed calls" must not, so the single call being
        // counted twice fails.
        assertTrue("the one missed call is counted once: " + shown, shown.contains("1 missed call|") && !shown.contains("2 missed calls"));
    }

    /**
     * getNextScheduledAlarm removes the alarm it returns, so calling it until null empties the
     * queue; the loop body is empty because the call itself does the work.
     */
    private void clear(ShadowAlarmManager alarms) {
        while (alarms.getNextScheduledAlarm() != null) {
        }
    }

    @Test
    public void dueReminderFiresOnFirstScreenOnOnly() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // A time 60,000 ms in the past makes the reminder due already.
        BraveTiaScheduler.INSTANCE.scheduleReminder(app, System.currentTimeMillis() - 60_000);
        assertTrue("armed", await(() -> alarms.peekNextScheduledAlarm() != null));
        // The armed alarm's PendingIntent must target BraveTiaBroadcastReceiver.
        assertEquals(BraveTiaBroadcastReceiver.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        clear(alarms);

        new PowerOnOnceBroadcastReceiver(app).register(app);
        // screenOn is read before the broadcast, so a trigger time at or after it proves the alarm
        // was armed in response to screen-on and is not the stale one cleared above.
        long screenOn = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue("fired now", await(() -> alarms.peekNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm().triggerAtTime >= screenOn));
        clear(alarms);
        // Schedules another due reminder and clears its alarm, so the second screen-on has
        // something due and must still arm nothing.
        BraveTiaScheduler.INSTANCE.scheduleReminder(app, System.currentTimeMillis() - 60_000);
        assertTrue(await(() -> alarms.peekNextScheduledAlarm() != null));
        clear(alarms);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Passes only if no alarm appears during await's whole wait, that is, when await comes
        // back false.
        assertTrue("second screen-on ignored", !await(() -> alarms.peekNextScheduledAlarm() != null));
    }
}
