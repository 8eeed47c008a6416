/*
 * Turns a typed phone query into stripped digits, a normalized number, resolved country metadata
 * and a validity flag, all computed once in init. A leading "+" in the digits marks an
 * international number. Without it, the caller's country prefix is prepended, and if there is no
 * prefix the query stays unresolved and invalid. The prefixed number is looked up through
 * CountryPresenter, parsed with PhoneNumbers and validated with libphonenumber.
 */
package phone.query

import app.contacts.util.NonDigitPattern
import app.contacts.util.PhoneNumbers
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dormezo.utils.CountryPresenter
import com.dormezo.utils.CountryResolvingHelper

class PhoneQuery(@JvmField var originalQuery: String?, countryPresenter: CountryPresenter?,
    countryPrefixIfNotInQuery: String?
) {
    /**
     * The query with every nonDigitRegex match removed, or "" for a null query. A leading "+" is
     * expected to remain.
     */
    val digits: String
    val isEmpty: Boolean
    /**
     * Equals digits unless a country prefix was prepended, in which case it holds the formatted
     * prefixed number.
     */
    var normalizedNumber: String
        private set
    var countryMetaData: CountryResolvingHelper.CountryMetaData? = null
        private set
    private var parsedNumber: PhoneNumbers.ParsedPhone? = null
    /**
     * When the parsed number is valid this holds its normalizedNumber; otherwise it is null.
     */
    var regionCode: String? = null
        private set
    var isValid: Boolean
        private set

    companion object {
        /**
         * A single PhoneNumberUtil shared by all queries.
         */
        private val phoneNumberUtil = PhoneNumberUtil.getInstance()
    }

    init {
        digits = if (originalQuery == null) "" else NonDigitPattern.nonDigitRegex.replace(originalQuery!!, "")
        isEmpty = digits.isEmpty()
        normalizedNumber = digits
        isValid = false
        // Nothing is resolved for an empty query, a lone "+", or a local number with no fallback
        // prefix. In those cases isValid stays false.
        if (isEmpty || digits == "+" ||
            !digits.startsWith("+") && (countryPrefixIfNotInQuery == null || countryPrefixIfNotInQuery.isEmpty())
        ) {
            countryMetaData = null
        } else {
            val phoneNumberWithPrefix: String
            if (digits.startsWith("+")) {
                phoneNumberWithPrefix = digits
                countryMetaData = countryPresenter?.getCountryMetadataByPhone(digits)
            } else {
                // For example, prefix "44" and digits "0123" give "+440123".
                phoneNumberWithPrefix = "+" + countryPrefixIfNotInQuery + digits
                normalizedNumber=PhoneNumbers.format(phoneNumberWithPrefix) ?: phoneNumberWithPrefix
                // The first lookup uses only the country prefix, to learn that country's trunk.
                var countryMetaData: CountryResolvingHelper.CountryMetaData? =
                    countryPresenter?.getCountryMetadataByPhone("+" + countryPrefixIfNotInQuery)
                // A local number may start with the country's trunk prefix, which must be dropped before resolving
                val trunk: String? = countryMetaData?.trunk
                // If the country has no trunk, it is resolved again from the full prefixed number.
                if (trunk == null && countryMetaData != null) {
                    countryMetaData = countryPresenter!!.getCountryMetadataByPhone(phoneNumberWithPrefix)
                } else if (trunk != null && digits.startsWith(trunk)) {
                    // For example, trunk "0" and digits "0123" leave "123", so the lookup uses
                    // "+44123". Parsing below still uses the number that includes the trunk.
                    val phoneWithoutTrunk = digits.substring(trunk.length)
                    val phoneTrunkWithoutTrunkAndPrefix = "+" + countryPrefixIfNotInQuery + phoneWithoutTrunk
                    countryMetaData = countryPresenter!!.getCountryMetadataByPhone(phoneTrunkWithoutTrunkAndPrefix)
                }
                // The local variable shadows the property, so it is copied over explicitly here.
                this.countryMetaData = countryMetaData
            }
            parsedNumber = PhoneNumbers.parse(phoneNumberWithPrefix)
            regionCode = if (parsedNumber != null && phoneNumberUtil.isValidNumber(parsedNumber!!.phoneNumber)) {
                parsedNumber!!.normalizedNumber
            } else {
                null
            }
            if (regionCode != null) {
                // A "+" is restored only when the query itself began with one. Numbers built from
                // a fallback prefix keep whatever form the parser returned.
                if (!regionCode!!.startsWith("+") && digits.startsWith("+")) {
                    regionCode = "+" + regionCode
                }
            }
            // The query is valid exactly when libphonenumber accepted the parsed number.
            isValid = regionCode != null
        }
    }
}
