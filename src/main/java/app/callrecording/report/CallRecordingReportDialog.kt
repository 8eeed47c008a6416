/*
 * Shows a dialog that asks whether a call recording worked, using a CallRecordConfig read from the
 * fragment arguments. The good answer reports success through RecordingFactory, shows a toast and
 * closes. The bad answer reports failure and swaps the dialog content to a second view that links
 * to the recording settings or turns recording off. reportedAsNotWorking is written in
 * onSaveInstanceState and read back in onCreateDialog, so a recreated dialog opens straight on the
 * second view.
 */
package app.callrecording.report

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.prefs.AppSettings
import app.ui.binding.BadReportDialogBinding
import app.ui.binding.DialogReportRecordingConfigQuestionBinding
import com.dormezo.activities.settings.SettingsActivity
import com.dormezo.syncmeapp.R
import me.sync.phone_call_recording_library.domain.entity.CallRecordConfig
import recording.RecordingFactory

@SuppressLint("UseRequireInsteadOfGet")
class CallRecordingReportDialog : DialogFragment() {

    /**
     * Becomes true when the bad-report button is tapped, and decides which view onCreateDialog
     * builds.
     */
    private var reportedAsNotWorking: Boolean = false

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        val callRecordConfig: CallRecordConfig?
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            callRecordConfig = args?.getParcelable("ARG_CALL_RECORD_CONFIG", CallRecordConfig::class.java)
        }
        else {
            @Suppress("DEPRECATION")
            callRecordConfig = args?.getParcelable("ARG_CALL_RECORD_CONFIG") as? CallRecordConfig
        }

        val activity = activity!!
        val dialogBuilder = AlertDialog.Builder(activity)

        // On a fresh creation there is no saved state, so the flag stays false.
        reportedAsNotWorking = savedInstanceState?.getBoolean(
            "SAVED_STATE__REPORTED_AS_NOT_WORKING",
            reportedAsNotWorking
        ) ?: false

        // This view is inflated up front because both the restored path and the bad-report click
        // show it.
        val badReportDialogBinding = BadReportDialogBinding.inflate(layoutInflater)

        badReportDialogBinding.settingsButton.setOnClickListener { v ->
            val intent = Intent(getActivity(), SettingsActivity::class.java)
            context!!.startActivity(
                SettingsActivity.prepareIntent(intent, SettingsActivity.MainCategory.PhoneCallRecording)
            )

            dismiss()
        }
        badReportDialogBinding.turnOffButton.setOnClickListener { v ->
            AppSettings.setPhoneCallRecordingEnabled(false)
            dismiss()
        }

        // After recreation with the flag set, the question is skipped and no report is sent again.
        if (reportedAsNotWorking) {
            dialogBuilder.setView(badReportDialogBinding.root)
            return dialogBuilder.create()
        }

        val binding = DialogReportRecordingConfigQuestionBinding.inflate(layoutInflater)
        dialogBuilder.setView(binding.root)
        val dialog = dialogBuilder.create()

        val callRecordConfigFinal = callRecordConfig
        // A null config still switches the view, but nothing is reported to RecordingFactory.
        binding.badReportButton.setOnClickListener { v ->
            reportedAsNotWorking = true
            if (callRecordConfigFinal != null) {
                RecordingFactory.onRecordingFinished(getActivity()!!, callRecordConfigFinal, false)
            }

            // The content of the existing dialog is replaced rather than a new dialog being shown.
            // Together with the saved flag, this keeps the same view across recreation.
            dialog.setContentView(badReportDialogBinding.root)
        }
        binding.goodReportButton.setOnClickListener { v ->
            if (callRecordConfigFinal != null) {
                RecordingFactory.onRecordingFinished(getActivity()!!, callRecordConfigFinal, true)
            }
            Toast.makeText(context, R.string.dialog_report_recording_config__succeeded_recording_report_toast, Toast.LENGTH_SHORT)
                .show()
            dismiss()
        }
        binding.cancelButton.setOnClickListener { v ->
            dismiss()
        }

        return dialog
    }

    /**
     * Persists the flag so that onCreateDialog can rebuild the follow-up view.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(
            "SAVED_STATE__REPORTED_AS_NOT_WORKING", reportedAsNotWorking
        )
    }

    companion object {

    }
}
