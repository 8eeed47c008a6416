/*
 * Builds the messages preference screen around the missed-call assistant. After loading the XML,
 * it may scroll to a preference named by a Messages category argument. A shared runnable re-reads
 * the assistant's stored state and SMS permission into its checkbox. That runnable runs on every
 * onStart, when the checkbox key changes in shared preferences, and when the tutor dialog resumes.
 * The checkbox itself only ever accepts turning the assistant off. Every other change attempt
 * opens the tutor dialog and is rejected. The remaining preferences open the quick-message editors
 * and the exclusion list, and the exclusion list is hidden for one target mode.
 */
package com.dormezo.activities.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.core.text.HtmlCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.dormezo.activities.missed_call_assistant_exclusion_list.MissedCallAssistantExclusionSettingActivity
import com.dormezo.activities.quick_messages_editor.QuickMessagesEditorActivity
import cynozo.QuickMessageTextDao.MissedCallType as QuickMessageType
import com.dormezo.dialogs.missed_call_tutor.MissedCallTutorDialogFragment
import com.dormezo.missed_call_assistant.settings.MissedCallAssistantMode
import app.prefs.AppSettings
import app.permissions.groups.SmsGroup
import app.util.runOnPreferenceChange
import com.dormezo.syncmecore.utils.runWhenResumed
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.custom_preferences.CheckBoxPreferenceEx
import me.sync.callerid.R

@SuppressLint("UseRequireInsteadOfGet")
class MessagesSettingsFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.messages_preferences, null)

        // Only a Messages category causes a scroll. Any other category, a missing argument, or a
        // null preference id leaves the list at the top.
        arguments?.getParcelable<SettingsActivity.MainCategory>("extra_settings_category")?.let { category ->
            @Suppress("NON_EXHAUSTIVE_WHEN_STATEMENT")
            when (category) {
                is SettingsActivity.MainCategory.Messages -> category.getPreferenceToScrollTo()?.let { scrollToPreference(getString(it)) }
            }
        }

        val missedCallAssistantPreference = findPreferenceByKeyResId(R.string.pref__missed_call_assistant_enabled) as CheckBoxPreferenceEx
        missedCallAssistantPreference.setAlwaysAllowClickingEnabled(true)
        // This recomputes the checkbox from AppSettings, not from its own persisted value. Without
        // SMS permission it disables the checkbox and shows an HTML-formatted missing-permissions
        // summary instead of the normal description.
        val prefUpdateToCurrentSystemSettingsRunnable = Runnable {
            missedCallAssistantPreference.isChecked = AppSettings.instance.isMissedCallAssistantEnabled()

            if (SmsGroup.isAllowed(activity!!)) {
                missedCallAssistantPreference.isEnabled = true
                missedCallAssistantPreference.setSummary(me.sync.callerid.R.string.settings__missed_calls_assistant_desc)
            } else {
                missedCallAssistantPreference.isEnabled = false
                missedCallAssistantPreference.summary = HtmlCompat.fromHtml(getString(me.sync.callerid.R.string.settings__missed_calls_assistant_desc_missing_permissions), HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }
        // Example: the assistant is enabled and SMS is allowed, so the user is unchecking it; the
        // off event is logged and true lets the change through. If the assistant is disabled, or
        // enabled while SMS is denied, the tutor dialog opens instead and false keeps the checkbox
        // as it was.
        missedCallAssistantPreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
            if (AppSettings.instance.isMissedCallAssistantEnabled() && SmsGroup.isAllowed(activity!!)) {
                AnalyticsService.trackMissedCallAssistantEvent(AnalyticsService.MissedCallAssistantEvent.SETTINGS__TURNED_OFF_MISSED_CALL_ASSISTANT)
                return@OnPreferenceChangeListener true // turning off is allowed
            }

            val missedCallTutorDialogFragment = MissedCallTutorDialogFragment.TutorDialogFactory.newInstance(MissedCallTutorDialogFragment.TutorSource.SETTINGS)
            // The refresh is tied to the tutor dialog's own lifecycle, so the checkbox re-reads
            // settings in step with the dialog and not only with this fragment.
            missedCallTutorDialogFragment.lifecycle.runWhenResumed {
                prefUpdateToCurrentSystemSettingsRunnable.run()
            }

            // Showing the dialog through childFragmentManager makes it a child of this fragment.
            // No tag is given.
            missedCallTutorDialogFragment.show(childFragmentManager, null)

            false // reject the request to change checkbox
        }
        // Any write to the checkbox's key, from this screen or elsewhere, re-syncs the checkbox
        // while this fragment's lifecycle allows it.
        PreferenceManager.getDefaultSharedPreferences(activity)
                .runOnPreferenceChange(lifecycle, missedCallAssistantPreference.key) { prefUpdateToCurrentSystemSettingsRunnable.run() }

        // The observer is added during onCreatePreferences, so it also fires at the fragment's
        // first start, not only on later returns.
        lifecycle.addObserver(object : DefaultLifecycleObserver {

            override fun onStart(owner: LifecycleOwner) {
                prefUpdateToCurrentSystemSettingsRunnable.run() //check system settings upon every time we reach this screen
            }
        })

        findPreferenceByKeyResId(R.string.pref__quick_message_for_missed_incoming_calls)
            .setOnPreferenceClickListener {
                val incomingCallIntent = Intent(context!!, QuickMessagesEditorActivity::class.java)
                // The two editor entries differ only in the MissedCallType passed under
                // EXTRA_MESSAGE_TYPE.
                incomingCallIntent.putExtra("EXTRA_MESSAGE_TYPE", QuickMessageType.MissedIncomingCall)
                startActivity(incomingCallIntent)

                return@setOnPreferenceClickListener true
            }

        findPreferenceByKeyResId(R.string.pref__quick_message_for_missed_outgoing_calls)
            .setOnPreferenceClickListener {
                val outgoingCallIntent = Intent(context!!, QuickMessagesEditorActivity::class.java)
                outgoingCallIntent.putExtra("EXTRA_MESSAGE_TYPE", QuickMessageType.MissedOutgoingCall)
                startActivity(outgoingCallIntent)

                return@setOnPreferenceClickListener true
            }

        val excludedContactsExclusionListPreference = findPreferenceByKeyResId(R.string.pref__missed_call_assistant_excluded_contacts)

        // Because this when is an expression without an else branch, adding a new
        // MissedCallAssistantMode value stops compilation until the new value is given a
        // visibility here.
        val prefUpdateAdditionalSettingsVisibilityRunnable = Runnable {
            val currentMode = AppSettings.instance.getMissedCallAssistantTarget(activity!!)
            val excludedContactsPreferenceShouldBeVisible = when (currentMode) {
                MissedCallAssistantMode.ALL,
                MissedCallAssistantMode.ONLY_FOR_ADDRESS_BOOK_CONTACTS,
                MissedCallAssistantMode.ALL_EXCEPT_FAVORITES,
                MissedCallAssistantMode.ONLY_FOR_ADDRESS_BOOK_CONTACTS_EXCEPT_FAVORITES -> true
                MissedCallAssistantMode.ONLY_FOR_PEOPLE_OUTSIDE_OF_ADDRESS_BOOK -> false
            }

            excludedContactsExclusionListPreference.isVisible = excludedContactsPreferenceShouldBeVisible
        }
        // Running it once now makes the initial visibility match the stored mode before any change
        // arrives.
        prefUpdateAdditionalSettingsVisibilityRunnable.run()

        // This reacts to the stored targets value, so visibility follows the saved mode after the
        // list preference persists it.
        PreferenceManager.getDefaultSharedPreferences(activity)
                .runOnPreferenceChange(lifecycle, getString(R.string.pref__missed_call_assistant_targets)) { prefUpdateAdditionalSettingsVisibilityRunnable.run() }

        // This listener only does analytics. An unrecognised value yields null from
        // fromPreferenceValue and logs nothing, and the listener always returns true, so the new
        // mode is always saved.
        findPreferenceByKeyResId(R.string.pref__missed_call_assistant_targets)
            .setOnPreferenceChangeListener { _, newValue ->
                MissedCallAssistantMode.fromPreferenceValue(activity!!, newValue as String)
                    ?.let { AnalyticsService.trackMissedCallAssistantEvent(AnalyticsService.MissedCallAssistantEvent.SETTINGS__CHOSEN_TARGET_TO_ENABLE_MISSED_CALL_ASSISTANT_FOR, it.name) }

                return@setOnPreferenceChangeListener true
            }

        excludedContactsExclusionListPreference.setOnPreferenceClickListener {
            startActivity(Intent(context!!, MissedCallAssistantExclusionSettingActivity::class.java))
            return@setOnPreferenceClickListener true
        }
    }
}
