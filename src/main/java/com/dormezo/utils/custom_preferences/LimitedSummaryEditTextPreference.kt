/*
 * Edit-text preference that can cap how many lines its summary shows, ending longer text with an
 * ellipsis.
 */
package com.dormezo.utils.custom_preferences

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceViewHolder

open class LimitedSummaryEditTextPreference : EditTextPreference {
    /**
     * Zero or any negative value leaves the summary as the superclass bound it, while 2 caps it at
     * two lines.
     */
    var maxLines: Int = 0

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The as? cast gives null when the layout has no summary view or it is not a TextView, and
        // then nothing is changed.
        val summary = holder.findViewById(android.R.id.summary) as? TextView
        if (summary != null) {
            // maxLines is read at bind time, so a change shows on the next bind.
            val maxLines = this.maxLines
            if (maxLines > 0) {
                summary.maxLines = maxLines
                summary.ellipsize = TextUtils.TruncateAt.END
            }
        }
    }
}
