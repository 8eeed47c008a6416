/*
 * Robolectric test of birthday reminders. It goes from storing a birthday through the alarm to the
 * posted notification and what that notification opens. Storing a friend born thirty years ago
 * today through FriendsBirthdaysController must leave an alarm scheduled. Firing that alarm
 * directly must post the birthday notification with the friend's name, opening MainActivity on the
 * birthdays screen. Firing it again with reminders switched off must post nothing.
 */
package com.dormezo.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import app.prefs.AppPreferences;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.birthdays.config.AppSettings;
import com.dormezo.birthdays.controllers.FriendsBirthdaysController;
import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.general.enums.NotificationType;
import host.HostStandIns;
import host.TestSteps;
import java.util.Calendar;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BirthdayAlarmsBroadcastReceiverTest {

    /** Storing today's birthday sets the alarm; when it fires the notification names the friend and opens the birthdays list; switched off, nothing is posted. */
    @Test
    public void alarmOnTheDayPostsNotificationOpeningBirthdays() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        AppPreferences.INSTANCE.setRegistered(true);
        Context app = RuntimeEnvironment.getApplication();
        // 23:59 keeps today's alert time ahead of almost any moment the test runs, so the alarm is
        // set for today.
        AppSettings.INSTANCE.setBirthdayAlertTime(new AppSettings.HourAndMinute(23, 59));
        // Today's date thirty years back, so the birthday falls today.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        BirthdayObject ann = new BirthdayObject();
        ann.setUid("u1");
        ann.setNetworkType("1");
        ann.setFirstName("Ann");
        ann.setLastName("Lee");
        ann.setBirthday(born.getTimeInMillis());
        new FriendsBirthdaysController().updateAlarms(Collections.singletonList(ann));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The first scheduled alarm is taken to be the birthday alarm, since it is the only alarm
        // this test sets.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Sending the pending intent fires the alarm now, without waiting for its time.
        alarm.operation.send();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification is posted asynchronously, so its presence is polled before being read.
        TestSteps.until(() -> shadowOf(nm).getNotification(NotificationType.BIRTHDAY.id) != null);
        Notification n = shadowOf(nm).getNotification(NotificationType.BIRTHDAY.id);
        assertNotNull(n);
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("Ann"));
        // The saved intent is what tapping the notification would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("BIRTHDAYS", String.valueOf(open.getSerializableExtra("EXTRA_SCREEN")));

        // The earlier notification is cleared first, so the null check below can only pass if the
        // disabled feature posts nothing.
        nm.cancelAll();
        AppSettings.INSTANCE.setBirthdaysRemindersFeatureEnabled(false);
        alarm.operation.send();
        TestSteps.settle();
        assertNull(shadowOf(nm).getNotification(NotificationType.BIRTHDAY.id));
    }
}
