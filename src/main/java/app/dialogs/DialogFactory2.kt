/*
 * Builds the unblock dialog; each button passes the clicked dialog to the matching DialogListener
 * method, and AlertDialog dismisses it as its buttons do by default.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.DialogListener

/**
 * The single-step unblock confirmation of [AfterCallBlockDialog]. Null without a context.
 */
object DialogFactory2 {
    fun createDialog(context: Context?, listener: DialogListener): Dialog? {
        // A null context returns null before any builder is made, so callers must handle a missing
        // dialog.
        context ?: return null
        return AlertDialog.Builder(context)
            .setTitle(R.string.com_dormezo_after_call_activity_unblock_number_dialog_title)
            .setMessage(R.string.com_dormezo_after_call_activity_unblock_number_dialog_body)
            .setPositiveButton(R.string.com_dormezo_unblock) { dialog, _ -> listener.onPositivePressed(dialog) }
            .setNegativeButton(R.string.com_dormezo_dialog_option_cancel) { dialog, _ -> listener.onNegativePressed(dialog) }
            .create()
    }
}
