/*
 * Sets up the automatic contacts backup screen: a frequency summary, a shared-preference hook that
 * keeps the backup job in step with the stored settings, and the Google Drive switch. A tap never
 * turns that switch on directly: it opens GoogleDriveConnectActivity, and onActivityResult turns
 * the switch on after an OK result.
 */
package com.dormezo.activities.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.SwitchPreferenceCompat
import app.permissions.groups.ContactsBackupGroup
import app.prefs.AppSettings
import app.prefs.SharedPrefsProvider
import app.util.runOnPreferenceChange
import com.dormezo.activities.google_drive_connect.GoogleDriveConnectActivity
import com.dormezo.general.enums.WorkerType
import com.dormezo.job_task.ContactsBackupTaskService
import com.dormezo.job_task.WorkerManagerUtils
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.ContactsBackupEvent
import permissions.PermissionGroup
import java.util.EnumSet
import kotlin.concurrent.thread

/** Automatic contacts backup: on/off, frequency, and the Google Drive copy. */
class ContactsBackupSettingsFragment : BasePreferenceFragment() {

    override val permissionIconRes: Int
        get() = R.drawable.contacts_permission

    override val requiredPermissions: EnumSet<PermissionGroup>?
        get() = ContactsBackupGroup.getPermissions()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.contacts_backup_preferences, null)
        (findPreferenceById(R.string.pref_auto_backup_contacts_frequency) as ListPreference).summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()

        // Once the new value is stored, the backup job is rescheduled or cancelled.
        val prefs = SharedPrefsProvider.getSharedPrefs(requireContext())
        for (key in intArrayOf(R.string.pref_enable_auto_backup_contacts, R.string.pref_auto_backup_contacts_frequency)) {
            // Both keys run the same block, which reads the combined setting from AppSettings
            // rather than the changed value.
            prefs.runOnPreferenceChange(lifecycle, getString(key)) {
                // The application context is used because the reschedule thread may outlive the
                // fragment.
                val context = requireContext().applicationContext
                if (AppSettings.isAutoBackupContactsEnabled()) {
                    // Rescheduling goes to a new thread, while cancelling by unique work name is
                    // done in place.
                    thread { ContactsBackupTaskService.reschedule(context) }
                } else {
                    // Cancels only the work enqueued under the CONTACTS_BACKUP tag name.
                    WorkerManagerUtils.getWorkManager(context).cancelUniqueWork(WorkerType.CONTACTS_BACKUP.tag)
                }
            }
        }

        // Turning Google Drive on goes through its sign-in; the switch turns on only when it succeeds.
        findPreferenceById(R.string.pref_backup_contacts_to_google_drive).setOnPreferenceChangeListener { _, newValue ->
            if (newValue as Boolean) {
                AnalyticsService.trackContactsBackupEvent(ContactsBackupEvent.CONTACTS_BACKUP_SETTINGS_FRAGMENT__CHOSEN_TO_TURN_ON_GOOGLE_DRIVE_BACKUP)
                @Suppress("DEPRECATION")
                startActivityForResult(Intent(requireContext(), GoogleDriveConnectActivity::class.java), REQUEST_GOOGLE_DRIVE)
                // Returning false keeps the stored value off until sign-in reports OK.
                false
            } else {
                // Turning Drive backup off is stored at once, with no sign-in step.
                true
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancelled sign-in, leaves the switch off. Setting isChecked
        // stores the value without going through the change listener, so sign-in does not start
        // again.
        if (requestCode == REQUEST_GOOGLE_DRIVE && resultCode == Activity.RESULT_OK) {
            AnalyticsService.trackContactsBackupEvent(ContactsBackupEvent.CONTACTS_BACKUP_SETTINGS_FRAGMENT__SUCCEEDED_LOGIN_TO_GOOGLE_DRIVE_BACKUP)
            (findPreferenceById(R.string.pref_backup_contacts_to_google_drive) as SwitchPreferenceCompat).isChecked = true
        }
    }

    companion object {
        /**
         * Request code that ties the Drive sign-in result back to this fragment.
         */
        private const val REQUEST_GOOGLE_DRIVE = 11
    }
}
