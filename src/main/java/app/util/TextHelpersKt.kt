package app.util

// Returns true if the string starts with an rtl character
fun String.startsWithRtl(): Boolean
{
    if(isEmpty()) return false
    val char: Char = this[0]
    // Covers the Hebrew and Arabic blocks, checking only the first character.
    return char in '\u0590'..'\u06FF'
}

/**
 * Extension fun for [Char] - checks if this char [isSpace]
 * @return [Boolean]
 */
fun Char.isSpace(): Boolean {
    return Character.isSpaceChar(this)
}

fun String?.normalizeHandle(fallback: String): String {
    return if (this != null) this.replaceAfter("@", "").replace("@", "").replace(".", " ") else fallback
}
