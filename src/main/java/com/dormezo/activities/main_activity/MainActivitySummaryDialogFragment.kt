/*
 * Shows a dialog after a sync that tells the user how many contacts were updated. Callers go
 * through the companion show(), which stores the update count and a notification flag as fragment
 * arguments. onCreateDialog reads them back to choose the message and what the OK button does.
 * When the dialog closes, onDismiss reports it to a hosting MainActivity through
 * onSummeryDialogClosed.
 */
package com.dormezo.activities.main_activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.R
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.MainSummaryDialogBinding
import app.listing.util.setContentView
import app.util.StatusBarUtils
import app.util.getOrCreateArguments
import app.util.isHostActivityGone
import app.util.startActivityFromFragment
import com.dormezo.activities.updated_contacts.UpdatedContactsActivity
import com.dormezo.syncmecore.ui.BaseDialogFragment

@SuppressLint("UseRequireInsteadOfGet")
class MainActivitySummaryDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * Used as the fragment tag when show() adds the dialog.
         */
        val TAG: String = MainActivitySummaryDialogFragment::class.java.canonicalName!!
        private const val ARG_NUMBER_OF_UPDATES = "ARG_NUMBER_OF_UPDATES"
        private const val ARG_IS_LAUNCHED_FROM_NOTIFICATION = "ARG_IS_LAUNCHED_FROM_NOTIFICATION"

        /**
         * The arguments are written before show(activity, TAG), so they already exist when
         * onCreateDialog runs. Because they sit in the arguments bundle, they are read back the
         * same way after the fragment is recreated.
         */
        fun show(activity: AppCompatActivity, isLaunchedFromNotification: Boolean, numOfUpdates: Int): MainActivitySummaryDialogFragment {
            return MainActivitySummaryDialogFragment().apply {
                getOrCreateArguments().apply {
                    putInt(ARG_NUMBER_OF_UPDATES, numOfUpdates)
                    putBoolean(ARG_IS_LAUNCHED_FROM_NOTIFICATION, isLaunchedFromNotification)
                }
                show(activity, TAG)
            }
        }
    }

    @SuppressLint("InflateParams", "UseRequireInsteadOfGet")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If the arguments are missing, the values fall back to 0 updates and not launched from a
        // notification, which leads to the no-updates message.
        val numberOfNewUpdates = arguments?.getInt(ARG_NUMBER_OF_UPDATES) ?: 0
        val isLaunchedFromNotification = arguments?.getBoolean(ARG_IS_LAUNCHED_FROM_NOTIFICATION,false) ?: false

        val context = activity!!
        val dialog = Dialog(context, StatusBarUtils.resolveAttrResourceId(context, R.attr.alertDialogTheme))
        // The window background is made transparent so that only the inflated layout's own
        // background is drawn.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val binding = MainSummaryDialogBinding.inflate(context.layoutInflater)

        binding.closeButton.setOnClickListener { this@MainActivitySummaryDialogFragment.dismiss() }
        dialog.setContentView(binding)

        // For example, 3 updates opened from the app give the count text with a View button. The
        // same 3 updates opened from a notification, or 0 updates, give the no-updates text with
        // an OK button.
        if (numberOfNewUpdates > 0 && !isLaunchedFromNotification) {
            // show dialog option with "view" button:
            binding.txtContent.text = context.getString(com.dormezo.syncmeapp.R.string.activity_main__sync_summary_new_updates_dialog_desc2, numberOfNewUpdates, this@MainActivitySummaryDialogFragment.getString(com.dormezo.syncmeapp.R.string.app_name))
            binding.okButton.setText(com.dormezo.syncmeapp.R.string.dialog_option_view)
            // Opens the updated contacts screen and then dismisses, which also runs onDismiss
            // below.
            binding.okButton.setOnClickListener { startActivityFromFragment(UpdatedContactsActivity::class.java); this@MainActivitySummaryDialogFragment.dismiss() }
        } else {
            binding.txtContent.setText(com.dormezo.syncmeapp.R.string.activity_main__sync_summary_no_new_updates_dialog_desc)
            binding.okButton.setText(com.dormezo.syncmeapp.R.string.dialog_option_ok)
            binding.okButton.setOnClickListener { this@MainActivitySummaryDialogFragment.dismiss() }
        }

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        val activity = activity
        // Skipped while the activity is changing configuration or its host is gone, so the
        // callback runs only for a close seen by a live MainActivity. A host of any other type is
        // never notified.
        if (activity is MainActivity && !activity.isChangingConfigurations && !isHostActivityGone()) {
            activity.onSummeryDialogClosed()
        }
    }
}
