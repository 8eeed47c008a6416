/*
 * Shows an AlertDialog for adding, editing or deleting one quick message text of a given
 * missed-call type. It reads an optional existing message and a fallback type from its arguments
 * and passes the type to QuickMessageViewModel. Its buttons call the view model's add, update or
 * delete methods. The view model is scoped to the activity, not the dialog, so the changes and the
 * reloaded list outlive the dialog.
 */
package quick_message

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.DialogSimpleTextEditBinding
import com.dormezo.db.quick_message_text.QuickMessageTextDTO
import com.dormezo.syncmeapp.R
import cynozo.QuickMessageTextDao.MissedCallType

@SuppressLint("UseRequireInsteadOfGet")
class QuickMessageEditDialog : DialogFragment() {

    lateinit var viewModel: QuickMessageViewModel

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        viewModel = ViewModelProvider(activity!!).get(QuickMessageViewModel::class.java)
        // On SDK levels above 33 the typed getParcelable is used; otherwise the untyped call with
        // a safe cast gives null when the value is missing or of another type, and null means a
        // new message is being created.
        val existingMessage =
                if (Build.VERSION.SDK_INT > 33) {
                    arguments!!.getParcelable("EXTRA_EXISTING_MESSAGE", QuickMessageTextDTO::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    arguments!!.getParcelable<Parcelable>("EXTRA_EXISTING_MESSAGE") as? QuickMessageTextDTO
                }

        // Use the messageType of the existing message when editing
        val messageType = existingMessage?.type?.let { MissedCallType.fromDbValue(it) }
                ?: (if (Build.VERSION.SDK_INT > 33) {
                    // With no existing message the type must come from EXTRA_MESSAGE_TYPE; if
                    // neither source yields a type, the trailing !! throws.
                    arguments!!.getSerializable("EXTRA_MESSAGE_TYPE", MissedCallType::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    arguments!!.getSerializable("EXTRA_MESSAGE_TYPE") as? MissedCallType
                })!!

        // Only the first call has any effect, since applyMessageType ignores later ones, so a
        // recreated dialog keeps the type that was set earlier.
        viewModel.applyMessageType(messageType)

        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(if (existingMessage != null) R.string.dialog_edit_existing_quick_message_title else R.string.dialog_edit_new_quick_message_title)

        val dialogSimpleTextEditBinding = DialogSimpleTextEditBinding.inflate(layoutInflater)
        builder.setView(dialogSimpleTextEditBinding.root)
        // Blank or empty text deletes an existing message and does nothing for a new one;
        // otherwise the existing DTO is changed in place and then updated, or a new message is
        // added.
        builder.setPositiveButton(R.string.dialog_option_ok) { _: DialogInterface?, _: Int ->
            val nameStr = dialogSimpleTextEditBinding.editText.text?.toString()
            if (nameStr.isNullOrBlank()) {
                if (existingMessage != null) {
                    viewModel.deleteMessages(arrayListOf(existingMessage.id))
                }
                return@setPositiveButton
            }
            if (existingMessage != null) {
                existingMessage.message = nameStr
                viewModel.updateMessage(existingMessage)
            } else {
                viewModel.addMessage(nameStr)
            }
        }
        builder.setNegativeButton(R.string.dialog_option_cancel, null)

        // Add "Delete" button for existing messages
        if (existingMessage != null) {
            builder.setNeutralButton(R.string.delete) { _, _ ->
                viewModel.deleteMessages(arrayListOf(existingMessage.id))
            }
        }
        val alertDialog = builder.create()

        // The text is set only on first creation so that it does not overwrite what the EditText
        // restores itself after a configuration change; the keyboard is forced visible so typing
        // can start at once.
        if (savedInstanceState == null) {
            dialogSimpleTextEditBinding.editText.setText(existingMessage?.resolveMessage(activity!!)
                    ?: "")

            dialogSimpleTextEditBinding.editText.requestFocus()
            alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        return alertDialog
    }

    companion object
}
