/*
 * Asks the user for a name for a phone number, either to suggest a name for an existing contact or
 * to add one to the address book. newInstance packs the mode, the current name and the number into
 * the arguments, and onCreateDialog reads them back into the three lateinit fields before building
 * the views. OK and the keyboard submit both call submitName. That method trims and checks the
 * text, notifies the parent fragment or the activity through OnContactNameListener, then saves
 * through saveContact.
 */
package app.dialogs

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import app.util.KeyboardUtils
import app.util.getOrCreateArguments
import app.util.setOnSubmitListener

import com.dormezo.syncmeapp.R
import com.dormezo.ui.utils.DormeZoCheckableImageView

class SuggestNameDialog : DialogFragment() {

    companion object {
        /**
         * The phone number is required, while the name may be null and is read back as an empty
         * string.
         */
        fun newInstance(
            suggestNameMode: SuggestNameMode,
            contactName: String?,
            contactPhoneNumber: String
        ) = SuggestNameDialog().apply {
            getOrCreateArguments().apply {
                putString(EXTRA_CONTACT_NAME, contactName)
                putString(EXTRA_CONTACT_PHONE_NUMBER, contactPhoneNumber)
                putSerializable(EXTRA_SUGGESTED_NAME_MODE, suggestNameMode)
            }
        }

        private const val EXTRA_CONTACT_NAME: String = "EXTRA_CONTACT_NAME"
        private const val EXTRA_CONTACT_PHONE_NUMBER: String = "EXTRA_CONTACT_PHONE_NUMBER"
        private const val EXTRA_SUGGESTED_NAME_MODE: String = "EXTRA_SUGGESTED_NAME_MODE"
    }

    interface OnContactNameListener {
        fun onContactNameUpdate(
            newSuggestedName: String,
            suggestNameMode: SuggestNameMode
        )
    }

    enum class SuggestNameMode {
        SUGGEST_NAME, ADD_TO_AB
    }

    private lateinit var contactName: String
    private lateinit var contactPhoneNumber: String
    private lateinit var suggestNameMode: SuggestNameMode

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The typed getSerializable overload is used only on versions above TIRAMISU, and the cast
        // is used otherwise; either way a missing mode throws on the !!.
        suggestNameMode = (if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
            getOrCreateArguments().getSerializable(EXTRA_SUGGESTED_NAME_MODE, SuggestNameMode::class.java)
        else
            getOrCreateArguments().getSerializable(EXTRA_SUGGESTED_NAME_MODE) as? SuggestNameMode)!!
        contactName = getOrCreateArguments().getString(EXTRA_CONTACT_NAME) ?: ""
        contactPhoneNumber = getOrCreateArguments().getString(EXTRA_CONTACT_PHONE_NUMBER)!!
        val activity = activity!!
        val mDialogBuilder = AlertDialog.Builder(activity)
        val convertView = View.inflate(activity, R.layout.dialog_tell_us_who_this, null)
        val suggestedNameEd = convertView.findViewById<View>(R.id.txt_name) as EditText
        val titleTv =
            convertView.findViewById<View>(R.id.fragment_dialog_scrape_friends__titleTextView) as TextView
        // In SUGGEST_NAME mode an empty name gets a separate title and an empty field. Otherwise,
        // and always in ADD_TO_AB mode, the current name is prefilled with the cursor placed at
        // its end.
        when (suggestNameMode) {
            SuggestNameMode.SUGGEST_NAME -> {
                if (contactName.isEmpty()) {
                    titleTv.setText(R.string.com_dormezo_after_call_activity_tell_who_this_is_dialog_title__no_name)

                } else {
                    titleTv.setText(R.string.com_dormezo_after_call_activity_tell_who_this_is_dialog_title__already_has_name)

                    suggestedNameEd.setText(contactName)
                    suggestedNameEd.setSelection(suggestedNameEd.text.length)
                }
            }
            SuggestNameMode.ADD_TO_AB -> {
                suggestedNameEd.setText(contactName)
                titleTv.setText(R.string.com_dormezo_after_call_activity_tell_who_this_is_dialog_empty_name)
                suggestedNameEd.setSelection(suggestedNameEd.text.length)
            }
        }

        //person/company check
        val personImageView = convertView.findViewById<View>(R.id.img_person) as DormeZoCheckableImageView
        val companyImageView =
            convertView.findViewById<View>(R.id.img_company) as DormeZoCheckableImageView
        // Clicking an already checked icon does nothing, so the person and company icons act as a
        // pair where at least the clicked one stays checked. The hint follows whichever one was
        // chosen.
        personImageView.setOnClickListener { view: View ->
            if (personImageView.isChecked) return@setOnClickListener
            personImageView.toggle()
            companyImageView.isChecked = false
            suggestedNameEd.setHint(R.string.com_dormezo_after_call_activity_tell_who_this_is_dialog_person_name_hint)
        }
        companyImageView.setOnClickListener { view: View ->
            if (companyImageView.isChecked) return@setOnClickListener
            companyImageView.toggle()
            personImageView.isChecked = false
            suggestedNameEd.setHint(R.string.com_dormezo_after_call_activity_tell_who_this_is_dialog_company_name_hint)
        }
        mDialogBuilder.setView(convertView)
        mDialogBuilder.setPositiveButton(
            R.string.com_dormezo_dialog_option_ok
        ) { _, _ ->
            submitName(suggestedNameEd.text, personImageView.isChecked)
        }
        mDialogBuilder.setNegativeButton(R.string.com_dormezo_dialog_option_cancel, null)
        // Submitting from the keyboard takes the same path as OK, including the person/company
        // flag.
        suggestedNameEd.setOnSubmitListener({
            submitName(suggestedNameEd.text, personImageView.isChecked)
        })
        val dialog = mDialogBuilder.create()
        // The keyboard is requested only once the dialog is showing, so the field can take focus.
        dialog.setOnShowListener {
            //show keyboard
            KeyboardUtils.showKeyboard(suggestedNameEd)
        }
        return dialog
    }



    private fun submitName(suggestedNameEd: Editable, isPersonChecked: Boolean) {
        val activity = activity!!

        //trim name
        val suggestedName = suggestedNameEd.toString().trim { it <= ' ' }

        //validate not empty
        if (suggestedName.isEmpty()) {
            Toast.makeText(
                activity.applicationContext,
                R.string.com_dormezo_after_call_activity_tell_who_this_is_dialog_empty_name,
                Toast.LENGTH_SHORT
            )
                .show()
            return
        }

        //validate name is different before updating
        if (contactName == suggestedName && suggestNameMode != SuggestNameMode.ADD_TO_AB)
            return

        //send new name
        val onContactNameListener =
            (if (parentFragment != null) parentFragment!! else activity) as OnContactNameListener?
        onContactNameListener?.onContactNameUpdate(suggestedName, suggestNameMode)

        // The dialog is dismissed only when saveContact reports true.
        if (saveContact(suggestedName, isPersonChecked))
            dismissAllowingStateLoss()
    }

    /**
     * This returns false, and shows the same empty-name toast, when the text is empty. Otherwise
     * it hands the old name, the new text and the number to ContactNameSaver and returns true.
     */
    private fun saveContact(insertedText: String, isPerson: Boolean): Boolean {
        val activity = activity!!
        if (insertedText.isEmpty()) {
            Toast.makeText(
                activity.applicationContext,
                R.string.com_dormezo_after_call_activity_tell_who_this_is_dialog_empty_name,
                Toast.LENGTH_SHORT
            )
                .show()
            return false
        }

        ContactNameSaver.trySaveSuggestedName(contactName, insertedText, contactPhoneNumber)
        return true

    }
}
