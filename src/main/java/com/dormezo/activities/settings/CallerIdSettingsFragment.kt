/*
 * Caller ID preference screen: it loads its XML, gives two list preferences a summary of the
 * chosen entry, and refreshes every call-history widget when the permission state changes.
 */
package com.dormezo.activities.settings

import android.os.Bundle
import androidx.preference.ListPreference
import app.permissions.groups.PhoneDataGroup
import com.dormezo.app_widgets.calls_history.CallsHistoryAppWidgetProvider
import com.dormezo.syncmeapp.R
import permissions.PermissionGroup
import java.util.EnumSet

/** Caller ID settings: during-call and SMS caller ID, read by AppSettings. */
class CallerIdSettingsFragment : BasePreferenceFragment() {

    override val permissionIconRes: Int
        get() = R.drawable.call_log_permission

    override val requiredPermissions: EnumSet<PermissionGroup>?
        get() = PhoneDataGroup.getPermissions()

    /**
     * Whether the screen also needs the draw-over-apps permission is decided by PhoneDataGroup.
     */
    override fun requiresSystemAlertPermission(): Boolean = PhoneDataGroup.requiresOverlay()

    override fun onPermissionsChanged(gotAllPermissions: Boolean) {
        CallsHistoryAppWidgetProvider.updateAllWidgets()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.caller_id_preferences, null)
        // Both keys must be ListPreferences in the XML, or the cast throws.
        for (key in intArrayOf(R.string.com_dormezo_pref_during_call_time_shown, R.string.com_dormezo_pref_sms_caller_id_duration)) {
            (findPreferenceById(key) as ListPreference).summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
        }
    }
}
