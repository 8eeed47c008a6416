/*
 * Runs the birthday-reminder settings screen, where the user picks the alert time and the alert
 * sound. Preferences are loaded from XML, then each row gets a summary, either the stored time as
 * HH:MM or the stored sound name, and a click handler that opens a dialog fragment. A changed time
 * is saved and alarms are rebuilt on a background AsyncTask. Built-in sounds are saved when OK is
 * pressed, while the system option launches the ringtone picker, whose answer returns through
 * onActivityResult with request code 1. Listeners live only in fields of the dialog fragments, so
 * the init methods hand them again, by fragment tag, to any dialog still showing.
 */
package com.dormezo.activities.settings;

import android.app.Activity;
import android.app.Dialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.widget.TimePicker;

import com.dormezo.birthdays.config.AppSettings;
import com.dormezo.birthdays.controllers.FriendsBirthdaysController;
import permissions.PermissionGroup;
import com.dormezo.syncmecore.utils.ActivityUtils;
import com.dormezo.syncmecore.ui.DialogActionListener;
import com.dormezo.syncmecore.ui.DialogFragmentEx;
import com.dormezo.syncmeapp.config.AppSettingsProvider;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import com.dormezo.syncmeapp.R;

public class BirthdaysSettingsFragment extends BaseSettingsFragment {

    private SharedPreferences preferences;
    /**
     * Last time shown in the summary and saved, used to seed the picker and to ignore a pick that
     * equals it.
     */
    private AppSettings.HourAndMinute alertTime;


    @DrawableRes
    @Override
    int getImageResId() {
        return R.drawable.ic_contacts_image;
    }

    /**
     * Both permission answers come straight from AppSettingsProvider.PermissionChecker.
     */
    @Override
    boolean isPermissionRequired() {
        return AppSettingsProvider.PermissionChecker.isPermissionRequired();
    }

    @Override
    EnumSet<PermissionGroup> getRequiredPermissions() {
        return AppSettingsProvider.PermissionChecker.getRequiredPermissions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment instance, and the alertTime field, across configuration changes.
        setRetainInstance(true);

        // Must run before the init methods, since their findPreference lookups would otherwise
        // find nothing and setSummary would throw.
        addPreferencesFromResource(R.xml.birthdays_preferences);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        initAlertTimePreference();
        initAlertSoundPreference();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on the host activity's layout having a Toolbar with id toolbar, and this callback
        // runs after the activity's views exist.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_settings__birthday_reminder_category_title);
    }

    private void initAlertSoundPreference() {
        // Makes the hardware volume keys adjust the notification stream, the same stream the sound
        // previews play on.
        getActivity().setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);

        final Preference alertSoundPreference = findPreference(getString(R.string.pref_global_alert_sound));
        alertSoundPreference.setSummary(com.dormezo.utils.AppSettings.getAlertSoundName(getActivity()));

        // After OK, reads the stored sound name again. For SYSTEM, OK fires before the picker
        // answers, so onActivityResult refreshes the summary a second time.
        final DialogActionListener dialogListener = new DialogActionListener() {
            @Override
            public void onPositivePressed(DialogInterface dialog) {
                super.onPositivePressed(dialog);

                alertSoundPreference.setSummary(com.dormezo.utils.AppSettings.getAlertSoundName(BirthdaysSettingsFragment.this.getActivity()));
            }
        };

        // Launching from this fragment rather than the dialog routes the result to this fragment's
        // onActivityResult.
        final SoundSelectionCallback callback = new SoundSelectionCallback() {
            @Override
            public void onSystemSoundChosen(Intent intentPickRingtone) {
                startActivityForResult(intentPickRingtone, 1);
            }
        };

        alertSoundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning false leaves the click unhandled when there is no live activity to
                // host the dialog.
                if (ActivityUtils.isFinishingOrDestroyed(getActivity()) || !isAdded()) return false;

                BirthdayAlertSoundDialogFragment tmpDialog = new BirthdayAlertSoundDialogFragment();
                tmpDialog.setDialogListener(dialogListener);
                tmpDialog.callback = callback;
                tmpDialog.showDialog(getActivity(), BirthdayAlertSoundDialogFragment.fragmentTag);

                return true;
            }
        });

        // a dialog restored after a configuration change gets the new listeners
        BirthdayAlertSoundDialogFragment.reattachListeners(getActivity(), dialogListener, callback);
    }

    private void initAlertTimePreference() {
        final Preference alertTimePreference = findPreference(getString(R.string.pref_global_alert_time));
        alertTime = AppSettings.INSTANCE.getBirthdayAlertTime();
        // Zero-padded 24-hour form, for example hour 7 and minute 5 give "07:05".
        alertTimePreference.setSummary(String.format(Locale.getDefault(), "%02d:%02d", alertTime.hour, alertTime.minute));

        final AlertTimeListener alertTimeListener = new AlertTimeListener() {
            @Override
            public void onAlertTimeSelected(final AppSettings.HourAndMinute hourAndMinute) {
                // Uses HourAndMinute.equals, so confirming the same time does not save or
                // reschedule anything.
                if(!BirthdaysSettingsFragment.this.alertTime.equals(hourAndMinute)){
                    BirthdaysSettingsFragment.this.alertTime = hourAndMinute;
                    alertTimePreference.setSummary(String.format(Locale.getDefault(), "%02d:%02d", hourAndMinute.hour, hourAndMinute.minute));
                    // Saving comes before the background task starts, so the reschedule reads the
                    // new time.
                    AppSettings.INSTANCE.setBirthdayAlertTime(hourAndMinute);
                    // reschedules the birthday alarms for the new time
                    new AsyncTask<Void, Void, Void>(){
                        @Override
                        protected Void doInBackground(Void... params) {
                            new FriendsBirthdaysController().doFriendsBirthdaysRequestAndUpdateAlarmsFromDB();
                            return null;
                        }
                    }.execute();
                }
            }
        };

        alertTimePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentActivity activity = getActivity();
                // Same guard as the sound row: no dialog without an attached, live activity.
                if (ActivityUtils.isFinishingOrDestroyed(activity) || !isAdded()) return false;

                BirthdayAlertTimeDialogFragment tmpDialog = new BirthdayAlertTimeDialogFragment();
                // alertTime seeds the picker's initial hour and minute. It is kept in the fragment
                // arguments, so a dialog that the system recreates still has it.
                Bundle args = new Bundle();
                args.putInt("hour", BirthdaysSettingsFragment.this.alertTime.hour);
                args.putInt("minute", BirthdaysSettingsFragment.this.alertTime.minute);
                tmpDialog.setArguments(args);
                tmpDialog.alertTimeListener = alertTimeListener;
                tmpDialog.showDialog(activity, BirthdayAlertTimeDialogFragment.fragmentTag);

                return true;
            }
        });

        // Uses the same listener instance that new dialogs receive.
        BirthdayAlertTimeDialogFragment.reattachListener(getActivity(), alertTimeListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, the ringtone picker started by SoundSelectionCallback, is handled,
        // and other codes are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // With the silent entry enabled in the picker, choosing Silent returns a null
                    // URI, which is then stored with type SYSTEM.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    AppSettings.INSTANCE.setAlertSound(AppSettings.AlertSoundType.SYSTEM, uri);
                    findPreference(getString(R.string.pref_global_alert_sound))
                            .setSummary(com.dormezo.utils.AppSettings.getAlertSoundName(getActivity()));
                }
                break;
        }
    }

    private interface AlertTimeListener {
        void onAlertTimeSelected(final AppSettings.HourAndMinute hourAndMinute);
    }

    /**
     * Public and static so the fragment manager can recreate it. Its listener is a plain field
     * that is not saved, so after recreation it is null until reattachListener sets it.
     */
    public static class BirthdayAlertTimeDialogFragment extends DialogFragmentEx {
        /**
         * Canonical class name serves as the tag both for showDialog and for the lookup in
         * reattachListener.
         */
        private final static String fragmentTag = BirthdayAlertTimeDialogFragment.class.getCanonicalName();
        private AppSettings.HourAndMinute alertTime;
        AlertTimeListener alertTimeListener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Requires the hour and minute arguments, and a dialog created without arguments would
            // throw here.
            alertTime = new AppSettings.HourAndMinute(getArguments().getInt("hour"), getArguments().getInt("minute"));
            // The final true selects the 24-hour picker, matching the %02d:%02d summary.
            return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    AppSettings.HourAndMinute selectedAlertTime = new AppSettings.HourAndMinute(hourOfDay, minute);
                    // The listener can still be null on a recreated dialog, and then the pick is
                    // dropped.
                    if (alertTimeListener != null) {
                        alertTimeListener.onAlertTimeSelected(selectedAlertTime);
                    }
                }
            }, alertTime.hour, alertTime.minute, true);
        }

        /**
         * The cast assumes a FragmentActivity host. A dismissed dialog is skipped, so only a
         * showing one gets the listener.
         */
        public static void reattachListener(Activity activity, AlertTimeListener listener) {
            Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment != null && fragment instanceof BirthdayAlertTimeDialogFragment) {
                BirthdayAlertTimeDialogFragment frag = (BirthdayAlertTimeDialogFragment) fragment;
                if (!frag.isDismissed()) {
                    frag.alertTimeListener = listener;
                }
            }
        }
    }

    private interface SoundSelectionCallback {
        /** Opens the ringtone picker, whose answer reaches onActivityResult under request code 1. */
        void onSystemSoundChosen(Intent intentPickRingtone);
    }

    /**
     * Offers the alert sound types listed in a string array, previews each tap with a MediaPlayer,
     * and applies the checked one on OK.
     */
    public static class BirthdayAlertSoundDialogFragment extends DialogFragmentEx {
        private final static String fragmentTag = BirthdayAlertSoundDialogFragment.class.getCanonicalName();

        /**
         * Index into the filtered sounds list, not into the string array. A value of -1 means
         * nothing is checked.
         */
        private int selectedIndex;

        SoundSelectionCallback callback;
        private MediaPlayer mediaPlayer = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // the SYSTEM option is offered only if the media provider's ringtone picker exists
            Intent ringtonePickerQuery = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // Only the first match from the com.android.providers.media package is used, and the
            // loop stops there.
            List<ResolveInfo> otherRingtones = getActivity().getPackageManager().queryIntentActivities(ringtonePickerQuery, 0);
            Intent intentPickRingtone = null;
            for (ResolveInfo rInfo : otherRingtones) {
                final String packageName = rInfo.activityInfo.packageName;
                if (!"com.android.providers.media".equals(packageName)) continue;

                intentPickRingtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intentPickRingtone.setClassName(packageName, rInfo.activityInfo.name);
                intentPickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intentPickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.activity_settings__alert_sound_dialog_title));
                intentPickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                intentPickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intentPickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, true);

                Uri urifile = AppSettings.INSTANCE.getAlertSoundUri();
                intentPickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, urifile);
                // The stored sound URI is passed as both the current and the default entry of the
                // picker.
                intentPickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, urifile);
                break;
            }
            final Intent pickRingtone = intentPickRingtone;

            String[] itemsAsStrings = getResources().getStringArray(R.array.activity_settings_alert_sound_dialog_items);
            AppSettings.AlertSoundType currentAlertSoundType = AppSettings.INSTANCE.getAlertSoundType();

            int checkedIndex = -1;
            final List<AppSettings.AlertSoundType> sounds = new ArrayList<>();
            for (int i = 0; i < itemsAsStrings.length; i++) {
                // Each array entry must spell an AlertSoundType constant exactly, or valueOf
                // throws IllegalArgumentException and the dialog is not built.
                AppSettings.AlertSoundType alertSoundType = AppSettings.AlertSoundType.valueOf(itemsAsStrings[i]);
                // Dropping SYSTEM shifts later entries, so with three types and SYSTEM second, the
                // third type lands at index 1.
                if (alertSoundType == AppSettings.AlertSoundType.SYSTEM && intentPickRingtone == null) continue;

                sounds.add(alertSoundType);

                if (currentAlertSoundType == alertSoundType) {
                    // The check mark follows the stored type's position in the filtered list, and
                    // stays -1 if that type was dropped.
                    checkedIndex = sounds.size() - 1;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.activity_settings__alert_sound_dialog_title);

            String titles[] = new String[sounds.size()];
            for (int i = 0; i < sounds.size(); i++) {
                titles[i] = getString(sounds.get(i).alertSoundTypeStringResId);
            }

            // Pressing OK without tapping anything reapplies the stored type, and for SYSTEM that
            // launches the picker again.
            this.selectedIndex = checkedIndex;

            builder.setPositiveButton(R.string.dialog_option_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no item checked (the stored type is not offered), OK keeps the stored sound.
                    if (selectedIndex < 0) return;
                    AppSettings.AlertSoundType selectedAlertSoundType = sounds.get(selectedIndex);
                    // Built-in sound types are stored by type alone with a null URI. SYSTEM opens
                    // the ringtone picker, and its URI is stored only through onActivityResult.
                    if (selectedAlertSoundType == AppSettings.AlertSoundType.SYSTEM)
                        callback.onSystemSoundChosen(pickRingtone);
                    else
                        AppSettings.INSTANCE.setAlertSound(selectedAlertSoundType, null);
                    // Notifies the dialog listener after the choice is stored, which refreshes the
                    // summary.
                    dispatchPositivePressed(dialog);
                }
            });

            // Cancel only dismisses, and onDismiss stops any preview, so nothing is saved.
            builder.setNegativeButton(R.string.dialog_option_cancel, null);

            builder.setSingleChoiceItems(titles, checkedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    AppSettings.AlertSoundType selectedAlertSoundType = sounds.get(which);

                    // Releases the previous preview first, so at most one player exists at a time.
                    stopPlayback();

                    // plays a preview of the chosen sound
                    switch (selectedAlertSoundType) {
                        case SILENT:
                            break;

                        // The SYSTEM preview plays the device's default notification sound, not
                        // the URI currently stored.
                        case SYSTEM:
                            mediaPlayer = new MediaPlayer();
                            try {
                                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                mediaPlayer.setDataSource(getActivity(), uri);
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            } catch (Exception ex) {
                            }
                            break;

                        default:
                            mediaPlayer = new MediaPlayer();
                            try {
                                // Built-in types are played from their raw resource id turned into
                                // a URI.
                                Uri uri = AppSettings.INSTANCE.convertResourceToUriContainResourceID(selectedAlertSoundType.soundResId);
                                mediaPlayer.setDataSource(getActivity(), uri);
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            } catch (Exception ex) {
                            }
                            break;
                    }

                    // Only this tap handler changes selectedIndex, so OK applies the last item
                    // tapped.
                    selectedIndex = which;
                }
            });

            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // Dismissal by OK, Cancel or Back always ends the preview.
            stopPlayback();
        }

        private void stopPlayback() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                // Clearing the field makes repeated calls do nothing.
                mediaPlayer = null;
            }
        }

        /**
         * Restores both the OK listener and the picker callback, and a showing dialog without them
         * would fail when OK is pressed with SYSTEM selected.
         */
        public static void reattachListeners(Activity activity, DialogActionListener listener, SoundSelectionCallback callback) {
            Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment != null && fragment instanceof BirthdayAlertSoundDialogFragment) {
                BirthdayAlertSoundDialogFragment frag = (BirthdayAlertSoundDialogFragment) fragment;
                if (!frag.isDismissed()) {
                    frag.setDialogListener(listener);
                    frag.callback = callback;
                }
            }
        }
    }
}
