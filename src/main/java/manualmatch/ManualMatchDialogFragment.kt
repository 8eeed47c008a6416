/*
 * A dialog that reads a redeem code. On OK it sends the trimmed code to the invitations web
 * service on a new thread, then shows a success or failure toast on the main thread.
 */
package manualmatch

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.util.runOnMainThread
import com.dormezo.syncmeapp.R
import com.dormezo.web_services.smartcloud.SMServicesFacade
import kotlin.concurrent.thread

/** Asks for a redeem code and sends it to the referrals service; the answer is shown as a toast. */
class ManualMatchDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // Suggestions are turned off because the text is a code, not a word.
        val codeEditText = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            setHint(R.string.redeem_code_dialog__hint)
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.activity_main__action_bar_item__redeem_code)
            .setView(codeEditText)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val code = codeEditText.text.toString().trim()
                // A blank or all-whitespace code just closes the dialog and sends nothing. The
                // application context is passed because the request thread can outlive this
                // dialog.
                if (code.isNotEmpty()) redeem(context.applicationContext, code)
            }
            .setNegativeButton(R.string.dialog_option_cancel, null)
            .create()
    }

    private fun redeem(appContext: android.content.Context, code: String) {
        // The network call runs off the main thread. No handle is kept, so the request cannot be
        // cancelled.
        thread {
            val success = try {
                // This is only true when a response came back and reports success. A null response
                // counts as failure.
                SMServicesFacade.INSTANCE.invitationsWebService.redeemCode(code)?.isSuccess == true
            } catch (e: Exception) {
                // Any exception also shows the failure toast. It is not logged.
                false
            }
            // A Toast must be created on the main thread, so the result is handed back there.
            runOnMainThread {
                Toast.makeText(appContext,
                    if (success) R.string.redeem_code_dialog__success else R.string.redeem_code_dialog__failure,
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        @JvmStatic
        fun show(activity: FragmentActivity) {
            // Added with no tag, so calling this twice stacks two dialogs.
            ManualMatchDialogFragment().show(activity.supportFragmentManager, null)
        }
    }
}
