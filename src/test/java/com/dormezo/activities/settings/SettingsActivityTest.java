/*
 * Exercises SettingsActivity screens selected through prepareIntent. The flip helper opens a
 * screen, calls TestSteps.settle and takes the first fragment as the preference screen. It toggles
 * a switch by key and checks that both the switch and the code's setting moved to the opposite
 * value, so it holds whichever value they start from. The alert sound tests open the birthday
 * screen's sound dialog through alertSoundDialog and tap OK, with and without a ringtone picker
 * registered. Another test saves and restores the activity with the alert time dialog open.
 */
package com.dormezo.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import com.dormezo.syncmeapp.R;
import host.TestSteps;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** A switch flipped in the recording and in the birthdays category is what the recording and birthday code then read. */
    @Test
    public void switchesInTwoCategoriesReachTheirCode() throws Exception {
        TestSteps.grantAll();
        // Each flip reads its setting back through the owning module's settings object, not
        // through the preference itself.
        flip(SettingsActivity.SettingsScreen.PHONE_CALL_RECORDING, "pref__enable_phone_call_recording",
                app.prefs.AppSettings.INSTANCE::isPhoneCallRecordingEnabled);
        flip(SettingsActivity.SettingsScreen.BIRTHDAY, "pref_global_birthday_reminder_enabled",
                com.dormezo.birthdays.config.AppSettings.INSTANCE::isBirthdaysRemindersFeatureEnabled);
    }

    /** The system sound chosen in the birthday alert sound dialog opens the phone's ringtone picker. */
    @Test
    public void systemAlertSoundOpensRingtonePicker() throws Exception {
        TestSteps.grantAll();
        // Registers an activity with an ACTION_RINGTONE_PICKER filter, so the picker intent
        // resolves in the package manager.
        ComponentName picker = new ComponentName("com.android.providers.media", "com.android.providers.media.RingtonePickerActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(picker);
        packages.addIntentFilterForActivity(picker, new IntentFilter(RingtoneManager.ACTION_RINGTONE_PICKER));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.prepareIntent(
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class), SettingsActivity.SettingsScreen.BIRTHDAY)).setup().get();
        alertSoundDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK must lead to a started activity with the ringtone picker action.
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** OK in the birthday alert sound dialog, where the stored system sound is not offered and nothing is checked, keeps that sound. */
    @Test
    public void alertSoundOkWithNothingCheckedKeepsSound() throws Exception {
        TestSteps.grantAll();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.prepareIntent(
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class), SettingsActivity.SettingsScreen.BIRTHDAY)).setup().get();
        // No picker is registered here; OK must leave the sound type at SYSTEM.
        alertSoundDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(com.dormezo.birthdays.config.AppSettings.AlertSoundType.SYSTEM, com.dormezo.birthdays.config.AppSettings.INSTANCE.getAlertSoundType());
    }

    /** The birthday alert time dialog, open when the system recreates the screen, is shown again. */
    @Test
    public void alertTimeDialogShownAgainWhenRecreated() throws Exception {
        TestSteps.grantAll();
        Intent intent = SettingsActivity.prepareIntent(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class), SettingsActivity.SettingsScreen.BIRTHDAY);
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        TestSteps.settle();
        ((PreferenceFragmentCompat) first.get().getSupportFragmentManager().getFragments().get(0))
                .findPreference(first.get().getString(R.string.pref_global_alert_time)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        // Walks the first activity through pause, stop, saving state and destroy, the steps taken
        // before the system recreates a screen.
        first.pause().stop().saveInstanceState(state).destroy();
        // A new activity is built from the same intent and restored with the saved bundle; the
        // dialog fragment is then looked up by its class's canonical name as tag.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, intent).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) again.getSupportFragmentManager()
                .findFragmentByTag(BirthdaysSettingsFragment.BirthdayAlertTimeDialogFragment.class.getCanonicalName());
        // requireDialog fails if the fragment has no dialog; otherwise the dialog must be a
        // TimePickerDialog.
        assertTrue(dialog.requireDialog() instanceof TimePickerDialog);
    }

    /** Taps the birthday screen's alert sound item and returns the dialog it opens. */
    private static AlertDialog alertSoundDialog(SettingsActivity activity) throws Exception {
        TestSteps.settle();
        // The activity's first fragment is taken as the preference screen.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.findPreference(activity.getString(R.string.pref_global_alert_sound)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is found by its canonical class name as tag, and its dialog is
        // returned.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BirthdaysSettingsFragment.BirthdayAlertSoundDialogFragment.class.getCanonicalName())).getDialog();
    }

    private static void flip(SettingsActivity.SettingsScreen screen, String key, BooleanSupplier readBack) throws Exception {
        Intent intent = SettingsActivity.prepareIntent(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class), screen);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        TestSteps.settle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
        TwoStatePreference pref = fragment.findPreference(key);
        assertNotNull(pref);
        // Reads the value before the click, so the check works whatever the starting state.
        boolean before = readBack.getAsBoolean();
        pref.performClick();
        assertEquals(!before, pref.isChecked());
        assertEquals(!before, readBack.getAsBoolean());
    }
}
