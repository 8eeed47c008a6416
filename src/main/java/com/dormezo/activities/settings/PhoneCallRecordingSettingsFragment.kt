/*
 * Sets up the call-recording screen, where each switch and list reports its change to analytics
 * and lets the new value be stored. The audio-source list is filled at runtime with the sources
 * this device supports. From Android 9 on, turning recording on also shows RecordingWarningDialog.
 */
package com.dormezo.activities.settings

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.source.AudioSource
import com.dormezo.activities.phone_call_recording_list.PhoneCallRecordingListViewModel
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.PhoneCallRecordingEvent
import permissions.PermissionGroup
import java.util.EnumSet

/** Phone-call recording settings, read by AppSettings when a call is recorded. */
class PhoneCallRecordingSettingsFragment : BasePreferenceFragment() {

    override val permissionIconRes: Int
        get() = R.drawable.recording_permission

    override val requiredPermissions: EnumSet<PermissionGroup>?
        get() = PhoneCallRecordingListViewModel.getRequiredPermissions()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.phone_call_recording_preferences, null)

        // Every listener on this screen returns true, so tracking never blocks the stored change.
        findPreferenceById(R.string.pref__enable_phone_call_recording).onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            val enabled = newValue as Boolean
            track(if (enabled) PhoneCallRecordingEvent.PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__ENABLED_CALL_RECORDING
                  else PhoneCallRecordingEvent.PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__DISABLED_CALL_RECORDING)
            // P is API 28; below it, the warning is not shown.
            if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Shown over the settings screen while the switch change still goes through.
                RecordingWarningDialog().show(childFragmentManager, null)
            }
            true
        }
        findPreferenceById(R.string.pref__enable_automatic_phone_call_recording).onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            track(if (newValue as Boolean) PhoneCallRecordingEvent.PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__ENABLED_AUTOMATIC_CALL_RECORDING
                  else PhoneCallRecordingEvent.PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__DISABLED_AUTOMATIC_CALL_RECORDING)
            true
        }
        findPreferenceById(R.string.pref__enable_automatic_phone_call_recording_for_contacts).onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            track(if (newValue as Boolean) PhoneCallRecordingEvent.PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__ENABLED_AUTOMATIC_CALL_RECORDING_FOR_ADDRESS_BOOK_CONTACTS
                  else PhoneCallRecordingEvent.PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__DISABLED_AUTOMATIC_CALL_RECORDING_FOR_ADDRESS_BOOK_CONTACTS)
            true
        }

        // Values are AudioSource names, as AppSettings.getPhoneCallRecordingAudioSource reads them.
        val audioSource = findPreferenceById(R.string.pref__phone_call_recording_audio_source) as ListPreference
        // Only sources supported on this device are offered, and the entries and stored values are
        // the same names.
        val names = AudioSource.getSupportedSources(requireContext()).map { it.name }.toTypedArray()
        audioSource.entries = names
        audioSource.entryValues = names
        // If the stored name is not among the entries, the summary provider shows its not-set
        // text.
        audioSource.summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
        // The chosen source name goes to analytics as the label.
        audioSource.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            track(PhoneCallRecordingEvent.PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__CHOSEN_AUDIO_SOURCE, newValue as String)
            true
        }

        val maxRecordings = findPreferenceById(R.string.pref__max_phone_call_recordings) as ListPreference
        maxRecordings.summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
        // The selected value string is sent as the label.
        maxRecordings.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            track(PhoneCallRecordingEvent.PHONE_CALL_RECORDING_SETTINGS_FRAGMENT__CHOSEN_MAX_RECORDINGS, newValue as String)
            true
        }
    }

    /**
     * The label defaults to null for the on/off events.
     */
    private fun track(event: PhoneCallRecordingEvent, label: String? = null) {
        AnalyticsService.trackPhoneCallRecordingEvent(event, label)
    }

    /** Warns that on Android 9 and later the other side of a call may not be recorded. */
    class RecordingWarningDialog : DialogFragment() {
        /**
         * As a DialogFragment, it is recreated by the fragment manager after a configuration
         * change, which needs this public nested class with a no-argument constructor.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.phone_call_recording_warning_dialog__desc)
                .setPositiveButton(R.string.dialog_option_ok, null)
                .create()
    }
}
