/*
 * Parses, validates, formats, compares and normalizes phone numbers with libphonenumber, using the
 * app's country name from AppPreferences as the default region. parseNumber is the shared parser
 * behind formatNumber, normalize and parseNormalized, and numbers starting with "*" are kept
 * exactly as typed instead of being formatted. normalize stores each result in a shared LRU cache
 * keyed by the raw input, so repeated inputs skip parsing. CountryCode carries dialling codes
 * through a Parcel, and NormalizedPhoneNumber pairs a parsed number with its digit string.
 */
package com.dormezo.helpers

import android.os.Parcel
import android.os.Parcelable
import android.telephony.PhoneNumberUtils
import android.util.LruCache
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import app.contacts.util.NonDigitPattern
import app.prefs.AppPreferences
import com.dormezo.syncmecore.log.ErrorLogger
import java.io.Serializable
import java.util.Locale

object PhoneNumberHelper {

    /**
     * Once the cache holds more than this many entries, LruCache drops the least recently used
     * one.
     */
    private const val MAX_CACHE_SIZE = 10_000

    /**
     * Only normalize reads and writes this cache. It maps each raw input string to its normalized
     * form and records whether parsing succeeded.
     */
    private val cache      = LruCache<String, CacheEntry>(MAX_CACHE_SIZE)

    //region Parsing

    @JvmStatic
    fun parseNumber(phone: String?): Phonenumber.PhoneNumber? {
        // Null or empty input returns null without calling the library.
        if (phone == null || phone.isEmpty()) return null
        val util = PhoneNumberUtil.getInstance()

        var parsedObj: Phonenumber.PhoneNumber? = null
        var parseError: Exception?              = null

        // The branches are tried in order, so a number with the app's own prefix never reaches the
        // general "+" branch. An input with no "+" or "*" always goes to the local branch.
        when {
            phone.startsWith("*") -> {
                // Short / in-network number (*101, *777) — parsed with the app's country name, no validity check
                try { parsedObj = util.parse(phone, AppPreferences.countryName) } catch (e: Exception) { parseError = e }
            }
            // AppPreferences.countryCode and its interPrefix must be set before any number not starting
            // with "*" is parsed. The non-null assertions run outside any try, so their exception
            // leaves parseNumber.
            phone.startsWith("+${AppPreferences.countryCode}") -> {
                // Starts with "+" and the app country's prefix — parsed with the app's country name
                try {
                    val r = util.parse(phone, AppPreferences.countryName)
                    parsedObj = r
                    // A number that parses but is not valid still counts as a failure: parseError
                    // is set, and the method returns null at the end even though parsedObj holds a
                    // value.
                    if (parsedObj == null || !util.isValidNumber(parsedObj)) parseError = RuntimeException("invalid number")
                } catch (e: Exception) { parseError = e }
            }
            phone.startsWith("+") -> {
                // International number — parse without region hint;
                // pass "" so the country code embedded in the number is used
                try {
                    val r = util.parse(phone, "")
                    parsedObj = r
                    if (parsedObj == null || !util.isValidNumber(parsedObj)) parseError = RuntimeException("invalid number")
                } catch (e: Exception) { parseError = e }
            }
            else -> {
                // Local number — no international prefix; try app's own country first, fall back to +prefix
                try {
                    val r = util.parse(phone, AppPreferences.countryName)
                    parsedObj = r
                    if (parsedObj != null && util.isValidNumber(parsedObj)) { /* success */ }
                    else parseError = RuntimeException("invalid number")
                } catch (e: Exception) { parseError = e }
                // The fallback runs when the national parse threw or gave an invalid number.
                // Adding "+" makes the leading digits the country calling code, so "4420..." is
                // read as "+4420...". On success parseError is cleared, so the earlier failure
                // does not turn the result into null.
                if (parsedObj == null || !util.isValidNumber(parsedObj!!)) {
                    try {
                        val r = util.parse("+$phone", "")
                        parsedObj = r
                        if (parsedObj == null || !util.isValidNumber(parsedObj!!)) parseError = RuntimeException("invalid number")
                        else parseError = null
                    } catch (e: Exception) { parseError = e }
                }
            }
        }

        // Any recorded error wins over parsedObj. Invalid numbers, and numbers that fail in both
        // local attempts, therefore give null.
        if (parseError != null) return null
        return parsedObj
    }

    //endregion

    //region Formatting & Normalization

    /**
     * Returns the phone number formatted with [phoneNumberFormat] (national by default).
     * Numbers that are not valid for the app's country are formatted with
     * [PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL].
     */
    @JvmStatic
    @JvmOverloads
    fun formatNumber(
        phone: String?,
        phoneNumberFormat: PhoneNumberUtil.PhoneNumberFormat = PhoneNumberUtil.PhoneNumberFormat.NATIONAL
    ): String? {
        if (phone == null || phone.isEmpty()) return null
        val util = PhoneNumberUtil.getInstance()
        // If parseNumber fails, the caller gets the original text back rather than null. Because
        // parsing happens before the "*" check, a "*" input is returned unchanged whether or not
        // it parses.
        val parsed = try {
            val number = parseNumber(phone) ?: return phone

            // Short (in-network) numbers — return as-is
            if (phone.startsWith("*")) return phone

            // Numbers not valid for the app's country are shown in international format
            val countryName = AppPreferences.countryName
            // An empty country name skips the region check. For example, when the app country is
            // one region and a valid number belongs to another, INTERNATIONAL is used whatever
            // format the caller asked for.
            if (countryName.isNotEmpty()
                && !util.isValidNumberForRegion(number, countryName)) {
                return util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            }

            number
        } catch (e: Exception) {
            // Exceptions raised while parsing or reading preferences are logged, and the input is
            // returned as it was.
            ErrorLogger.logException(e)
            return phone
        }
        // Only numbers that are valid for the app's region, or any number when no country name is
        // set, get the caller's chosen format.
        return util.format(parsed, phoneNumberFormat)
    }

    /** The number as shown on screen: national format, international for foreign numbers. */
    @JvmStatic
    fun formatForDisplay(phone: String?): String? = formatNumber(phone)

    @JvmStatic
    fun format(phone: String?, phoneNumberFormat: PhoneNumberUtil.PhoneNumberFormat): String? = formatNumber(phone, phoneNumberFormat)

    //endregion

    //region Country

    @JvmStatic
    fun getRegionCode(phoneNumberStr: String): String? {
        // Unlike parseNumber, this runs no validity check, so any string that parses gets a region
        // lookup. A parse exception is logged and gives null.
        val util = PhoneNumberUtil.getInstance()

        return try {
            val parsed = util.parse(phoneNumberStr, AppPreferences.countryName)
            PhoneNumberUtil.getInstance().getRegionCodeForNumber(parsed)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            null
        }
    }

    @JvmStatic
    fun getCountryName(countryCode: String): String {
        val locale = Locale.getDefault()
        // The country name uses the device language. For example, language "de" with region "FR"
        // gives "Frankreich".
        return Locale(locale.language, countryCode).displayCountry
    }

    @JvmStatic
    fun getCountryNameForNumber(phoneNumber: Phonenumber.PhoneNumber): String? = try {
        // If no region code is found, the Locale constructor rejects the null and the catch
        // returns null.
        val countryCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber)
        getCountryName(countryCode)
    } catch (e: Exception) {
        ErrorLogger.logException(e)
        null
    }

    //endregion

    //region Validation

    @JvmStatic
    fun isValid(number: Phonenumber.PhoneNumber?): Boolean {
        if (number == null) return false
        return PhoneNumberUtil.getInstance().isValidNumber(number)
    }

    // ── Mobile check ─────────────────────────────────────────────────────────

    @JvmStatic
    @JvmOverloads
    fun isMobileNumber(phone: String?, defaultValue: Boolean = false): Boolean {
        // Empty input returns false, not defaultValue. defaultValue applies only when parsing
        // throws.
        if (phone == null || phone.isEmpty()) return false
        val util = PhoneNumberUtil.getInstance()

        return try {
            val parsed   = util.parse(phone, AppPreferences.countryName)
            val type     = util.getNumberType(parsed)
            // Numbers the library cannot separate into fixed line or mobile are counted as mobile.
            type == PhoneNumberUtil.PhoneNumberType.MOBILE ||
                    type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE
        } catch (e: Exception) {
            defaultValue
        }
    }

    @JvmStatic
    fun getNumberType(phone: String?): PhoneNumberUtil.PhoneNumberType? {
        if (phone == null || phone.isEmpty()) return null
        val util = PhoneNumberUtil.getInstance()

        return try {
            // No validity check is made. A parse exception gives null, which callers can tell
            // apart from a returned type such as UNKNOWN.
            val parsed = util.parse(phone, AppPreferences.countryName)

            util.getNumberType(parsed)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * parsed records whether parseNumber succeeded. This lets normalize apply requireParsed on a
     * cache hit without parsing again.
     */
    private class CacheEntry(val normalizedNumber: String, val parsed: Boolean)

    @JvmStatic
    fun isValidForRegion(phone: String?, regionCode: String?): Boolean {
        if (phone == null) return false
        return try {
            // Any exception from parsing gives false, so false covers both input that cannot be
            // parsed and numbers that are not valid.
            isValid(PhoneNumberUtil.getInstance().parse(phone, regionCode))
        } catch (_: Exception) { false }
    }

    @JvmStatic
    fun isSameNumber(first: String?, second: String?): Boolean {
        if (first == null || second == null) return false

        // The platform comparison is tried first. The fallback strips characters matching the
        // pattern, then compares the last seven characters when both strings have at least seven;
        // shorter strings must match exactly. For example, "1234567" at the end of both strings is
        // a match even when the prefixes differ.
        return PhoneNumberUtils.compare(first, second) || run {
            val regex = NonDigitPattern.nonDigitRegex
            val f = first.replace(regex, "").trim { it <= ' ' }
            val s = second.replace(regex, "").trim { it <= ' ' }
            if (f.length >= 7 && s.length >= 7)
                f.substring(f.length - 7).equals(s.substring(s.length - 7), ignoreCase = true)
            else f == s
        }
    }

    @JvmStatic
    fun findMatchingNumber(numbers: Collection<String>, phone: String?): String? {
        val util = PhoneNumberUtil.getInstance()

        // Entries are checked in collection order. A null phone fails isSameNumber for every
        // entry, so the method returns null without calling isNumberMatch.
        for (number in numbers) {
            if (isSameNumber(number, phone)) {
                // Only the first similar number is checked for a full match
                val iMatchType = util.isNumberMatch(number, phone)
                // EXACT_MATCH, NSN_MATCH and SHORT_NSN_MATCH all count as a match.
                return if (iMatchType != PhoneNumberUtil.MatchType.NO_MATCH && iMatchType != PhoneNumberUtil.MatchType.NOT_A_NUMBER) {
                    number
                } else null
            }
        }

        return null
    }

    //endregion

    //region Country code types

    /**
     * [Parcelable] container for a country's dialling codes.
     */
    class CountryCode(
        @JvmField var interCode: String? = null,
        @JvmField var localCode: String? = null,
        @JvmField var interPrefix: String? = null
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CountryCode) return false
            // equals and hashCode both use all three fields, so equal instances hash the same.
            return interCode == other.interCode &&
                   localCode == other.localCode &&
                   interPrefix == other.interPrefix
        }

        override fun hashCode(): Int {
            var r = interCode?.hashCode() ?: 0
            r = 31 * r + (localCode?.hashCode() ?: 0)
            r = 31 * r + (interPrefix?.hashCode() ?: 0)
            return r
        }

        override fun toString(): String =
            "CountryCode(interCode=$interCode, localCode=$localCode, interPrefix=$interPrefix)"

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The write order (interCode, localCode, interPrefix) must match the read order in
            // createFromParcel, or the fields come back swapped.
            parcel.writeString(interCode)
            parcel.writeString(localCode)
            parcel.writeString(interPrefix)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CountryCode> {
                override fun createFromParcel(s: Parcel) = CountryCode(
                    s.readString(), s.readString(), s.readString()
                )
                override fun newArray(size: Int) = arrayOfNulls<CountryCode>(size)
            }
        }
    }

    //endregion

    //region Normalization

    @JvmStatic
    @JvmOverloads
    fun normalize(phone: String?, requireParsed: Boolean = false): String? {
        if (phone == null) return null

        // On a cache hit with requireParsed set, an entry that did not parse gives null even
        // though it holds the raw input. requireParsed does not change what is stored, so calls
        // with either flag share the same entry.
        val cached = cache[phone]
        if (cached != null) return if (!requireParsed || cached.parsed) cached.normalizedNumber else null

        val util = PhoneNumberUtil.getInstance()

        val parsedNumber = parseNumber(phone)
        val parsed       = parsedNumber != null

        // A failed parse keeps the input unchanged, and "*" numbers are kept as typed. Any other
        // number becomes its E.164 form with the pattern's matches removed.
        val normalized = when {
            parsedNumber == null -> phone
            phone.startsWith("*") -> phone
            else -> util.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
                .replace(NonDigitPattern.nonDigitRegex, "")
        }

        // Entries are keyed by the exact input, so the same number written with different spacing
        // takes separate entries.
        cache.put(phone, CacheEntry(normalized, parsed))
        return if (!requireParsed || parsed) normalized else null
    }

    @JvmStatic
    fun normalizeAll(phones: Collection<String>): List<String> =
        buildList { phones.forEach { normalize(it)?.let(::add) } }


    /**
     * Holds the parsed phone and its normalized string; compared by both fields.
     */
    class NormalizedPhoneNumber(
        @JvmField val phoneNumber: Phonenumber.PhoneNumber,
        @JvmField val normalizedStr: String
    ) : Serializable {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NormalizedPhoneNumber) return false
            return phoneNumber == other.phoneNumber && normalizedStr == other.normalizedStr
        }

        /**
         * The hash combines both fields, which keeps it consistent with equals.
         */
        override fun hashCode(): Int = phoneNumber.hashCode() + normalizedStr.hashCode()

        override fun toString(): String = "$phoneNumber normalized:$normalizedStr"
    }

    @JvmStatic
    fun parseNormalized(phone: String?): NormalizedPhoneNumber? {
        if (phone == null || phone.isEmpty()) return null
        val util = PhoneNumberUtil.getInstance()
        // Unlike normalize, this returns null for input that cannot be parsed and bypasses the
        // cache. For parseable input it builds the same digit string.
        val parsedNumber = parseNumber(phone) ?: return null
        val normalized = if (!phone.startsWith("*"))
            util.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
                .replace(NonDigitPattern.nonDigitRegex, "")
        else phone
        return NormalizedPhoneNumber(parsedNumber, normalized)
    }

    //endregion
}
