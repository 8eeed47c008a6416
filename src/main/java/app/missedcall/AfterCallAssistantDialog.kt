/*
 * Shows an alert that explains the missed-call assistant after a call. It has a "got it" button, a
 * settings button that opens the Messages settings category at the missed-calls assistant section,
 * and a close button inside the inflated layout. The shown event is logged only when the dialog is
 * first created, not when it is recreated from saved state.
 */
package app.missedcall

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.listing.util.setViewBinding
import app.ui.binding.AfterCallDialogBinding
import com.dormezo.activities.settings.SettingsActivity
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.utils.analytics.AnalyticsService

class AfterCallAssistantDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState == null) AnalyticsService.trackMissedCallAssistantEvent(
            AnalyticsService.MissedCallAssistantEvent.AFTER_CALL_MISSED_CALL_ASSISTANT_ENABLED_DIALOG_FRAGMENT_SHOWN
        )
        val binding = AfterCallDialogBinding.inflate(layoutInflater)
        // activity!! throws if the fragment is not attached to an activity when the dialog is
        // built.
        return AlertDialog.Builder(activity!!).also {
            it.setPositiveButton(R.string.got_it, null)
            // The activity is read again at click time, so the settings screen opens from
            // whichever activity hosts the dialog then.
            it.setNegativeButton(R.string.settings) { _, _ ->
                SettingsActivity.openCategory(
                    activity!!, SettingsActivity.MainCategory.Messages(R.string.pref__missed_calls_assistant_category)
                )
            }

            it.setViewBinding(binding)

            binding.apply {
                // The layout's own close button dismisses the fragment, which offers a way out
                // besides the two dialog buttons.
                closeButton.setOnClickListener {
                    dismiss()
                }
            }
        }.create()
    }

}
