package app.util

import android.content.res.Resources
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringWriter
import java.nio.charset.Charset
import java.text.Collator
import java.util.Locale
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

object StringUtils2
{
    // Holds one collator together with the locale it was built for; a change of default locale
    // replaces it on the next compare.
    private var collatorCache: Pair<Locale, Collator>? = null

    /**
     * Set of characters that are valid in a Phone Number
     */
    @JvmField
    val phoneChars = HashSet<Char>(14).apply {
        "01234567890+*#".forEach { add(it) }
    }

    @JvmStatic
    fun trimStart(string: String):String {
        // \s here matches only ASCII whitespace, so other Unicode spaces at the start remain.
        val leadingWhitespace = "^\\s+"
        return string.replace(Regex(leadingWhitespace), "")
    }

    /**
     * Null-safe string compare, wrapper for 'compare' function
     * @param str1 String to be compared (left-to-right)
     * @param str2 String to be compared
     * @return 0 if the strings are equal in their orders
     * @see compare
     */
    @JvmStatic
    fun compareNullSafe(
        str1: String?,
        str2: String?,
        ignoreUpperCase: Boolean = false
    ) = compare(str1 ?: "", str2 ?: "", ignoreUpperCase)

    /**
     * Check equality of text for two objects (converted to text using 'objectToString') values.
     * @see objectToString
     */
    @JvmStatic
    fun areTextEqual(a:Any?, b:Any?) = objectToString(a) == objectToString(b)

    /**
     * Return prettified country name, or the input country code if name is not found.
     */
    @JvmStatic
    fun getCountryName(countryCode:String?):String? = if (countryCode.isNullOrEmpty()) null else Locale("", countryCode.uppercase(Locale.getDefault())).displayCountry.let{
        // Falls back to the code itself when no display name is produced.
        return if (it.isNullOrEmpty())
            countryCode
        else
            it
    }

    /**
     * Null-safe String factotry from any CharSequence
     * @param input CharSequence to convert to String
     * @return toString(), "" if null
     */
    @JvmStatic
    fun toStringSafe(input: CharSequence?): String {
        return input?.toString() ?: ""
    }

    /**
     * Get delimiter separated part.
     * E.g. getDelimitedPart("first;second;third",";",0) returns 'first'
     * @param input String delimited by 'delimiter'
     * @param delimiter string delimiter
     * @param partIndex zero-based index of 'input' part
     * @return part value, null if 'partIndex' non-zero for 'input' without delimiters
     */
    @JvmStatic
    fun getDelimitedPart(input:String, delimiter:String, partIndex:Int):String? {
        // Consecutive delimiters yield empty parts. For "a;b;c" and index 2 the loop skips two
        // delimiters and returns "c"; an index past the last part returns null.
        var partCount = 0
        var partStart = 0

        while (true) {
            val next = input.indexOf(delimiter, partStart)
            if (next == -1) {
                if (partIndex == partCount) {
                    // With no delimiter seen, the whole input is returned without a copy.
                    return if (partStart != 0) input.substring(partStart) else input
                }

                return null
            }

            if (partIndex == partCount) {
                return input.substring(partStart, next)
            }

            partStart = next + delimiter.length
            partCount++
        }
    }

    @JvmStatic
    fun combinedHash(vararg objects: Any): Int {
        // Addition makes the hash order-independent, so (a, b) and (b, a) hash the same; overflow
        // wraps.
        return objects.fold(0) {x,y -> x + y.hashCode()}
    }

    @JvmStatic
    @ExperimentalContracts
    @Deprecated(message = "use the kotlin one instead", replaceWith = ReplaceWith("string.isNullOrEmpty()", imports = arrayOf()))
    fun isEmpty(string: CharSequence?): Boolean {
        contract {
            returns(false) implies (string != null)
        }
        
        // A null sequence counts as empty.
        return string?.isEmpty() ?: true
    }

    /**
     * Join with char delimiter. Optimized faster version of 'join'.
     * @see join
     */
    @JvmStatic
    fun <T> joinWithChar(delimiter: Char, vararg objects: T?): String {
        val elems = ArrayList<String>(objects.size)
        // Nulls and empty strings are dropped first, so joinWithChar(',', "a", null, "", 3) gives
        // "a,3" with no doubled delimiters.
        for (obj in objects) {
            if (obj != null) {
                val strVal = obj.toString()
                if (strVal.isNotEmpty()) {
                    elems.add(strVal)
                }
            }
        }

        // Return empty string for empty input
        if (elems.isEmpty()) {
            return ""
        }

        val iterator = elems.iterator()
        val builder = StringBuilder(iterator.next())
        while (iterator.hasNext()) {
            val str = iterator.next()

            if (str.isNotEmpty()) {
                builder.append(delimiter)
                builder.append(objectToString(str))
            }
        }
        return builder.toString()
    }

    /**
     * Join any objects into single string, skipping null inputs
     * @param delimiter delimiter between each input (non-skipped) objects, null则是直接拼接
     * @param objects objects to be joined
     * @return String value of all objects values (converted to string using 'objectToString' function)
     */
    @JvmStatic
    fun join(delimiter: String?, vararg objects: Any?) : String {
        // Optimized case for single char
        if(!delimiter.isNullOrEmpty() && delimiter.length == 1) {
            // A one-char delimiter takes the char-based path; the result is the same.
            return joinWithChar(delimiter[0], *objects)
        }

        // User non-optimized version
        if(!delimiter.isNullOrEmpty()) {
            // Elements here are converted with toString, not objectToString, unlike the
            // no-delimiter path below.
            val elems = ArrayList<String>(objects.size)
            for (obj in objects) {
                if (obj != null) {
                    val strVal = obj.toString()
                    if (strVal.isNotEmpty()) {
                        elems.add(strVal)
                    }
                }
            }
            return joinCollection(delimiter, elems)
        }

        // None-delimited join
        val builder = StringBuilder()
        for (obj in objects) {
            val str = obj?.toString()
            if (!str.isNullOrEmpty()) {
                // Emptiness is tested on toString, but the appended text comes from
                // objectToString, so streams are read to the end.
                builder.append(objectToString(obj))
            }
        }
        return builder.toString()
    }

    /**
     * Extension fun for [String], [CharSequence] and nullable types :
     * Obtains the length of this char sequence or zero if it is null
     */
    @JvmStatic
    fun CharSequence?.lengthOrZero() : Int = this?.length ?: 0

    /**
     * Replaces any non-character value with a given replacement string
     * @param inputString Input string
     * @param replaceWith Replacement string
     * @param ignoreSpace Do not replace spaces
     * @return String with replaced values
     */
    @JvmStatic
    fun replaceNonLetters(inputString:String, replaceWith:String, ignoreSpace:Boolean) : String {
        if(inputString.isEmpty()) return inputString

        // Each non-letter is replaced on its own and runs are not collapsed. isSpace covers only
        // Unicode space separators, so tabs and newlines are replaced even with ignoreSpace. ("a1
        // b", "_", true) gives "a_ b".
        val predicate: (Char) -> Boolean = label@{ char -> !char.isLetter() && !(char.isSpace() && ignoreSpace) }
        val first = inputString.indexOfFirst(predicate)
        // The input itself is returned when nothing matches, so no copy is made.
        if(first < 0) return inputString

        // The prefix before the first match is copied once; the loop then resumes just after it.
        val replaced = StringBuilder(inputString.substring(0, first))
        replaced.append(replaceWith)
        for(x in first+1..inputString.lastIndex) {
            val char = inputString[x]
            if(predicate(char)) {
                replaced.append(replaceWith)
                continue
            }
            replaced.append(char)
        }

        return replaced.toString()
    }

    /**
     * Convert any non-null input to it's String value
     * @param obj Input object to be converted
     * @return String value of the object, input streams are fully read
     */
    @JvmStatic
    @JvmOverloads
    fun objectToString(obj: Any?, default: String = ""): String {
        if (obj == null) {
            return default
        }

        // Streams and readers are read to the end and left open; closing them stays with the
        // caller.
        return when (obj) {
            is InputStream -> readStream(obj)
            is Reader -> readReader(obj)
            is Array<*> -> join(", ", *obj)
            is Collection<*> -> obj.joinToString(", ")
            else -> obj.toString()
        }
    }

    /**
     * Clear text from white-spaces and control characters, define by 'Character.isIdentifierIgnorable'
     * @param str String string to be prepared
     * @return Prepared string
     */
    fun cleanText(inputString: String?): String? {
        if (inputString.isNullOrEmpty()) {
            return inputString
        }

        val replaceChars =  StringBuilder(inputString.length).run {
            inputString.forEach {
                if (!Character.isIdentifierIgnorable(it)) {
                    append(it)
                }
            }
            toString()
        }

        // Get rid of leading and trailing white-spaces and control characters
        return replaceChars.trim { it <= ' ' }
    }

    /**
     * Return first non-null, non-empty value, or empty string if all null
     * @param strings String values to be traversed
     * @return First non-empty value
     */
    fun firstNonEmpty(vararg strings: String?): String {
        // Whitespace-only strings count as non-empty and are returned.
        return strings.firstOrNull { !it.isNullOrEmpty() } ?: ""

    }

    /**
     * Compare strings using the Collator, cached for the current locale
     * @param str1 String to be compared (left-to-right)
     * @param str2 String to be compared
     * @return 0 if the strings are equal in their orders
     */
    fun compare(
        str1: String,
        str2: String,
        ignoreUpperCase: Boolean = false
    ): Int {
        val curLocale = Locale.getDefault()

        // Check if previous collator
        val myCollator: Collator
        if (collatorCache != null && collatorCache!!.first == curLocale) {
            myCollator = collatorCache!!.second
        } else {
            // Switch collator
            myCollator = Collator.getInstance(curLocale)
            collatorCache = Pair(curLocale, myCollator)
        }

        return if (ignoreUpperCase) {
            // Lowercasing both sides with the same locale is what makes the comparison ignore
            // case.
            myCollator.compare(str1.lowercase(curLocale), str2.lowercase(curLocale))
        } else {
            myCollator.compare(str1, str2)
        }
    }

    /**
     * Checks if [str1] contains the given [str2] with case ignored
     */
    fun containsIgnoreCase(
        str1: String?,
        str2: String?
    ) : Boolean {
        // An empty or null query matches anything; this is checked first, so a null str1 still
        // gives true.
        if(str2.isNullOrEmpty()) return true

        if (str1.isNullOrEmpty()) return false

        val curLocale = Locale.getDefault()
        return str1.lowercase(curLocale).contains(str2.lowercase(curLocale))
    }
    /**
     * Fuzzy pattern matching, filter input items and get their match indexes
     * @param query Pattern to match
     * @param allowedCharactersSet Filter allowed characters
     */
    fun fuzzyMatch(
        text:String,
        query:String,
        allowedCharactersSet:HashSet<Char>
    ) : Pair<Int, Int>? {
        val queryStart = query.indexOfFirst { allowedCharactersSet.contains(it) }
        // A query with no allowed characters matches an empty span at the start.
        if(queryStart == -1) return Pair(0, 0)

        if(text.isEmpty()) return null
        // Try every start position in the text
        for(x in 0 until text.length) {

            // Match every character
            var queryChar = query[queryStart]
            var queryIndex = queryStart
            var i = x
            var first = true
            // Returns start (inclusive) and end (exclusive) in text where the query's allowed
            // characters occur in order, skipping characters outside the set in both strings. With
            // the phone chars, text "555-12 34" and query "1234" give (4, 9).
            scan@ while(i < text.length)
            {
                if(!first) {
                    // Skip pattern characters that are not in the char set
                    while(!allowedCharactersSet.contains(queryChar)) {
                        queryIndex++
                        if(queryIndex >= query.length) return Pair(x, i)
                        queryChar = query[queryIndex]
                    }
                }

                var char: Char? = null
                while(true) {
                    if(i < text.length) {
                        char = text[i]
                        // Skip any characters that are not in the char set
                        if(!allowedCharactersSet.contains(char)) {
                            // A match must begin on an allowed character, so this start position
                            // is abandoned.
                            if(first) break
                            i++
                            continue
                        }
                    }

                    // Did we reach the end of the string?
                    if(i == text.length) {
                        if(first) return null
                        break
                    }

                    // Did we malform the sequence of characters?
                    if(char == null || char != queryChar) break

                    queryIndex++
                    // Have we reached the pattern we were looking for?
                    if(queryIndex >= query.length) return Pair(x, i + 1)

                    queryChar = query[queryIndex]
                    i++
                    first = false
                    continue@scan
                }
                break
            }
        }

        // Nothing matched
        return null
    }

    fun getPhoneChars(): HashSet<Char> {
        // Returns the shared set, not a copy, so changes made through it affect every caller.
        return phoneChars
    }

    fun getPluralOrZeroString(res: Resources, @PluralsRes pluralResId:Int, @StringRes zeroStringResId: Int, quantity:Int, vararg params: Any?): String {
        // Zero is not a valid resource id, so passing it as zeroStringResId makes quantity 0 use
        // the plural resource as well.
        return if(quantity != 0 || zeroStringResId == 0) res.getQuantityString(pluralResId, quantity, *params)
        else res.getString(zeroStringResId, *params)
    }

    /**
     * Join values of the collection, using each value's 'toString'
     * @param delimiter delimiter
     * @param collection input collection
     * @return String value
     */
    fun <T> joinCollection(delimiter: String?, collection: Collection<T>?): String {
        if(collection.isNullOrEmpty()) {
            return ""
        }

        val iterator = collection.iterator()
        // Elements after the first are dropped when null or empty; a null delimiter concatenates
        // them directly.
        val builder = StringBuilder(objectToString(iterator.next()))
        while (iterator.hasNext()) {
            val element = iterator.next()
            val elementString = element?.toString()
            if (!elementString.isNullOrEmpty()) {
                if(delimiter != null) {
                    builder.append(delimiter)
                }
                builder.append(objectToString(element))
            }
        }
        return builder.toString()
    }

    /**
     * Replaces any input matching the given character list with a given replacement string
     * @param inputString Input string
     * @param charsToReplace Set of chars to replace
     * @param replaceWith Replacement string
     * @param ignoreSpace Do not replace spaces
     * @return String with replaced values
     */
    fun replaceChars(
        inputString:String,
        charsToReplace:Set<Char>,
        replaceWith:String,
        ignoreSpace:Boolean
    ) : String {
        if(inputString.isEmpty()) return inputString

        // Letters are never replaced, even if listed in charsToReplace. ("a-b.c", {'-', '.'}, "",
        // false) gives "abc".
        val predicate: (Char) -> Boolean = label@{ char -> !char.isLetter() && !(char.isSpace() && ignoreSpace) && charsToReplace.contains(char) }
        val first = inputString.indexOfFirst(predicate)
        if(first < 0) return inputString

        val replaced = StringBuilder(inputString.substring(0, first))
        replaced.append(replaceWith)
        for(x in first+1..inputString.lastIndex) {
            val char = inputString[x]
            if(!predicate(char)) {
                replaced.append(char)
                continue
            }
            replaced.append(replaceWith)
        }

        return replaced.toString()
    }

    ///Convenience method to determine the index of the beginning of the first word that matches 'query'
    fun indexOfWordStart(name: String, query: String): Int
    {
        // A match at index 0 needs no preceding whitespace and is returned at once; -1 means no
        // word start matches.
        var pos = name.indexOf(query, ignoreCase = true)
        //Did we find 'query' ?
        while(pos > 0)
        {
            //Was the preceding char a whitespace
            val prechar = name[pos - 1]
            if (prechar.isWhitespace()) {
                break // Search is OK
            }
            // Advancing by one char keeps overlapping matches. "Osmond Smith" with "sm" skips
            // index 1, preceded by 'O', and returns 7.
            pos = name.indexOf(query, startIndex = pos + 1, ignoreCase = true)   //Advance by 1 char and search again
        }

        return pos
    }

    /**
     * String factory for InputStream, reads stream and returns String value
     * @param input Input stream to generate String from
     * @return Generated String
     */
    fun readStream(input: InputStream) = StringWriter().also {
        // Always decodes as UTF-8, whatever the platform default charset.
        InputStreamReader(input, Charset.forName("utf-8")).copyTo(it)
    }.toString()

    /**
     * String factory for Reader, reads stream and returns String value
     * @param input Input stream to generate String from
     * @return Generated String
     */
    fun readReader(input: Reader) = StringWriter().also {
        input.copyTo(it)
    }.toString()
}
