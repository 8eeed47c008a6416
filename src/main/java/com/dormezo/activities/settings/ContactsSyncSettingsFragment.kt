/*
 * Sync settings screen: it shows the chosen frequency as the summary and, whenever the frequency,
 * Wi-Fi-only or charging-only setting changes, calls SyncWorker.scheduleSync so that the sync
 * schedule follows the stored values.
 */
package com.dormezo.activities.settings

import android.os.Bundle
import androidx.preference.ListPreference
import app.prefs.SharedPrefsProvider
import app.util.runOnPreferenceChange
import com.dormezo.sync.sync_engine.SyncWorker
import com.dormezo.syncmeapp.R
import com.dormezo.syncmeapp.config.AppSettingsProvider
import permissions.PermissionGroup
import java.util.EnumSet

/** Background contacts sync settings and the fields a sync may overwrite. */
class ContactsSyncSettingsFragment : BasePreferenceFragment() {

    override val permissionIconRes: Int
        get() = R.drawable.contacts_permission

    /**
     * The permissions come from the sync config's checker rather than from a permission group.
     */
    override val requiredPermissions: EnumSet<PermissionGroup>?
        get() = AppSettingsProvider.PermissionChecker.getRequiredPermissions()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.sync_preferences, null)
        (findPreferenceById(R.string.pref_sync_frequency) as ListPreference).summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()

        // The schedule depends on these; it is redone once the new value is stored.
        val prefs = SharedPrefsProvider.getSharedPrefs(requireContext())
        for (key in intArrayOf(R.string.pref_sync_frequency, R.string.pref_sync_only_on_wifi, R.string.pref_sync_only_while_charging)) {
            prefs.runOnPreferenceChange(lifecycle, getString(key)) {
                // The application context is used so the scheduling call does not hold the
                // fragment.
                SyncWorker.scheduleSync(requireContext().applicationContext, false)
            }
        }
    }
}
