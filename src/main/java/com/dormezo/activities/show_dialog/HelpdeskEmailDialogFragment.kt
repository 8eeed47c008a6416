/*
 * Collects an e-mail address for the help desk and then opens the help desk screen requested by
 * the host activity. When the dialog is shown, both buttons are hidden while an async loader reads
 * the stored user e-mail. If that e-mail is valid it is submitted at once and the dialog closes.
 * Otherwise the view switches to the entry form, where the OK button is enabled only while the
 * typed text is a valid address. Dismissing the dialog finishes the host activity except during a
 * configuration change.
 */
package com.dormezo.activities.show_dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.ui.binding.DialogHelpdeskEmailRegistrationBinding
import com.dormezo.invitations.EmailManager
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.syncmecore.ui.DialogListener
import com.dormezo.utils.data.validator.validator.EmailValidator
import app.display.displayChildByIdAnimated
import app.display.displayChildView
import app.helpdesk.HelpDeskManager
import app.listing.util.SimpleTextWatcher
import app.listing.util.setViewBinding
import app.prefs.AppPreferences
import app.util.KeyboardUtils
import app.util.isActivityInvalid

class HelpdeskEmailDialogFragment : BaseDialogFragment() {

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity!!
        val alertDialogBuilder = AlertDialog.Builder(activity)

        val binding = DialogHelpdeskEmailRegistrationBinding.inflate(layoutInflater)
        alertDialogBuilder.setViewBinding(binding)
        // The dialog starts on the loading view; only onLoadFinished switches to the form.
        binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)

        alertDialogBuilder.setPositiveButton(R.string.dialog_option_ok) { _, _ ->
            onEmailConfirmed(binding)
        }
        alertDialogBuilder.setNegativeButton(R.string.dialog_option_cancel, null)

        val alertDialog = alertDialogBuilder.create()

        // The buttons are looked up in the show listener, once the dialog is on screen, so they
        // can be hidden and wired there.
        alertDialog.setOnShowListener {
            onDialogShown(alertDialog, binding, it)
        }

        setDialogListener(object : DialogListener() {
            override fun onDismiss(dialog: DialogInterface?) {
                super.onDismiss(dialog)
                val activity = this@HelpdeskEmailDialogFragment.activity
                // During a configuration change the activity is recreated rather than finished, so
                // the dialog can come back with it.
                if (activity == null || activity.isActivityInvalid() || activity.isChangingConfigurations) {
                    return
                }
                activity.finish()
            }
        })

        return alertDialog
    }

    /**
     * Unlike the automatic path in onLoadFinished, a typed address is also saved to
     * AppPreferences.userEmail before it is submitted.
     */
    private fun onEmailConfirmed(binding: DialogHelpdeskEmailRegistrationBinding) {
        val email = binding.dialogHelpdeskEmailRegistraionEmailEditText.text.toString()
        AppPreferences.userEmail = email
        submitEmail(email)
    }

    private fun onDialogShown(
        alertDialog: AlertDialog,
        binding: DialogHelpdeskEmailRegistrationBinding,
        dialogInterface: DialogInterface
    ) {
        val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)!!
        val negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)!!

        // the buttons stay hidden until the stored e-mail was checked
        positiveButton.visibility = View.INVISIBLE
        negativeButton.visibility = View.INVISIBLE

        val activity = activity!!
        val emailValidator = EmailValidator(activity)
        // Initial state uses the same rule as EmailTextWatcher: non-empty and accepted by the
        // validator.
        positiveButton.isEnabled = binding.dialogHelpdeskEmailRegistraionEmailEditText.text?.isNotEmpty() == true
                && emailValidator.isValid(binding.dialogHelpdeskEmailRegistraionEmailEditText.text.toString())
        binding.dialogHelpdeskEmailRegistraionEmailEditText.addTextChangedListener(EmailTextWatcher(positiveButton, emailValidator))

        val fragment = this
        // Uses the activity's LoaderManager with a fixed id, so an existing loader under LOADER_ID
        // is reused instead of a new one being started.
        LoaderManager.getInstance(activity).initLoader(
            LOADER_ID,
            null,
            EmailLoaderCallbacks(fragment, emailValidator, dialogInterface, binding, positiveButton, negativeButton)
        )
    }

    /**
     * Sets the help desk identity first, then opens the screen whose id the activity intent
     * carries (main knowledge base if absent); an id that findById does not resolve opens nothing.
     */
    private fun submitEmail(email: String) {
        val activity = activity!!
        HelpDeskManager.setUserIdentity(activity, email)

        HelpDeskManager.HelpDeskScreen.findById(
            activity.intent.getIntExtra(
                EXTRA_HELP_DESK_TARGET,
                HelpDeskManager.HelpDeskScreen.MAIN_KNOWLEDGE_BASE.id
            )
        )?.let { HelpDeskManager.showHelpDesk(activity, it) }
    }

    companion object {
        val TAG: String = HelpdeskEmailDialogFragment::class.java.canonicalName!!
        private const val EXTRA_HELP_DESK_TARGET = "EXTRA_HELP_DESK_TARGET"
        /**
         * Taken once from BaseAsyncLoader so this loader's id does not clash with other loaders.
         */
        private val LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId()
    }

    private class EmailLoader(context: Context) : BaseAsyncLoader<String>(context) {

        @WorkerThread
        override fun loadInBackground(): String? {
            val email = EmailManager.getUserEmail(context)
            // An empty stored address is turned into null, so onLoadFinished handles "none" in one
            // case.
            return if (email.isNullOrEmpty()) null else email
        }
    }

    private class EmailLoaderCallbacks(
        private val fragment: HelpdeskEmailDialogFragment,
        private val validator: EmailValidator,
        private val dialogInterface: DialogInterface,
        private val binding: DialogHelpdeskEmailRegistrationBinding,
        private val positiveButton: Button,
        private val negativeButton: Button
    ) : LoaderCallbacks<String>() {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<String> = EmailLoader(fragment.activity!!)

        override fun onLoadFinished(genericLoader: Loader<String>, data: String?) {
            // No stored address, or one the validator rejects, reveals the form and buttons and
            // brings up the keyboard for manual entry.
            if (data.isNullOrEmpty() || !validator.isValid(data)) {
                binding.viewSwitcher.displayChildView(binding.contentLayout)

                positiveButton.visibility = View.VISIBLE
                negativeButton.visibility = View.VISIBLE

                KeyboardUtils.showKeyboard(binding.dialogHelpdeskEmailRegistraionEmailEditText)
                return
            }

            // A valid stored address skips user input; the dismissal then finishes the host
            // activity through the dialog listener.
            fragment.submitEmail(data)
            dialogInterface.dismiss()
        }
    }

    private class EmailTextWatcher(private val button: Button,
                                   private val validator: EmailValidator
    ) : SimpleTextWatcher() {
        override fun afterTextChanged(text: Editable) {
            super.afterTextChanged(text)
            val email = text.toString()
            // Re-checked on every edit, so OK stays disabled for empty or invalid text.
            button.isEnabled = email.isNotEmpty() && validator.isValid(email)
        }
    }
}
