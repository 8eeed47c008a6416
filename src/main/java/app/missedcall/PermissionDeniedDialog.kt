/*
 * Tells the user that the missed-call assistant's permissions were not granted, using a message
 * filled with the app name and an OK button that closes it. The analytics event is logged only on
 * first creation, not on recreation from saved state.
 */
package app.missedcall

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService

class PermissionDeniedDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState == null) {
            AnalyticsService.trackMissedCallAssistantEvent(AnalyticsService.MissedCallAssistantEvent.MISSED_CALL_ASSISTANT_TUTORIAL_PERMISSION_DENIED_DIALOG_FRAGMENT_SHOWN)
        }

        return AlertDialog.Builder(activity!!).apply {
            // The app name fills the format argument of the description string, so the text names
            // the app.
            setMessage(getString(R.string.dialog_missed_call_assistant_tutorial_permission_denied__desc, getString(R.string.app_name)))
            setPositiveButton(R.string.dialog_option_ok, null)
        }.create()
    }
}
