/*
 * Reads and writes the reminder settings (on/off switch, alert time and alert sound) through the
 * AppSettingsHelper preference methods, keyed by string resources. The single INSTANCE takes its
 * Context from BirthdaysSDK when the class is first initialised, and the sound methods use that
 * context to resolve ids. The sound is stored as two entries, a type id string and an optional Uri
 * string, which getAlertSoundUri combines into the Uri to play.
 */
package com.dormezo.birthdays.config;

import android.content.ContentResolver;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dormezo.birthdays.BirthdaysSDK;
import com.dormezo.birthdays.helpers.AppSettingsHelper;
import com.dormezo.birthdaysLib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class for app configuration.<br>
 * This class provides application settings that could be changed in runtime.
 */
public class AppSettings extends AppSettingsHelper {
    private static final String mApplicationID = "YOUR_APPLICATION_ID";
    public static final AppSettings INSTANCE = new AppSettings();
    /**
     * Pattern for the saved alert time, hours and minutes on the 24-hour clock, for example
     * "07:30".
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private final Context mContext;

    private String mAppVersionName = "";

    private AppSettings() {
        mContext = BirthdaysSDK.INSTANCE.getContext();
    }

    public boolean isBirthdaysRemindersFeatureEnabled() {
        return getBooleanPref(R.string.pref_global_birthday_reminder_enabled, R.bool.pref_global_birthday_reminder_enabled_default);
    }

    public void setBirthdaysRemindersFeatureEnabled(boolean enabled) {
        // The first argument is the editor to add to. setAlertSound passes one call's result into
        // the next, so several values can go out in a single apply().
        putBooleanPref(null, R.string.pref_global_birthday_reminder_enabled, enabled).apply();
    }

    public HourAndMinute getBirthdayAlertTime() {
        Date date = getDatePref(R.string.pref_global_alert_time, TIME_FORMAT, R.string.pref_global_alert_time_default);
        // Only the hour and minute of the parsed date are used, so "21:05" gives HourAndMinute(21,
        // 5).
        return new HourAndMinute(date.getHours(), date.getMinutes());
    }

    public void setBirthdayAlertTime(HourAndMinute time) {
        // The year, month and day given to this Date constructor do not matter, because
        // TIME_FORMAT writes only HH:mm. For example, 9:05 is saved as "09:05".
        putDatePref(null, R.string.pref_global_alert_time, TIME_FORMAT, new Date(0, 0, 0, time.hour, time.minute, 0)).apply();
    }

    /**
     * Set the alert sound used for reminders
     *
     * @param alertSoundType type of the sound, see AlertSoundType enum
     * @param soundPath      path to the sound file
     */
    public void setAlertSound(AlertSoundType alertSoundType, Uri soundPath) {
        // The inner call stores the type id string and returns the editor that the outer call adds
        // the Uri to, so both are written by one apply(). A null soundPath stores null as the Uri
        // entry.
        putStringPref(putStringPref(null, R.string.pref_global__birthday_reminder__alert_sound_id, mContext.getString(alertSoundType.alertSoundTypeId)),
                R.string.pref_global__birthday_reminder__alert_sound_uri, soundPath != null ? soundPath.toString() : null)
                .apply();
    }

    /**
     * Get user defined alarm sound type
     *
     * @return user defined alarm sound
     */
    public AlertSoundType getAlertSoundType() {
        // The default resource applies when nothing is saved. The loop compares the saved string
        // with each constant's id string, and a string that matches none gives null.
        String savedAlertSoundTypeId = getStringPref(R.string.pref_global__birthday_reminder__alert_sound_id, R.string.pref_global__birthday_reminder__alert_sound_id_default);

        for (AlertSoundType alertSoundType : AlertSoundType.values()) {
            if (mContext.getString(alertSoundType.alertSoundTypeId).equals(savedAlertSoundTypeId)) {
                return alertSoundType;
            }
        }

        return null;
    }

    public Uri convertResourceToUriContainResourceID(int resourceID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/" + resourceID);
    }

    /**
     * Gets the saved alert sound Uri. For the system sound type without a saved uri the default
     * notification sound Uri is returned, for the silent type null.
     */
    public Uri getAlertSoundUri() {
        AlertSoundType savedAlertSoundType = getAlertSoundType();
        if (savedAlertSoundType == AlertSoundType.SILENT) {
            return null;
        } else if (savedAlertSoundType == AlertSoundType.SYSTEM) {
            String systemSound = getStringPref(R.string.pref_global__birthday_reminder__alert_sound_uri, null);
            // A missing or empty saved Uri falls back to the platform's default notification
            // sound.
            return TextUtils.isEmpty(systemSound) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(systemSound);
        } else { // should be HAPPY_BIRTHDAY
            return convertResourceToUriContainResourceID(savedAlertSoundType.soundResId);
        }
    }

    /**
     * Each constant holds the id string saved in preferences, the label resource shown in the
     * settings dialog, and a raw sound resource, which is 0 where no sound is bundled.
     */
    public static enum AlertSoundType {
        SYSTEM(R.string.pref_global__birthday_reminder__alert_sound_id__system,
                R.string.activity_settings__alert_sound_dialog_item__system_notification,
                0),
        SILENT(R.string.pref_global__birthday_reminder__alert_sound_id__silent,
                R.string.activity_settings__alert_sound_dialog_item__silent,
                0),
        HAPPY_BIRTHDAY(R.string.pref_global__birthday_reminder__alert_sound_id__happy_birthday,
                R.string.activity_settings__alert_sound_dialog_item__happy_birthday,
                R.raw.birthday_reminder_happy_birthday);

        public final int alertSoundTypeId;
        public final int alertSoundTypeStringResId;
        public final int soundResId;

        AlertSoundType(int alertSoundTypeId, int alertSoundTypeStringResId, int soundResId) {
            this.alertSoundTypeId = alertSoundTypeId;
            this.alertSoundTypeStringResId = alertSoundTypeStringResId;
            this.soundResId = soundResId;
        }
    }

    public static class HourAndMinute {
        public int hour;
        public int minute;

        public HourAndMinute(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null) {
                HourAndMinute other = (HourAndMinute) o;
                return other.hour == hour && other.minute == minute;
            }
            return false;
        }

        @Override
        public String toString() {
            // The parts are not zero-padded, so 7:05 prints as "7:5".
            return String.valueOf(hour) + ":" + String.valueOf(minute);
        }

        @Override
        public int hashCode() {
            // Minutes since midnight, so 7:30 hashes to 450. Equal hour and minute give equal
            // hashes, matching equals.
            return hour * 60 + minute;
        }
    }
}
