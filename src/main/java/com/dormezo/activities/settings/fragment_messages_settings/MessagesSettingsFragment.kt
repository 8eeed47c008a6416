/*
 * Builds the messages settings screen for the missed-call assistant: it inflates the preference
 * XML, optionally scrolls to a category passed in the arguments, then wires listeners. The enable
 * checkbox is driven by a runnable that re-reads AppSettings and the SMS permission rather than
 * relying on the preference's own stored value. That runnable reruns on fragment start, on
 * shared-preference changes and when the tutorial dialog is destroyed. Other preferences open
 * editor activities, track analytics events or validate the custom message.
 */
package com.dormezo.activities.settings.fragment_messages_settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.core.text.HtmlCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.missedcall.MissedCallTutorialDialog
import app.permissions.groups.SmsGroup
import app.prefs.AppSettings
import app.prefs.SharedPrefsProvider
import resources.SettingsXml
import app.util.runOnDestroy
import app.util.runOnPreferenceChange
import com.dormezo.activities.missed_call_assistant_exclusion_list.MissedCallAssistantExclusionSettingActivity
import com.dormezo.activities.quick_messages_editor.QuickMessagesEditorActivity
import com.dormezo.activities.settings.BasePreferenceFragment
import com.dormezo.activities.settings.SettingsActivity
import com.dormezo.missed_call_assistant.MissedCallAssistant
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.custom_preferences.CheckBoxPreferenceEx
import cynozo.QuickMessageTextDao

@SuppressLint("UseRequireInsteadOfGet")
class MessagesSettingsFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(SettingsXml.messagesSettings(), null)

        arguments?.let {
            // On SDK versions above 33 the typed getParcelable overload is used; older versions
            // use the untyped call with a safe cast, so a missing or differently typed extra gives
            // null and no scroll happens.
            val category = if (Build.VERSION.SDK_INT > 33)
                it.getParcelable("extra_settings_category", SettingsActivity.MainCategory::class.java)
            else
                it.getParcelable<Parcelable>("extra_settings_category") as? SettingsActivity.MainCategory
            (category as? SettingsActivity.MainCategory.Messages)
                    ?.titleResId
                    ?.let { titleRes -> scrollToPreference(getString(titleRes)) }
        }

        val enableMissedCallAssistantPreference = requirePreference(R.string.pref__missed_call_assistant_enabled) as CheckBoxPreferenceEx
        enableMissedCallAssistantPreference.isAlwaysAllowClickingEnabled = true
        // The checked state comes from AppSettings rather than the preference value; without SMS
        // permission the checkbox is disabled and its summary is rendered from HTML in legacy
        // mode.
        val updateEnableMissedCallAssistantPreference = Runnable {
            enableMissedCallAssistantPreference.isChecked = AppSettings.isMissedCallAssistantEnabled()

            if (SmsGroup.isAllowed(activity!!)) {
                enableMissedCallAssistantPreference.isEnabled = true
                enableMissedCallAssistantPreference.setSummary(R.string.settings__missed_calls_assistant_desc)
            } else {
                enableMissedCallAssistantPreference.isEnabled = false
                enableMissedCallAssistantPreference.summary = HtmlCompat.fromHtml(getString(R.string.settings__missed_calls_assistant_desc_missing_permissions), HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }
        // Returning false rejects the toggle, so the change is persisted only in the first branch,
        // which applies when the assistant is already enabled and SMS is allowed, that is, when
        // the user is turning it off. In every other case the tutorial dialog is shown instead,
        // and the checkbox is re-synced from AppSettings once that dialog is destroyed.
        enableMissedCallAssistantPreference.setOnPreferenceChangeListener { _, _ ->
            if (AppSettings.isMissedCallAssistantEnabled() && SmsGroup.isAllowed(activity!!)) {
                AnalyticsService.trackMissedCallAssistantEvent(AnalyticsService.MissedCallAssistantEvent.SETTINGS__TURNED_OFF_MISSED_CALL_ASSISTANT)
                true
            } else {
                val dialog = MissedCallTutorialDialog.newInstance(MissedCallTutorialDialog.PreTutorialScreen.SETTINGS)
                dialog.lifecycle.runOnDestroy { updateEnableMissedCallAssistantPreference.run() }
                dialog.show(childFragmentManager, null)
                false
            }
        }
        // Re-syncs the checkbox whenever its key changes in the shared preferences, for as long as
        // this fragment's lifecycle allows.
        SharedPrefsProvider.getSharedPrefs(activity!!).runOnPreferenceChange(lifecycle, enableMissedCallAssistantPreference.key) { updateEnableMissedCallAssistantPreference.run() }

        //refresh the preference each time the fragment starts
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                updateEnableMissedCallAssistantPreference.run()
            }
        })

        // Both quick-message entries open the same editor activity and differ only in the
        // MissedCallType passed under "EXTRA_MESSAGE_TYPE".
        requirePreference(R.string.pref__quick_message_for_missed_incoming_calls).setOnPreferenceClickListener {
            val settingsIntent = Intent(context!!, QuickMessagesEditorActivity::class.java)
            settingsIntent.putExtra("EXTRA_MESSAGE_TYPE", QuickMessageTextDao.MissedCallType.MissedIncomingCall)
            startActivity(settingsIntent)
            true
        }

        requirePreference(R.string.pref__quick_message_for_missed_outgoing_calls).setOnPreferenceClickListener {
            val settingsIntent = Intent(context!!, QuickMessagesEditorActivity::class.java)
            settingsIntent.putExtra("EXTRA_MESSAGE_TYPE", QuickMessageTextDao.MissedCallType.MissedOutgoingCall)
            startActivity(settingsIntent)
            true
        }

        val exclusionListEditorPreference = requirePreference(R.string.pref__missed_call_assistant_excluded_contacts)
        val updateExclusionListVisibility: Runnable = Runnable {
            // The when must cover every target because it is used as a value; the exclusion list
            // is hidden only for ONLY_FOR_PEOPLE_OUTSIDE_OF_ADDRESS_BOOK.
            exclusionListEditorPreference.isVisible = when (AppSettings.getMissedCallAssistantTarget(activity!!)) {
                MissedCallAssistant.MissedCallTarget.ALL,
                MissedCallAssistant.MissedCallTarget.ONLY_FOR_ADDRESS_BOOK_CONTACTS,
                MissedCallAssistant.MissedCallTarget.ALL_EXCEPT_FAVORITES,
                MissedCallAssistant.MissedCallTarget.ONLY_FOR_ADDRESS_BOOK_CONTACTS_EXCEPT_FAVORITES -> true
                MissedCallAssistant.MissedCallTarget.ONLY_FOR_PEOPLE_OUTSIDE_OF_ADDRESS_BOOK -> false
            }

        }
        //invoke it first time
        updateExclusionListVisibility.run()
        //invoke it whenever the user changes the missed call target
        SharedPrefsProvider.getSharedPrefs(activity!!).runOnPreferenceChange(lifecycle, getString(R.string.pref__missed_call_assistant_targets)) { updateExclusionListVisibility.run() }

        // The new value is mapped back to a target through findByPref; a string it cannot match
        // skips the analytics call, and the change is accepted in every case.
        requirePreference(R.string.pref__missed_call_assistant_targets).setOnPreferenceChangeListener { _, value ->
            (value as String).let { pref -> MissedCallAssistant.MissedCallTarget.findByPref(activity!!, pref) }?.let {
                AnalyticsService.trackMissedCallAssistantEvent(AnalyticsService.MissedCallAssistantEvent.SETTINGS__CHOSEN_TARGET_TO_ENABLE_MISSED_CALL_ASSISTANT_FOR, it.name)
            }
            true
        }

        exclusionListEditorPreference.setOnPreferenceClickListener {
            val settingsIntent = Intent(context!!, MissedCallAssistantExclusionSettingActivity::class.java)
            startActivity(settingsIntent)
            true
        }

        requirePreference(R.string.pref__missed_call_assistant_custom_message).let {
            // This cast requires the XML to declare this key with the
            // MissedCallAssistantCustomMessagePreference type.
            val myPref = it as MissedCallAssistantCustomMessagePreference
            myPref.maxLines = 1
            // Rejects blank text and text equal to the default message formatted with the app
            // name; for example, "   " is refused and the stored message stays unchanged.
            myPref.setOnPreferenceChangeListener { _, value ->
                val message = (value as String)
                !message.isBlank() && message != getString(R.string.default_missed_call_assistant_message, getString(R.string.app_name))
            }
        }
    }
}
