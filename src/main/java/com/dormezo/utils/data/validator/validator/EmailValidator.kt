package com.dormezo.utils.data.validator.validator

import android.content.Context
import android.util.Patterns

/**
 * Checks text against the platform's e-mail address pattern.
 */
class EmailValidator(@Suppress("unused") private val context: Context) {

    fun isValid(text: CharSequence?): Boolean =
        !text.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()
}
