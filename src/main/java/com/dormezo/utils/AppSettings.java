/*
 * Resolves a display name for the birthday alert sound from the shared birthdays settings. For a
 * system sound it reads the ringtone title, with fallbacks for a missing URI, an unresolved
 * ringtone or a failing title lookup. Any other type uses the string resource stored on its enum
 * value.
 */
package com.dormezo.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.dormezo.birthdays.config.AppSettings.AlertSoundType;

import me.sync.callerid.R;

public class AppSettings {

    @Nullable
    public static String getAlertSoundName(Context context) {
        String alertSoundName;
        com.dormezo.birthdays.config.AppSettings birthdaysSettings = com.dormezo.birthdays.config.AppSettings.INSTANCE;
        AlertSoundType alertSoundType = birthdaysSettings.getAlertSoundType();
        if (alertSoundType == AlertSoundType.SYSTEM) {
            Uri currentAlarmSoundUri = birthdaysSettings.getAlertSoundUri();
            // No URI is shown as the silent label.
            if (currentAlarmSoundUri == null) {
                alertSoundName = context.getString(R.string.activity_settings__alert_sound_dialog_item__silent);
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(context, currentAlarmSoundUri);
                // RingtoneManager could not resolve the URI, so the method returns null, hence
                // @Nullable.
                if (ringtone == null) {
                    alertSoundName = null;
                } else {
                    try {
                        alertSoundName = ringtone.getTitle(context);
                    } catch (Exception e) { //if we fail to get the title just say "unknown"
                        alertSoundName = context.getString(R.string.com_dormezo_unknown);
                    }
                }
            }

        } else {
            // Non-system types carry their own label resource id, so no ringtone lookup is needed.
            alertSoundName = context.getString(alertSoundType.alertSoundTypeStringResId);
        }

        return alertSoundName;
    }
}
