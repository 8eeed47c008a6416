package phones

import app.contacts.util.PhoneNumbers

/**
 * The number in the app's normalized form, or null when it is empty or does not look like a
 * phone number.
 */
fun String?.phoneNumbers(): String? = PhoneNumbers.normalize(this, true)?.takeIf { it.isNotEmpty() }
