/*
 * Confirms that the missed-call assistant is turned on, logging its shown event only on first
 * creation. Both the positive button and the close button in the inflated layout just close it.
 */
package app.missedcall

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.listing.util.setViewBinding
import app.ui.binding.DialogMissedCallAssistantEnabledBinding
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService

class MissedCallEnabledDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState == null) AnalyticsService.trackMissedCallAssistantEvent(
            AnalyticsService.MissedCallAssistantEvent.MISSED_CALL_ASSISTANT_ENABLED_DIALOG_FRAGMENT_SHOWN
        )
        val binding = DialogMissedCallAssistantEnabledBinding.inflate(layoutInflater)
        return AlertDialog.Builder(activity!!).apply {
            // A null listener is enough, because an AlertDialog button dismisses the dialog after
            // any click.
            setPositiveButton(R.string.action_close, null)

            // setViewBinding here is called on the builder, the receiver of apply.
            setViewBinding(binding)

            binding.apply {
                closeButton.setOnClickListener {
                    dismiss()
                }
            }
        }.create()
    }
}
