/*
 * Shows a yes/cancel dialog that asks the user to confirm deleting contacts. The yes button passes
 * the dialog to onPositivePressed, and cancel has no listener, so it only closes the dialog.
 */
package com.dormezo.activities.main_activity.fragment_contacts

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.BaseDialogFragment

@SuppressLint("UseRequireInsteadOfGet")
class DeleteContactsConfirmationDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * Canonical class name, usable as the fragment tag when showing this dialog.
         */
        val TAG: String = DeleteContactsConfirmationDialogFragment::class.java.canonicalName!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached when the dialog is created.
        return AlertDialog.Builder(context!!)
                .setTitle(R.string.fragment_contact_list__contacts_confirmation_dialog_title)
                .setMessage(R.string.fragment_contact_list__contacts_confirmation_dialog_desc)
                .setPositiveButton(R.string.dialog_option_yes) { dialog: DialogInterface?, which: Int -> onPositivePressed(dialog) }
                .setNegativeButton(R.string.dialog_option_cancel, null)
                .create()
    }

}
