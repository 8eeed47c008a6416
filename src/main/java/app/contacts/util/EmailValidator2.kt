/*
 * Checks a string against Android's built-in email address pattern, treating null or empty as
 * invalid.
 */
package app.contacts.util

import android.util.Patterns

object EmailValidator2 {

    private val allowedSpecialChars = hashSetOf('.', '_', '-')

    fun isValidEmail(email: String?) : Boolean {
        return !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
