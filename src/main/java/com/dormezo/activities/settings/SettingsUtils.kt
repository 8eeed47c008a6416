package com.dormezo.activities.settings

import androidx.preference.EditTextPreference
import androidx.preference.Preference

object SettingsUtils {
    /** Shows the stored text as the summary and edits it on one line. */
    @JvmStatic
    fun setupEditTextPreference(preference: EditTextPreference) {
        preference.summaryProvider = Preference.SummaryProvider<EditTextPreference> { it.text }
        preference.setOnBindEditTextListener { editText ->
            editText.setSingleLine()
            editText.setSelection(editText.text.length)
        }
    }
}
