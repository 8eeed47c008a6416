/*
 * Settings screen for spam blocking, built on BasePreferenceFragment with the permissions and
 * overlay need of PhoneDataGroup. onCreatePreferences loads the block preferences XML, removes the
 * silent-ringtone choice when the volume cannot be adjusted, and attaches change listeners that
 * record analytics for the ringtone choice and for turning on top-spammer and private-number
 * blocking. Each change in the permission state refreshes all calls-history widgets.
 */
package com.dormezo.activities.settings

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.permissions.groups.PhoneDataGroup
import app.util.AudioVolumeHelper
import com.dormezo.app_widgets.calls_history.CallsHistoryAppWidgetProvider
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import permissions.PermissionGroup
import preferences.BlockPreferencesXml
import java.util.EnumSet

@SuppressLint("UseRequireInsteadOfGet")
class BlockSettingsFragment : BasePreferenceFragment() {

    @get:DrawableRes
    override val permissionIconRes: Int
        get() = R.drawable.spam_permission

    override val requiredPermissions: EnumSet<PermissionGroup>?
        get() = PhoneDataGroup.getPermissions()

    override fun requiresSystemAlertPermission(): Boolean = PhoneDataGroup.requiresOverlay()

    /**
     * Called from onResume whenever the permission result flips either way, so widgets follow the
     * current state.
     */
    override fun onPermissionsChanged(gotAllPermissions: Boolean) {
        CallsHistoryAppWidgetProvider.updateAllWidgets()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // rootKey is not used; the whole XML is loaded as the root screen.
        setPreferencesFromResource(BlockPreferencesXml.xmlRes, null)
        val canAdjustVolume: Boolean = AudioVolumeHelper.canAdjustVolume(activity!!)
        val enableSilentRingtoneWhenSpam: ListPreference = findPreferenceById(R.string.com_dormezo_pref_silent_ringtone_when_spam) as ListPreference
        if (!canAdjustVolume) {
            preferenceScreen.removePreference(enableSilentRingtoneWhenSpam)
        } else {
            // The summary shows the readable entry of the stored value instead of the raw value.
            enableSilentRingtoneWhenSpam.summary = enableSilentRingtoneWhenSpam.entry
            enableSilentRingtoneWhenSpam.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any? ->
                onSilentRingtoneChanged(enableSilentRingtoneWhenSpam, preference, newValue)
            }
        }
        val blockTopSpammers: CheckBoxPreference = findPreferenceById(R.string.pref__block_top_spammers) as CheckBoxPreference
        blockTopSpammers.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any? ->
            onBlockTopSpammersChanged(this, preference, newValue)
        }
        val blockPrivateNumbers: CheckBoxPreference = findPreferenceById(R.string.pref__block_private_numbers) as CheckBoxPreference
        blockPrivateNumbers.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any? ->
            onBlockPrivateNumbersChanged(this, preference, newValue)
        }
    }

    private val analytics = AnalyticsService
    companion object {
        /**
         * The value is set before entry is read, so the summary shows the new choice; returning
         * true lets the framework keep the change.
         */
        private fun onSilentRingtoneChanged(enableSilentRingtoneWhenSpam: ListPreference, preference: Preference, newValue: Any?): Boolean {
            val value: String = newValue as String
            enableSilentRingtoneWhenSpam.value = value
            enableSilentRingtoneWhenSpam.summary = enableSilentRingtoneWhenSpam.entry
            AnalyticsService.trackSettingsChangedEvent(AnalyticsService.SettingsChangedEvent.SilentWhenSpam, value)
            return true
        }

        private fun onBlockTopSpammersChanged(fragment: BlockSettingsFragment, preference: Preference, newValue: Any?): Boolean {
            // Only enabling is tracked; unchecking returns true without an event, and the change
            // is still accepted.
            if (newValue as Boolean) {
                fragment.analytics.trackBlockTopSpammers()
            }
            return true
        }

        private fun onBlockPrivateNumbersChanged(fragment: BlockSettingsFragment, preference: Preference, newValue: Any?): Boolean {
            if (newValue as Boolean) {
                fragment.analytics.trackBlockPrivateNumbers()
            }
            return true
        }
    }
}
