/*
 * Rebuilds a format string one specifier at a time in a SpannableStringBuilder, so Spanned
 * arguments for %s keep their spans while every other specifier goes through String.format.
 * Scanning resumes after each inserted text, and the finished builder is returned as an immutable
 * SpannedString.
 */
package app.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/** Formats like [String.format], but inserts [Spanned] arguments of `%s` with their spans kept. */
object SpannedFormatter {

    private val FORMAT_PATTERN = Pattern.compile("%([0-9]+\\$|<?)([^a-zA-z%]*)([[a-zA-Z%]&&[^tT]]|[tT][a-zA-Z])")

    fun format(format: CharSequence?, vararg args: Any): SpannedString {
        return formatWithLocale(Locale.getDefault(), format, *args)
    }

    fun formatWithLocale(locale: Locale, format: CharSequence?, vararg args: Any): SpannedString {
        val result = SpannableStringBuilder(format)
        var match: Matcher? = null
        var offset = 0
        var i = -1
        // The matcher is recreated on every pass because replace changes the text; resuming at
        // offset skips inserted text, so a '%' inside an argument is never read as a specifier.
        while (offset < result.length && run { match = FORMAT_PATTERN.matcher(result); match!!.find(offset) } != false) {
            val matchStart = match!!.start()
            val matchEnd = match!!.end()
            val argSwitchSuffix = match!!.group(1)
            val argSubFormat = match!!.group(2)
            val conversion = match!!.group(3)
            var dataToInsert: CharSequence
            when {
                conversion == "%" -> {
                    dataToInsert = "%"
                }
                conversion == "n" -> {
                    dataToInsert = "\n"
                }
                else -> {
                    // An explicit index selects one argument without moving the running index.
                    var argIndex = i
                    // Plain specifiers consume arguments in order, '<' reuses the index last
                    // reached that way, and 'n$' is one-based, so %2$s reads args[1].
                    if (argSwitchSuffix == "") {
                        i++
                        argIndex = i
                    } else if (argSwitchSuffix != "<") {
                        argIndex = Integer.parseInt(argSwitchSuffix.substring(0, argSwitchSuffix.length - 1)) - 1
                    }
                    val data: Any = args[argIndex]
                    if (conversion == "s" && data is Spanned) {
                        dataToInsert = data
                    } else {
                        // Flags and width from group 2 pass through, so %05d with 42 gives 00042;
                        // this path yields plain text, so spans on such arguments are dropped.
                        dataToInsert = String.format(locale, "%$argSubFormat$conversion", data)
                    }
                }
            }
            result.replace(matchStart, matchEnd, dataToInsert)
            offset = matchStart + dataToInsert.length
        }
        return SpannedString(result)
    }
}
