/*
 * Provides a text preference for the missed-call assistant message whose every constructor loads
 * the current message from AppSettings after super returns, so the initial text comes from
 * AppSettings.
 */
package com.dormezo.activities.settings.fragment_messages_settings

import android.content.Context
import android.util.AttributeSet
import app.prefs.AppSettings
import com.dormezo.utils.custom_preferences.LimitedSummaryEditTextPreference

class MissedCallAssistantCustomMessagePreference : LimitedSummaryEditTextPreference {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        // Uses this.context, which the preference gets from super, to read the stored message.
        this.setText(AppSettings.getMissedCallAssistantMessage(this.context))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.setText(AppSettings.getMissedCallAssistantMessage(this.context))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.setText(AppSettings.getMissedCallAssistantMessage(this.context))
    }

    constructor(context: Context) : super(context) {
        this.setText(AppSettings.getMissedCallAssistantMessage(this.context))
    }
}
