/*
 * Checks that a boot-completed broadcast restores the scheduling a reboot wipes out. The test arms
 * a remind-me alarm one hour ahead, then cancels that alarm and all WorkManager work to mimic a
 * reboot, and sends ACTION_BOOT_COMPLETED to the app's own package. It then expects the alarm back
 * at the same trigger time, plus enqueued work under the config-update and missed-call-reminder
 * worker tags. Both helpers share one polling contract: await idles the main looper and retries a
 * supplier until it returns non-null, and enqueued returns null rather than false so that it fits
 * that contract.
 */
package com.dormezo.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.prefs.AppPreferences;
import com.dormezo.db.remind_me_later.RemindMeLaterDTO;
import com.dormezo.general.enums.WorkerType;
import com.dormezo.remind_me_later.RemindMeAlarmReceiver;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

/** After boot the config worker, the missed-call reminder worker and the remind-me alarms are scheduled again. */
@RunWith(RobolectricTestRunner.class)
public class BootRestartBroadcastReceiverTest {

    @Test
    public void bootReschedulesWorkersAndAlarms() throws Exception {
        host.HostStandIns.register();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.INSTANCE.setRegistered(true);
        // Grants the contact, phone and call-log permissions and the overlay permission before
        // anything is scheduled, so the boot path runs with every permission the test can give
        // already in place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        ShadowSettings.setCanDrawOverlays(true);
        // 3,600,000 ms is one hour, so the alarm lies in the future and its trigger time can be
        // compared exactly after it is rescheduled.
        long remindAt = System.currentTimeMillis() + 3_600_000;
        RemindMeAlarmReceiver.scheduleRemindMeAlarm(app, new RemindMeLaterDTO(0, null, "Ann", "+12015550123", remindAt));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Scheduling may finish asynchronously, so this polls until an alarm appears; the returned
        // alarm carries the PendingIntent that the cancel call below needs.
        ShadowAlarmManager.ScheduledAlarm armed = await(alarms::peekNextScheduledAlarm);
        // what a reboot loses
        app.getSystemService(AlarmManager.class).cancel(armed.operation);
        WorkManager wm = WorkManager.getInstance(app);
        // getResult().get() blocks until the cancellation has completed, so no earlier work
        // survives to satisfy the enqueued checks at the end.
        wm.cancelAllWork().getResult().get();
        // Proves the simulated reboot emptied the alarm queue; without this, the later peek could
        // find the original alarm and pass even if nothing was rescheduled.
        assertNull(alarms.peekNextScheduledAlarm());

        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));

        // The rescheduled alarm must fire at exactly the stored remindAt, not at a time recomputed
        // from the moment of boot.
        assertEquals(remindAt, await(alarms::peekNextScheduledAlarm).triggerAtTime);
        await(() -> enqueued(wm, WorkerType.CONFIG_UPDATE));
        await(() -> enqueued(wm, WorkerType.MISSED_CALL_REMINDER));
    }

    /**
     * Returns true as soon as any WorkInfo under the worker type's tag is ENQUEUED, and null
     * otherwise, so a missing job makes await time out instead of failing at once; exceptions from
     * the future become AssertionErrors.
     */
    private static Boolean enqueued(WorkManager wm, WorkerType type) {
        try {
            for (WorkInfo info : wm.getWorkInfosByTag(type.getTag()).get()) {
                if (info.getState() == WorkInfo.State.ENQUEUED) return true;
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs at most 500 rounds; each round idles the main looper first, so posted tasks run before
     * the check, then sleeps 10 ms, which gives roughly 5 s of wall time before "timed out".
     */
    private static <T> T await(Supplier<T> value) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
