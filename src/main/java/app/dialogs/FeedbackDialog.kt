/*
 * Asks the user why they are leaving. The dialog offers a list of radio options plus an "other"
 * option with free text, logs and tracks the chosen answer, and tells an optional ResultCallback
 * how the dialog ended. The callback gets true when OK is pressed and false on any other
 * dismissal. OK clears the field before reporting, so only one result is ever sent. The callback
 * lives in a plain field and is not kept across recreation, so attachViralActionListener lets a
 * new activity hand its callback to an existing dialog found by TAG.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.monitor.ResultCallback
import app.util.StatusBarUtils
import app.util.StringUtils2
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import logging.Logger

class FeedbackDialog : BaseDialogFragment() {

    companion object {
        val TAG: String = FeedbackDialog::class.java.canonicalName!!

        @JvmStatic
        fun show(activity: AppCompatActivity, viralActionListener: ResultCallback?) {
            val feedbackDialog = FeedbackDialog()
            feedbackDialog.setViralActionListener(viralActionListener)
            feedbackDialog.show(activity, TAG)
        }

        @JvmStatic
        fun attachViralActionListener(activity: AppCompatActivity, viralActionListener: ResultCallback?) {
            val feedbackDialog = activity.supportFragmentManager.findFragmentByTag(TAG)
            if (feedbackDialog is FeedbackDialog && !feedbackDialog.isDismissed) {
                feedbackDialog.setViralActionListener(viralActionListener)
            }
        }

    }

    private var viralActionListener: ResultCallback? = null

    fun setViralActionListener(viralActionListener: ResultCallback?) {
        this.viralActionListener = viralActionListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity!!

        return AlertDialog.Builder(context).apply {
            setTitle(R.string.dialog_exit_feedback_title)

            val rootLayout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
            }

            val radioGroup = RadioGroup(context)
            rootLayout.addView(radioGroup)

            // Each string in the array becomes a radio button, in order. So a button's child index
            // in the group equals its index in options. The "other" button is added after them and
            // so has index options.size.
            val options = context.getResources().getStringArray(R.array.dialog_exit_feedback_options)

            for (option in options) {
                val radioButton = RadioButton(context)
                radioButton.setText(option)
                radioGroup.addView(radioButton)
            }

            val otherRadioButton = RadioButton(context).apply {
                setText(R.string.dialog_exit_feedback_option_other)
            }

            val editText = EditText(context).apply {
                hint = context.getString(R.string.dialog_exit_feedback_reason_hint)
                setSingleLine()
                imeOptions = EditorInfo.IME_ACTION_DONE
                // The text field stays disabled until "other" is checked, so free text can only be
                // entered for that option.
                isEnabled = false
            }

            // Checking "other" enables the field and asks for the soft keyboard. Picking another
            // option disables the field and hides the keyboard.
            otherRadioButton.setOnCheckedChangeListener { _, isChecked ->
                val inputMethodManager = StatusBarUtils.getSystemService(context, InputMethodManager::class.java)
                editText.isEnabled = isChecked
                if (isChecked) {
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                } else {
                    inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
                }
            }

            radioGroup.addView(otherRadioButton)
            rootLayout.addView(editText)

            setView(rootLayout)

            setPositiveButton(R.string.dialog_option_ok) { _, _ ->
                // the checked id is a generated view id, so map it to the button's position in the group
                val optionIndex: Int = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()))

                // Example with three options: no selection gives -1 and the fixed text. Index 1
                // sends options[1]. Index 3 is the "other" button, so the typed text is sent.
                val feedbackToSend = when {
                    optionIndex == -1 -> "No feedback chosen"
                    optionIndex < options.size -> options[optionIndex]
                    else -> StringUtils2.toStringSafe(editText.text)
                }

                Logger.log("Send data: $feedbackToSend")
                AnalyticsService.trackExitWithFeedbackEvent(feedbackToSend)

                // OK also dismisses the dialog, so the listener is cleared first and onDismiss reports nothing more.
                val listener = viralActionListener
                viralActionListener = null
                listener?.onResult(true)
            }
        }.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reports false on cancel, back, or an outside touch. After OK the listener is already
        // null, so nothing more is sent.
        viralActionListener?.onResult(false)
    }
}
