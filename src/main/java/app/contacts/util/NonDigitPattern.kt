/*
 * Holds one shared regex that matches any character except ASCII digits, built lazily on first
 * use.
 */
package app.contacts.util

object NonDigitPattern {

    val nonDigitRegex by lazy(LazyThreadSafetyMode.PUBLICATION) {
        "[^0-9]".toRegex()
    }
}
