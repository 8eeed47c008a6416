/*
 * When the "ask to mark as spam" argument is true, this dialog runs as a two-step MultiStepDialog:
 * first a text confirmation, then a name field before blocking. Otherwise it is a plain dialog
 * from DialogFactory2 whose buttons forward to this fragment's onPositivePressed and
 * onNegativePressed. configure writes both settings into the fragment arguments, and
 * onCreateDialog reads them back, so configure has to run before the dialog is created. Both block
 * buttons share one action that hides the keyboard, logs an analytics event, shows a toast and
 * calls onPositivePressed; callers read the typed name through enteredName.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.display.ThemedLayoutInflater
import app.util.KeyboardUtils
import app.util.getOrCreateArguments
import app.util.isFragmentGone
import app.util.setOnSubmitListener
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.DialogListener
import com.dormezo.utils.analytics.AnalyticsService

class AfterCallBlockDialog : MultiStepDialog() {

    companion object {
        val TAG = AfterCallBlockDialog::class.java.canonicalName!!
    }

    /**
     * Picks which dialog onCreateDialog builds; the private setter means only this class updates
     * it from the arguments.
     */
    var askToMarkAsSpam = false
        private set
    /**
     * Text placed in the name field when the second step's view is inflated; null leaves the field
     * empty.
     */
    private var initialName: String? = null

    /**
     * Assigned while buildSteps inflates the second step, which happens before any step button can
     * be pressed, so the first step's OK action can use it.
     */
    private lateinit var nameInput: EditText

    /**
     * Returns null until the field exists, so reading it before buildSteps has run does not throw
     * UninitializedPropertyAccessException.
     */
    val enteredName: String?
        get() = if (::nameInput.isInitialized) {
            nameInput.text?.toString()
        } else null

    /**
     * Reads the settings from the arguments every time, so a recreated fragment rebuilds the same
     * kind of dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        askToMarkAsSpam = getOrCreateArguments().getBoolean("EXTRA__ASK_TO_MARK_AS_SPAM", false)
        initialName = getOrCreateArguments().getString("EXTRA__INITIAL_NAME_TO_PUT")

        // The !! makes a null result from DialogFactory2 throw here rather than later.
        return if (askToMarkAsSpam) super.onCreateDialog(savedInstanceState) else DialogFactory2.createDialog(activity, object: DialogListener() {
            override fun onNegativePressed(dialog: DialogInterface?) {
                this@AfterCallBlockDialog.onNegativePressed(dialog)
            }

            override fun onPositivePressed(dialog: DialogInterface?) {
                this@AfterCallBlockDialog.onPositivePressed(dialog)
            }
        })!!
    }

    /**
     * apply returns this dialog, so the call can be chained before showing it.
     */
    fun configure(block: Boolean, initialNameToPut: String?) = apply {
        val bundle = getOrCreateArguments()
        bundle.putString("EXTRA__INITIAL_NAME_TO_PUT", initialNameToPut)
        bundle.putBoolean("EXTRA__ASK_TO_MARK_AS_SPAM", block)
    }

    override fun buildSteps(steps: ArrayList<Step>) {
        // Shared by both steps' block buttons; it always returns true after reporting the positive
        // press.
        val blockAction = Step.ButtonAction {
            KeyboardUtils.hideKeyboard(activity)

            AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.AFTER_CALL_NOTIFICATION_BLOCK__ACTION_PRESSED)
            Toast.makeText(activity, R.string.com_dormezo_activity_after_call_block, Toast.LENGTH_SHORT).show()
            onPositivePressed(dialog)
            return@ButtonAction true
        }

        // activity!! throws if the fragment is not attached when the steps are built.
        val themedInflater = ThemedLayoutInflater.create(activity!!, R.style.AppTheme_Material)
        // Step 0: confirm blocking the number
        val view1 = themedInflater.inflate(R.layout.animator_dialog_content_text, null).apply {
            (this as TextView).setText(R.string.com_dormezo_after_call_activity_block_number_dialog_body)
        }
        steps.add(Step(
            Step.ButtonConfig(R.string.com_dormezo_dialog_option_ok, Step.ButtonAction {
                // The first step's OK button prepares the name field: focus, keyboard submit,
                // keyboard shown and caret at the end.
                nameInput.requestFocus()
                nameInput.setOnSubmitListener({
                    // The submit callback can fire after the fragment is detached, so it blocks
                    // and dismisses only while the fragment is still present.
                    if (!isFragmentGone()) {
                        blockAction.check()
                        this@AfterCallBlockDialog.dismiss()
                    }
                })
                KeyboardUtils.showKeyboard(nameInput)
                // Puts the caret after any prefilled name, e.g. a prefilled "Ann" gives selection
                // index 3.
                nameInput.setSelection(nameInput.text.length)

                return@ButtonAction true
            }),
            Step.ButtonConfig(R.string.com_dormezo_dialog_option_cancel, Step.ButtonAction {
                this@AfterCallBlockDialog.onNegativePressed(dialog)
                return@ButtonAction true
            }),
            view1, R.string.com_dormezo_after_call_activity_block_number_dialog_title, 0))

        // Step 1: ask for the caller's name before blocking
        val view2 = themedInflater.inflate(R.layout.animator_dialog_content_edit_text, null).apply {
            findViewById<TextView>(R.id.text).setText(R.string.com_dormezo_tell_us_who_this_is)

            nameInput = findViewById<EditText>(R.id.edit_text).apply {
                setText(initialName)
                setHint(R.string.com_dormezo_name)
            }
        }
        steps.add(Step(
            Step.ButtonConfig(R.string.com_dormezo_dialog_option_ok, Step.ButtonAction {
                // Returning false keeps the step open when the fragment is already gone.
                if (isFragmentGone()) return@ButtonAction false
                // An empty name shows a toast and does not block; Skip is the way to block without
                // a name.
                if (nameInput.text.toString().isEmpty()) {
                    Toast.makeText(activity, R.string.com_dormezo_fragment_mark_contact_as_spam, Toast.LENGTH_SHORT).show()
                    return@ButtonAction false
                }
                return@ButtonAction blockAction.check()
            }),
            Step.ButtonConfig(R.string.com_dormezo_skip, Step.ButtonAction {
                // Clearing the field makes enteredName return an empty string afterwards, so a
                // skipped name is not passed on as the prefilled one.
                nameInput.setText(null)

                return@ButtonAction blockAction.check()
            }),
            view2, R.string.com_dormezo_after_call_activity_block_number_dialog_title, 1))
    }
}
