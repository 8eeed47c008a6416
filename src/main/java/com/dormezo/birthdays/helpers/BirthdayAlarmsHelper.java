/*
 * Schedules and cancels one-shot wake-up alarms for birthdays through AlarmManager. Each alarm is
 * a broadcast PendingIntent with a fixed action limited to this app's package, and alarms are told
 * apart only by their request code, which is the AlarmObject id. setOnetimeAlarm returns that
 * AlarmObject, and the caller keeps it so it can later pass it to cancelAlarms. cancelAlarms
 * rebuilds a matching PendingIntent so AlarmManager can find the alarm.
 */
package com.dormezo.birthdays.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dormezo.birthdays.BirthdaysSDK;
import com.dormezo.birthdays.config.AppSettings;
import com.dormezo.birthdays.objects.AlarmObject;

import java.util.ArrayList;
import java.util.Date;

public class BirthdayAlarmsHelper {

    public static final String EXTRA_ACTUAL_BIRTHDAY_DATE = "actualBirthdayDate";
    private static final String COM_DORMEZO_BIRTHDAYS_START_ALARM_ACTION = "com.dormezo.birthdays.start_alarm";
    /**
     * Holds the last id handed out and is shared by all callers. It lives only as long as the
     * process, so it starts again at -1 after a restart.
     */
    private static int lastAlarmId = -1;

    /**
     * The method is synchronized so concurrent callers never get the same id. If two calls fall in
     * the same millisecond, both compute, say, 500; the second then takes 501. Ids keep rising
     * within a process until they wrap past Integer.MAX_VALUE.
     */
    private static synchronized int nextAlarmId()
    {
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        if (id <= lastAlarmId) {
            id = (lastAlarmId + 1) % Integer.MAX_VALUE;
        }
        lastAlarmId = id;
        return id;
    }

    public static AlarmObject setOnetimeAlarm(Date dt)
    {
        // Works on a copy so the caller's Date is not changed. The copy keeps the same day, is
        // moved to the configured alert hour and minute with seconds set to 0, and keeps whatever
        // milliseconds dt had.
        Date ret = new Date(dt.getTime());
        AppSettings.HourAndMinute time = AppSettings.INSTANCE.getBirthdayAlertTime();
        ret.setHours(time.hour);
        ret.setMinutes(time.minute);
        ret.setSeconds(0);

        // the alarm id is derived from the current time and differs from the previous one
        AlarmObject alarmObject = new AlarmObject(nextAlarmId());
        AlarmManager am = (AlarmManager) BirthdaysSDK.INSTANCE.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(COM_DORMEZO_BIRTHDAYS_START_ALARM_ACTION).setPackage(BirthdaysSDK.INSTANCE.getContext().getPackageName());
        // The receiver gets the alarm's fire time in epoch milliseconds.
        intent.putExtra(EXTRA_ACTUAL_BIRTHDAY_DATE, ret.getTime());
        PendingIntent sender = PendingIntent.getBroadcast(BirthdaysSDK.INSTANCE.getContext(), alarmObject.getId(), intent, PendingIntent.FLAG_IMMUTABLE);
        am.set(AlarmManager.RTC_WAKEUP, ret.getTime(), sender);
        return alarmObject;
    }

    public static void cancelAlarms(ArrayList<AlarmObject> alarmIDToCancel)
    {
        for(AlarmObject alarmObject : alarmIDToCancel){
            Intent intent = new Intent(COM_DORMEZO_BIRTHDAYS_START_ALARM_ACTION).setPackage(BirthdaysSDK.INSTANCE.getContext().getPackageName());
            // AlarmManager matches by request code and by Intent.filterEquals, which compares
            // action and package and ignores extras, so leaving out the date extra here still
            // finds the scheduled alarm.
            PendingIntent sender = PendingIntent.getBroadcast(BirthdaysSDK.INSTANCE.getContext(), alarmObject.getId(), intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) BirthdaysSDK.INSTANCE.getContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        }
    }

}
