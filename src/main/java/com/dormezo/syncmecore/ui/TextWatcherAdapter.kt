package com.dormezo.syncmecore.ui

import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable

/** Formats a phone number while it is typed and reports the whole text after each change. */
abstract class TextWatcherAdapter : PhoneNumberFormattingTextWatcher() {

    abstract fun onTextChanged(text: String)

    @Synchronized
    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)
        onTextChanged(s.toString())
    }
}
