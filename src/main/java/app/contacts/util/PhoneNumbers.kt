/*
 * Wraps libphonenumber around the stored AppPreferences region: countryName is passed as the
 * default region and countryCode as the calling code. parseNumber picks a strategy from the
 * input's prefix and backs parsePhone, normalize and formatNumber. normalize reduces numbers to
 * E.164 digits without "+" and caches each result with the region it was computed under. Input
 * starting with "*" keeps its raw text.
 */
package app.contacts.util

import android.telephony.PhoneNumberUtils
import android.util.LruCache
import app.prefs.AppPreferences
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.io.Serializable
import java.util.Locale
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import logging.Logger

object PhoneNumbers {

    /**
     * Up to 10000 entries, keyed by the raw input; each entry records the region it was normalized
     * with and is used only while that region is still current.
     */
    private val phoneCache = LruCache<String, CachedNumber>(10000)

    /**
     * Returns null for null, empty or unparseable text. Otherwise the E.164 form loses every
     * non-digit, e.g. "+1 212-555-0123" gives "12125550123", while "*" input stays raw. Unlike
     * normalize, it neither reads nor fills the cache.
     */
    @JvmStatic
    fun parsePhone(phone: String?): ParsedPhone? {
        if (phone.isNullOrEmpty()) return null
        val phoneUtil = PhoneNumberUtil.getInstance()
        val parsed = parseNumber(phone) ?: return null
        var normalized: String = phone
        if (!phone.startsWith("*")) {
            normalized = phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164)
            normalized = NonDigitPattern.nonDigitRegex.replace(normalized, "")
        }
        return ParsedPhone(parsed, normalized)
    }

    /** The form most callers use for parsePhone. */
    @JvmStatic
    fun parse(phone: String?): ParsedPhone? = parsePhone(phone)

    /**
     * True for text made only of digits and phone punctuation (at least 5 digits) that parses as
     * a phone number, e.g. a notification title "+1 (212) 555-0123".
     */
    @JvmStatic
    fun isPhoneNumberLike(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        if (!text.all { it.isDigit() || it.isWhitespace() || it in "+-()./" }) return false
        // Needs at least five digits, so "12-34" is rejected before parsing.
        if (text.count { it.isDigit() } < 5) return false
        return parsePhone(text) != null
    }

    /** The form most callers use for formatNumber with the default (national) format. */
    @JvmStatic
    fun format(phone: String?): String? = formatNumber(phone)

    /**
     * Parses with the stored region, without parseNumber's fallbacks or validity check. Null or
     * empty input gives false whatever the default; the default is returned only when parsing
     * throws. FIXED_LINE_OR_MOBILE also counts as mobile.
     */
    @JvmStatic
    @JvmOverloads
    fun isMobileOrDefault(phone: String?, defaultIfNotDetermined: Boolean = false): Boolean {
        if (phone.isNullOrEmpty()) return false
        val phoneUtil = PhoneNumberUtil.getInstance()
        try {
            val numberProto = phoneUtil.parse(phone, AppPreferences.instance.countryName)
            val numberType = phoneUtil.getNumberType(numberProto)
            return if (numberType == PhoneNumberUtil.PhoneNumberType.MOBILE ||
                numberType == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE
            ) {
                true
            } else {
                false
            }
        } catch (_: Exception) {
            return defaultIfNotDetermined
        }
    }

    @JvmStatic
    fun isMobile(phone: String?): Boolean {
        return isMobileOrDefault(phone, false)
    }

    /**
     * Never returns null for non-null input, because unparseable text comes back unchanged.
     */
    @JvmStatic
    fun normalize(phone: String?): String? {
        return normalize(phone, false)
    }

    /**
     * A cache hit needs both the stored region name and calling code to equal the current ones;
     * otherwise the number is recomputed and the entry overwritten. Unparseable input is cached as
     * itself with isValid false, so the same entry serves both flag values.
     */
    @JvmStatic
    fun normalize(phone: String?, returnNullIfSeemInvalid: Boolean): String? {
        if (phone == null) {
            return null
        }
        val appPrefs = AppPreferences.instance
        val countryName = appPrefs.countryName
        val countryCode = appPrefs.countryCode
        val cached = phoneCache[phone]
        if (cached != null && cached.countryName == countryName && cached.countryCode == countryCode) {
            return if (returnNullIfSeemInvalid && !cached.isValid) null else cached.normalized
        }
        val phoneUtil = PhoneNumberUtil.getInstance()
        val parsed = parseNumber(phone)
        val valid = parsed != null
        var normalized = phone
        if (parsed != null && !phone.startsWith("*")) {
            val temp = phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164)
            normalized = NonDigitPattern.nonDigitRegex.replace(temp, "")
        }
        phoneCache.put(phone, CachedNumber(normalized, valid, countryName, countryCode))
        return if (returnNullIfSeemInvalid && !valid) null else normalized
    }

    /**
     * One cache entry: the result, whether parsing succeeded, and the region settings checked on
     * every lookup.
     */
    private class CachedNumber(
        val normalized: String,
        val isValid: Boolean,
        val countryName: String,
        val countryCode: String
    )

    /**
     * Equality and hashing both use the parsed number and the normalized digits, so equal objects
     * get equal hashes.
     */
    class ParsedPhone(
        @JvmField val phoneNumber: Phonenumber.PhoneNumber,
        @JvmField val normalizedPhoneNumberStr: String
    ) : Serializable {
        /** Same as normalizedPhoneNumberStr; the name the callers use. */
        @JvmField val normalizedNumber: String = normalizedPhoneNumberStr

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ParsedPhone) return false
            if (phoneNumber != other.phoneNumber) return false
            if (normalizedPhoneNumberStr != other.normalizedPhoneNumberStr) return false
            return true
        }

        override fun hashCode(): Int {
            return phoneNumber.hashCode() + normalizedPhoneNumberStr.hashCode()
        }

        override fun toString(): String {
            return "$phoneNumber normalized:$normalizedPhoneNumberStr"
        }

        companion object
    }

    /**
     * Blank input gives null. Input that parseNumber rejects, "*" input and any logged exception
     * return the input unchanged. With a stored region the number isn't valid for, the result is
     * INTERNATIONAL whatever format was asked, e.g. a UK number under region "US" keeps "+44".
     */
    fun formatNumber(
        phoneNumberStr: String?,
        phoneNumberFormat: PhoneNumberUtil.PhoneNumberFormat = PhoneNumberUtil.PhoneNumberFormat.NATIONAL
    ): String? {
        if (phoneNumberStr.isNullOrBlank()) return null
        val phoneUtil = PhoneNumberUtil.getInstance()
        val phoneNumber: Phonenumber.PhoneNumber = try {
            val parsed = parseNumber(phoneNumberStr) ?: return phoneNumberStr
            if (phoneNumberStr.startsWith("*")) {
                return phoneNumberStr
            }
            val countryName: String = AppPreferences.instance.countryName
            if (countryName.isNotEmpty() &&
                !phoneUtil.isValidNumberForRegion(parsed, countryName)
            ) {
                return phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            }
            parsed
        } catch (e: Exception) {
            Logger.logThrowable(e)
            return phoneNumberStr
        }
        return phoneUtil.format(phoneNumber, phoneNumberFormat)
    }

    /**
     * Parses with the stored region, without a validity check, and returns the library's region
     * for the number. Parse failures are logged and give null.
     */
    fun getRegionCode(
        phoneNumberStr: String
    ): String? {
        val phoneUtil = PhoneNumberUtil.getInstance()
        try {
            val phoneNumber = phoneUtil.parse(
                phoneNumberStr,
                AppPreferences.instance.countryName
            )
            return PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber)
        } catch (e: Exception) {
            Logger.logThrowable(e)
        }
        return null
    }


    /**
     * Only defaultLocale's language is used; displayCountry renders the name in the default
     * display locale, e.g. "DE" gives "Germany" on an English device.
     */
    fun getCountryDisplayName(countryCode: String, defaultLocale: Locale): String {
        val locale = Locale(defaultLocale.language, countryCode)
        return locale.displayCountry
    }

    fun getCountryNameForNumber(phoneNumber: Phonenumber.PhoneNumber): String? {
        try {
            // The !! turns a number with no region into an exception, which is logged and yields
            // null.
            val regionCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber)!!
            return getCountryDisplayName(regionCode, Locale.getDefault())
        } catch (e: Exception) {
            Logger.logThrowable(e)
        }
        return null
    }

    /**
     * Maps a region such as "US" to "1"; the library answers 0 for an unknown region.
     */
    fun getCountryCallingCode(countryCode: String): String {
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode).toString()
    }

    /**
     * "*" input is parsed with the stored region and returned even if invalid. "+" followed by the
     * stored calling code is parsed with the stored region, and other "+" input with no region.
     * Bare digits are tried as a local number, then with "+" prepended. Every non-"*" attempt must
     * pass isValidNumber, and the "+" branches return null without fallback.
     */
    fun parseNumber(
        phoneNumberStr: String?
    ): Phonenumber.PhoneNumber? {
        if (phoneNumberStr.isNullOrEmpty()) return null
        val phoneUtil = PhoneNumberUtil.getInstance()
        if (phoneNumberStr.startsWith("*")) {
            // try parsing
            try {
                return phoneUtil.parse(
                    phoneNumberStr,
                    AppPreferences.instance.countryName
                )
            } catch (ignored: Exception) {
            }
        } else {
            val appPrefs = AppPreferences.instance
            val countryCode = appPrefs.countryCode
            if (countryCode.isNotBlank() && phoneNumberStr.startsWith("+$countryCode")) {
                // try default region
                try {
                    val phoneNumber =
                        phoneUtil.parse(phoneNumberStr, appPrefs.countryName)
                    if (phoneNumber != null && phoneUtil.isValidNumber(phoneNumber)) {
                        return phoneNumber
                    }
                } catch (ignored: Exception) {
                }
            } else if (phoneNumberStr.startsWith("+")) {
                // try unknown region
                try {
                    val phoneNumber = phoneUtil.parse(phoneNumberStr, "")
                    if (phoneNumber != null && phoneUtil.isValidNumber(phoneNumber)) {
                        return phoneNumber
                    }
                } catch (ignored: Exception) {
                }
            } else {
                // try own region
                try {
                    val phoneNumber = phoneUtil.parse(phoneNumberStr, appPrefs.countryName)
                    if (phoneNumber != null && phoneUtil.isValidNumber(phoneNumber)) {
                        return phoneNumber
                    }
                } catch (ignored: Exception) {
                }

                // try plain international
                val internationalStr = "+$phoneNumberStr"
                try {
                    val phoneNumber = phoneUtil.parse(internationalStr, "")
                    if (phoneNumber != null && phoneUtil.isValidNumber(phoneNumber)) {
                        return phoneNumber
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        return null
    }

    /**
     * Parses with the stored region, without parseNumber's fallbacks. Returns null for empty input
     * or a parse exception.
     */
    fun getNumberType(phone: String?): PhoneNumberUtil.PhoneNumberType? {
        if (phone.isNullOrEmpty()) return null
        val phoneUtil = PhoneNumberUtil.getInstance()
        try {
            val phoneNumberProto = phoneUtil.parse(phone, AppPreferences.instance.countryName)
            return phoneUtil.getNumberType(phoneNumberProto)
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * The first entry that isSameNumber accepts decides the result: it is returned when
     * isNumberMatch reports SHORT_NSN_MATCH or better. An empty collection or null phone2 gives
     * null.
     */
    fun findMatch(numbers: Collection<String>, phone2: String?): String? {
        for (phone1 in numbers) {
            if (!isSameNumber(phone1, phone2)) continue
            val phoneUtil = PhoneNumberUtil.getInstance()
            val match = phoneUtil.isNumberMatch(phone1, phone2)
            if (match != PhoneNumberUtil.MatchType.NO_MATCH &&
                match != PhoneNumberUtil.MatchType.NOT_A_NUMBER
            ) {
                return phone1
            }
            // only the first similar number is checked
            return null
        }
        return null
    }

    /**
     * After Android's loose compare, both numbers are stripped to digits. When each has at least 7
     * digits, only the last 7 are compared: "+1 (212) 555-0123" and "555 0123" both end in
     * "5550123". Shorter strings must be equal in full.
     */
    fun isSameNumber(item1: String?, item2: String?): Boolean {
        if (item1 == null || item2 == null) {
            return false
        }

        if (PhoneNumberUtils.compare(item1, item2)) {
            return true
        }

        val item1Optimized = NonDigitPattern.nonDigitRegex.replace(item1, "").trim()
        val item2Optimized = NonDigitPattern.nonDigitRegex.replace(item2, "").trim()
        val count = 7
        // compare only the last digits when both numbers are long enough
        return if (item1Optimized.length >= count && item2Optimized.length >= count) {
            item1Optimized.substring(item1Optimized.length - count)
                .equals(item2Optimized.substring(item2Optimized.length - count), true)
        } else {
            item1Optimized == item2Optimized
        }
    }

    fun isValid(phone: Phonenumber.PhoneNumber?): Boolean {
        if (phone == null) return false
        val phoneUtil = PhoneNumberUtil.getInstance()
        return phoneUtil.isValidNumber(phone)
    }

    /**
     * Parses with the given region and reports library validity; exceptions give false.
     */
    fun isValidForCountry(phone: String?, country: String?): Boolean {
        if (phone == null) return false
        try {
            val parsedNumber = PhoneNumberUtil.getInstance().parse(phone, country)
            return PhoneNumberUtil.getInstance().isValidNumber(parsedNumber)
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Without the flag, normalize returns null only for null input. Each other entry therefore
     * yields one item in order, with unparseable entries kept as raw text.
     */
    fun normalizeAll(phones: Collection<String>): List<String> {
        val list = ArrayList<String>()
        for (phone in phones) {
            val normalized = normalize(phone)
            if (normalized != null) {
                list.add(normalized)
            }
        }
        return list
    }

    /**
     * Plain parse with the caller's region: no validity check or fallback, unlike parseNumber, and
     * any exception gives null.
     */
    fun tryParse(numberToParse: CharSequence, defaultRegion: String): Phonenumber.PhoneNumber? {
        return try {
            PhoneNumberUtil.getInstance().parse(numberToParse, defaultRegion)
        } catch (e: Exception) {
            null
        }
    }
}
