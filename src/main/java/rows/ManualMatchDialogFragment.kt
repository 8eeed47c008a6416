/*
 * Backs one phone number field. createView builds the EditText and keeps a reference to it.
 * setEditMode and setVisible store their state, so a view created later starts with the same
 * settings. labeledValue reads the typed text once the view exists, and otherwise falls back to
 * the initial value.
 */
package rows

import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import model.LabeledValue

/**
 * One phone number row of the MeCard screen. [labeledValue] gives the typed number with the
 * original label and primary flag, or null when the field is blank.
 */
class ManualMatchDialogFragment(private val context: Context, private val initialValue: LabeledValue<String>?) {

    private var editText: EditText? = null
    private var editMode = false
    private var visible = true

    val labeledValue: LabeledValue<String>?
        get() {
            // Once the view exists its text wins even when cleared, so an emptied field gives null
            // rather than the old value.
            val number = editText?.text?.toString()?.trim() ?: initialValue?.value
            if (number.isNullOrEmpty()) return null
            // A number typed without an initial value counts as primary and not super primary, and
            // has no label.
            return LabeledValue(number, initialValue?.isPrimary ?: true, initialValue?.label, initialValue?.isSuperPrimary ?: false)
        }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        editText?.isEnabled = editMode
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        // INVISIBLE hides the field but keeps its space in the layout.
        editText?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun createView(parent: ViewGroup?): View {
        val view = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_PHONE
            setText(initialValue?.value)
            isEnabled = editMode
            visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
        editText = view
        return view
    }
}
