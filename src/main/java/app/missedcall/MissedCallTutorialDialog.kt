/*
 * Asks the user to turn on the missed-call assistant. "Turn on" requests the SMS, phone and
 * contacts permission groups through PermissionDialogActivity with request code 1, and enables the
 * assistant at once when that call returns false. Otherwise the result reaches onActivityResult,
 * which either enables the assistant and shows MissedCallEnabledDialog or closes and shows
 * PermissionDeniedDialog. newInstance stores the screen the tutorial was opened from, and that
 * screen's name is sent with the turned-on event.
 */
package app.missedcall

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.listing.util.setViewBinding
import app.ui.binding.MissedCallAssistantTutorialBinding
import app.permissions.groups.SmsGroup
import app.prefs.AppSettings
import app.util.getOrCreateArguments
import com.dormezo.activities.permission_dialog.PermissionDialogActivity
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.showInActivity
import com.dormezo.utils.analytics.AnalyticsService
import java.util.EnumSet
import permissions.PermissionGroup
import permissions.PermissionHelper

class MissedCallTutorialDialog : DialogFragment() {

    /**
     * The same set is both requested and checked in onActivityResult, so the request and the check
     * cover the same groups.
     */
    private val permissions: EnumSet<PermissionGroup> = EnumSet.of(PermissionGroup.SMS, PermissionGroup.PHONE, PermissionGroup.CONTACTS)

    enum class PreTutorialScreen {
        AFTER_CALL, SETTINGS, NAVIGATION_DRAWER,
    }

    companion object {

        fun newInstance(preTutorialScreen: PreTutorialScreen) = MissedCallTutorialDialog().apply {
            // The key must match the one read in showEnabledDialog; a dialog built without
            // newInstance reports a null screen.
            getOrCreateArguments().putSerializable("EXTRA_PRE_TUTORIAL_SCREEN", preTutorialScreen)
        }
    }

    private fun showEnabledDialog() {
        val preTutorialScreen = getOrCreateArguments().let {
            // The typed getSerializable is used only above API 33. At 33 and below, the cast with
            // as? turns a missing or mismatched value into null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable("EXTRA_PRE_TUTORIAL_SCREEN", PreTutorialScreen::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable("EXTRA_PRE_TUTORIAL_SCREEN") as? PreTutorialScreen
            }
        }

        AnalyticsService.trackMissedCallAssistantEvent(
            AnalyticsService.MissedCallAssistantEvent.MISSED_CALL_ASSISTANT_TUTORIAL_DIALOG_FRAGMENT__TURNED_ON_ASSISTANT,
            preTutorialScreen?.name
        )
        // The confirmation is shown first, then the setting is saved, and only then does this
        // dialog dismiss itself; activity!! needs the fragment still attached.
        MissedCallEnabledDialog().showInActivity(activity!!)
        AppSettings.setMissedCallAssistantEnabled(true)
        dismiss()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1 is handled, and other codes are ignored after the super call.
        when (requestCode) {
            // request code passed to PermissionDialogActivity from the positive button
            1 -> {
                // The decision rests on the permissions actually held, not on resultCode, so a
                // grant made some other way still counts.
                if (PermissionHelper.hasAllGroupPermissions(activity!!, permissions)) {
                    showEnabledDialog()
                } else {
                    // This dialog closes before the denial dialog is shown, so the two never
                    // stack.
                    dismiss()
                    PermissionDeniedDialog().showInActivity(activity!!)
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState == null) AnalyticsService.trackMissedCallAssistantEvent(
            AnalyticsService.MissedCallAssistantEvent.MISSED_CALL_ASSISTANT_TUTORIAL_DIALOG_FRAGMENT_SHOWN
        )
        val binding = MissedCallAssistantTutorialBinding.inflate(layoutInflater)

        return AlertDialog.Builder(activity!!).apply {
            setViewBinding(binding)

            binding.subtitleTextView.text = getString(R.string.dialog_missed_call_assistant_tutorial__desc)

            binding.closeButton.setOnClickListener {
                dismiss()
            }

            // The real positive-button handler is installed in the show listener below.
            setPositiveButton(R.string.turn_on, null)

            // "Later" has no listener, so it only closes the dialog and changes no setting.
            setNegativeButton(R.string.dialog_option_later, null)
        }.create().apply {
            setOnShowListener {
                // Replacing the button's listener after show stops the automatic dismiss, so the
                // tutorial stays open while the permission request runs and onActivityResult can
                // still reach it.
                getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                    if (PermissionDialogActivity.requestPermissionGroups(
                            null, this@MissedCallTutorialDialog, 1, false, permissions
                        ).not()
                    ) {
                        showEnabledDialog()
                    }
                }
            }
        }
    }

}
