/*
 * Keeps the ids of set birthday alarms in private shared preferences as one comma-separated
 * string, e.g. alarms 3 and 17 as "3,17". saveAlarms replaces the whole stored list and getAlarms
 * parses it back into AlarmObject values. Both methods are synchronized on the single INSTANCE.
 */
package com.dormezo.birthdays.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.birthdays.BirthdaysSDK;
import com.dormezo.birthdays.objects.AlarmObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stored state of the birthdays module: the ids of the birthday alarms that are set, so that they
 * can be cancelled later.
 */
public class BirthdaysConfigManager {
    public static final BirthdaysConfigManager INSTANCE = new BirthdaysConfigManager();

    private static final String PREFS_NAME = "birthdays_config";
    private static final String KEY_ALARM_IDS = "alarm_ids";

    private BirthdaysConfigManager() {
    }

    /**
     * Null when no alarms were ever saved.
     */
    @Nullable
    public synchronized ArrayList<AlarmObject> getAlarms() {
        String stored = getPrefs().getString(KEY_ALARM_IDS, null);
        // A saved empty collection is stored as an empty string and reads back as an empty list,
        // not null.
        if (stored == null) {
            return null;
        }
        ArrayList<AlarmObject> alarms = new ArrayList<>();
        // E.g. "3,,x,17" gives alarms 3 and 17, because empty and unparseable entries are skipped.
        for (String id : stored.split(",")) {
            if (!id.isEmpty()) {
                try {
                    alarms.add(new AlarmObject(Integer.parseInt(id)));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return alarms;
    }

    public synchronized void saveAlarms(@NonNull Collection<AlarmObject> alarms) {
        StringBuilder ids = new StringBuilder();
        for (AlarmObject alarm : alarms) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(alarm.getId());
        }
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value for the next getAlarms.
        getPrefs().edit().putString(KEY_ALARM_IDS, ids.toString()).apply();
    }

    private static SharedPreferences getPrefs() {
        return BirthdaysSDK.INSTANCE.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
