package com.dormezo.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import host.TestSteps;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** A switch flipped in the recording and in the birthdays category is what the recording and birthday code then read. */
    @Test
    public void switchesInTwoCategoriesReachTheirCode() throws Exception {
        TestSteps.grantAll();
        flip(SettingsActivity.SettingsScreen.PHONE_CALL_RECORDING, "pref__enable_phone_call_recording",
                app.prefs.AppSettings.INSTANCE::isPhoneCallRecordingEnabled);
        flip(SettingsActivity.SettingsScreen.BIRTHDAY, "pref_global_birthday_reminder_enabled",
                com.dormezo.birthdays.config.AppSettings.INSTANCE::isBirthdaysRemindersFeatureEnabled);
    }

    private static void flip(SettingsActivity.SettingsScreen screen, String key, BooleanSupplier readBack) throws Exception {
        Intent intent = SettingsActivity.prepareIntent(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class), screen);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        TestSteps.settle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
        TwoStatePreference pref = fragment.findPreference(key);
        assertNotNull(pref);
        boolean before = readBack.getAsBoolean();
        pref.performClick();
        assertEquals(!before, pref.isChecked());
        assertEquals(!before, readBack.getAsBoolean());
    }
}
