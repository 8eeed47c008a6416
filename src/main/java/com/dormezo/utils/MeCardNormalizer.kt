/*
 * Removes duplicates from a contact card's phones, addresses, websites and emails while keeping
 * each surviving value paired with its source string. For each field, values are zipped with the
 * parallel source list from the entity's metadata into wrapper objects. These are grouped by a
 * field-specific equality test through the inherited getEqualsGroups and reduced to one item per
 * group through getBestItem and the comparator's getBetter. The survivors are then unzipped back
 * into values and sources and written to the entity. The entity is changed in place and the same
 * instance is returned.
 */
package com.dormezo.utils

import app.contacts.util.PhoneNumbers
import com.dormezo.entities.MeCardEntity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.SyncFieldType
import model.Address2
import model.LabeledValue
import java.net.MalformedURLException
import java.net.URL
import socialnetwork.SocialNetworkSelector

class MeCardNormalizer : EntityNormalizer() {

    /**
     * Normalize a given MeCardEntity to avoid redundancies in it
     *
     * @param meCard - entity you want to normalize
     * @return entity after normalization
     */
    fun normalize(meCard: MeCardEntity): MeCardEntity {
        // These two cleanups run before any grouping because every normalize step below reads the
        // source list by the value list's positions, so values and sources must already correspond
        // one to one.
        meCard.cleanNulls()
        meCard.removeValuesWithoutSources()
        // Each step reads and writes only its own field, so the order of these four calls does not
        // change the result.
        normalizePhones(meCard)
        normalizeAddresses(meCard)
        normalizeWebsites(meCard)
        normalizeEmails(meCard)
        return meCard
    }

    /**
     * A null or empty address list leaves the field untouched; otherwise values and sources are
     * replaced together by one survivor per group of equal addresses.
     */
    private fun normalizeAddresses(meCardEntity: MeCardEntity) {
        val list = meCardEntity.addresses

        if (list != null && !list.isEmpty()) {
            // Pairs each address with the source at the same index, so the later choice between
            // duplicates can look at where each value came from.
            val extendedList = convert(list, meCardEntity.propertiesMetaData.addressesMetaData.sources)
            val addressComparator = AddressComparator()
            val groups = getEqualsGroups(extendedList, addressComparator)
            // The non-null assertion means a null result from getEqualsGroups would throw here
            // rather than skip the field.
            val best = getFinalValues(groups!!, addressComparator)
            // Values and sources are written from the same list of survivors, so they stay aligned
            // index by index.
            meCardEntity.setAddresses(convert(best), getSources(best))
        }
    }

    /**
     * Same pipeline as addresses, using host-name equality and source ranking only.
     */
    private fun normalizeWebsites(meCardEntity: MeCardEntity) {
        val list = meCardEntity.websites

        if (list != null && !list.isEmpty()) {
            val extendedList = convert(list, meCardEntity.propertiesMetaData.websitesMetaData.sources)
            val websiteComparator = WebsiteComparator()
            val groups = getEqualsGroups(extendedList, websiteComparator)
            val best = getFinalValues(groups!!, websiteComparator)
            meCardEntity.setWebsites(convert(best), getSources(best))
        }
    }

    /**
     * Same pipeline as addresses, using trimmed case-insensitive equality and source ranking only.
     */
    private fun normalizeEmails(meCardEntity: MeCardEntity) {
        val list = meCardEntity.emails

        if (list != null && !list.isEmpty()) {
            val extendedList = convert(list, meCardEntity.propertiesMetaData.emailsMetaData.sources)
            val emailComparator = EmailComparator()
            val groups = getEqualsGroups(extendedList, emailComparator)
            val best = getFinalValues(groups!!, emailComparator)
            meCardEntity.setEmails(convert(best), getSources(best))
        }
    }

    /**
     * Same pipeline as addresses, using phone-number equality and source ranking only.
     */
    private fun normalizePhones(meCardEntity: MeCardEntity) {
        val list = meCardEntity.phones

        if (list != null && !list.isEmpty()) {
            val extendedList = convert(list, meCardEntity.propertiesMetaData.phonesMetaData.sources)
            val phoneComparator = PhoneComparator()
            val groups = getEqualsGroups(extendedList, phoneComparator)
            val best = getFinalValues(groups!!, phoneComparator)
            meCardEntity.setPhones(convert(best), getSources(best))
        }
    }

    /**
     * Keeps the input order, so the result lines up with the values produced by the
     * single-argument convert on the same list.
     */
    private fun <T> getSources(list: ArrayList<MultiValuePropertyExtended<T>>): ArrayList<String> {
        val sourceList = ArrayList<String>()
        list.forEach { sourceList.add(it.source) }

        return sourceList
    }

    /**
     * Unwraps each pair back to its labeled value in order, dropping the source.
     */
    private fun <T> convert(list: ArrayList<MultiValuePropertyExtended<T>>): ArrayList<LabeledValue<T>> {
        val multiValuePropertyList = ArrayList<LabeledValue<T>>()

        list.forEach { multiValuePropertyList.add(it.multiValueProperty) }

        return multiValuePropertyList
    }

    /**
     * Zips values with sources by index. A null source list throws, a shorter one throws an index
     * error, and extra sources are ignored: values [a, b] with sources [x, y, z] give (a, x), (b,
     * y).
     */
    private fun <T> convert(source: ArrayList<LabeledValue<T>>, sourceList: ArrayList<String>?): ArrayList<MultiValuePropertyExtended<T>> {
        val res = ArrayList<MultiValuePropertyExtended<T>>()
        val size = source.size

        for (i in 0 until size) {
            res.add(MultiValuePropertyExtended(source[i], sourceList!![i]))
        }

        return res
    }

    /**
     * Produces exactly one item per group, in group order, by letting getBestItem pick within each
     * group using the comparator.
     */
    private fun <T> getFinalValues(list: ArrayList<ArrayList<T>>, comparator: BaseComparator<T>): ArrayList<T> {
        val finalResult = ArrayList<T>()

        list.forEach { finalResult.add(getBestItem(it, comparator)) }

        return finalResult
    }

    /**
     * Prefers the more complete address, then falls back to the ranking of source networks for the
     * address field.
     */
    private class AddressComparator : BaseComparator<MultiValuePropertyExtended<Address2>>() {

        /**
         * Weights per field: country, city and street give 30 each, state and zip 10 each, so the
         * score ranges from 0 to 110.
         */
        private val fieldScoresMap = HashMap<String, Int>()

        init {
            val bigScore = 30
            fieldScoresMap["country"] = bigScore
            fieldScoresMap["city"] = bigScore
            fieldScoresMap["street"] = bigScore
            val smallScore = 10
            fieldScoresMap["state"] = smallScore
            fieldScoresMap["zip"] = smallScore
        }

        /**
         * Adds the weight of every non-null field. Country, city and zip give 70, while street and
         * state give 40, so the first address wins.
         */
        private fun calculateScore(l: Address2): Int {
            var result = 0

            if (l.country != null) {
                result += fieldScoresMap["country"]!!
            }
            if (l.city != null) {
                result += fieldScoresMap["city"]!!
            }
            if (l.street != null) {
                result += fieldScoresMap["street"]!!
            }
            if (l.state != null) {
                result += fieldScoresMap["state"]!!
            }
            if (l.zipCode != null) {
                result += fieldScoresMap["zip"]!!
            }

            return result
        }

        override fun getBetter(item1: MultiValuePropertyExtended<Address2>, item2: MultiValuePropertyExtended<Address2>): MultiValuePropertyExtended<Address2> {
            val s1 = calculateScore(item1.multiValueProperty.value)
            val s2 = calculateScore(item2.multiValueProperty.value)


            if (s1 > s2) {
                return item1
            } else if (s1 < s2) {
                return item2
            } else {
                // On equal scores the networks for this field are walked in order, and the first
                // one matching either item's source decides. If both items share that network,
                // item1 wins because it is checked first.
                val networkTypesForField = SocialNetworkSelector.getNetworksForField(SyncFieldType.ADDRESS)
                val network1 = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(item1.source)
                val network2 = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(item2.source)

                for (networkType in networkTypesForField) {
                    if (networkType == network1) {
                        return item1
                    } else if (networkType == network2) {
                        return item2
                    }
                }

                // neither source is ranked for this field: keep the first item
                return item1
            }
        }

        /**
         * Two addresses count as equal unless some field present in both differs after cleaning,
         * so a field missing on either side never separates them. Country and city keep only ASCII
         * letters, street keeps letters and digits in any script, state keeps letters, and zip
         * keeps ASCII letters and digits. Comparison ignores case, so "New York" and "new-york"
         * both become "newyork" and match.
         */
        override fun isEquals(
            item1: MultiValuePropertyExtended<Address2>,
            item2: MultiValuePropertyExtended<Address2>
        ): Boolean {
            val country1 = item1.multiValueProperty.value.country?.replace("[^a-zA-Z]".toRegex(), "")?.trim { it <= ' ' }
            val city1 = item1.multiValueProperty.value.city?.replace("[^a-zA-Z]".toRegex(), "")?.trim { it <= ' ' }
            val street1 = item1.multiValueProperty.value.street?.replace("[^\\p{L}\\p{N}]".toRegex(), "")?.trim { it <= ' ' }
            val state1 = item1.multiValueProperty.value.state?.replace("[^\\p{L}]".toRegex(), "")?.trim { it <= ' ' }
            val zip1 = item1.multiValueProperty.value.zipCode?.replace("[^a-zA-Z0-9]".toRegex(), "")?.trim { it <= ' ' }

            val country2 = item2.multiValueProperty.value.country?.replace("[^a-zA-Z]".toRegex(), "")?.trim { it <= ' ' }
            val city2 = item2.multiValueProperty.value.city?.replace("[^a-zA-Z]".toRegex(), "")?.trim { it <= ' ' }
            val street2 = item2.multiValueProperty.value.street?.replace("[^\\p{L}\\p{N}]".toRegex(), "")?.trim { it <= ' ' }
            val state2 = item2.multiValueProperty.value.state?.replace("[^\\p{L}]".toRegex(), "")?.trim { it <= ' ' }
            val zip2 = item2.multiValueProperty.value.zipCode?.replace("[^a-zA-Z0-9]".toRegex(), "")?.trim { it <= ' ' }

            val countryDiffers = (country1 != null && country2 != null && !country1.equals(country2, ignoreCase = true))
            val cityDiffers = (city1 != null && city2 != null && !city1.equals(city2, ignoreCase = true))
            val streetDiffers = (street1 != null && street2 != null && !street1.equals(street2, ignoreCase = true))
            val stateDiffers = (state1 != null && state2 != null && !state1.equals(state2, ignoreCase = true))
            val zipDiffers = (zip1 != null && zip2 != null && !zip1.equals(zip2, ignoreCase = true))

            return !countryDiffers && !cityDiffers && !streetDiffers && !stateDiffers && !zipDiffers
        }
    }

    /**
     * No content is scored for websites: the winner depends only on which source comes first in
     * the network ranking for the website field.
     */
    private class WebsiteComparator : BaseComparator<MultiValuePropertyExtended<String>>() {

        override fun getBetter(item1: MultiValuePropertyExtended<String>, item2: MultiValuePropertyExtended<String>): MultiValuePropertyExtended<String> {
            val networkTypesForField = SocialNetworkSelector.getNetworksForField(SyncFieldType.WEBSITE)
            val network1 = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(item1.source)
            val network2 = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(item2.source)

            for (networkType in networkTypesForField) {
                if (networkType == network1) {
                    return item1
                } else if (networkType == network2) {
                    return item2
                }
            }

            // neither source is ranked for this field: keep the first item
            return item1
        }

        override fun isEquals(
            item1: MultiValuePropertyExtended<String>,
            item2: MultiValuePropertyExtended<String>
        ): Boolean {
            try {
                val url1: URL
                url1 = if (item1.multiValueProperty.value.contains("http")) {
                    URL(item1.multiValueProperty.value.trim { it <= ' ' })
                } else {
                    URL("http://" + item1.multiValueProperty.value.trim { it <= ' ' })
                }
                val url2: URL
                url2 = if (item2.multiValueProperty.value.contains("http")) {
                    URL(item2.multiValueProperty.value.trim { it <= ' ' })
                } else {
                    URL("http://" + item2.multiValueProperty.value.trim { it <= ' ' })
                }
                return url1.host.equals(url2.host, ignoreCase = true)
            } catch (e: MalformedURLException) {
                return false
            }

        }
    }

    /**
     * Phone duplicates are chosen purely by source ranking for the phone field.
     */
    private class PhoneComparator : BaseComparator<MultiValuePropertyExtended<String>>() {

        override fun getBetter(item1: MultiValuePropertyExtended<String>, item2: MultiValuePropertyExtended<String>): MultiValuePropertyExtended<String> {
            val networkTypesForField = SocialNetworkSelector.getNetworksForField(SyncFieldType.PHONE)
            val network1 = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(item1.source)
            val network2 = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(item2.source)

            for (networkType in networkTypesForField) {
                if (networkType == network1) {
                    return item1
                } else if (networkType == network2) {
                    return item2
                }
            }

            // neither source is ranked for this field: keep the first item
            return item1
        }

        override fun isEquals(
            item1: MultiValuePropertyExtended<String>,
            item2: MultiValuePropertyExtended<String>
        ): Boolean {
            // Equality is decided entirely by PhoneNumbers.isSameNumber on the raw values, without
            // trimming here.
            return PhoneNumbers.isSameNumber(item1.multiValueProperty.value, item2.multiValueProperty.value)
        }
    }

    /**
     * Email duplicates are chosen purely by source ranking for the email field.
     */
    private class EmailComparator : BaseComparator<MultiValuePropertyExtended<String>>() {

        override fun getBetter(item1: MultiValuePropertyExtended<String>, item2: MultiValuePropertyExtended<String>): MultiValuePropertyExtended<String> {
            val networkTypesForField = SocialNetworkSelector.getNetworksForField(SyncFieldType.EMAIL)
            val network1 = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(item1.source)
            val network2 = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(item2.source)

            for (networkType in networkTypesForField) {
                if (networkType == network1) {
                    return item1
                } else if (networkType == network2) {
                    return item2
                }
            }

            // neither source is ranked for this field: keep the first item
            return item1
        }

        override fun isEquals(
            item1: MultiValuePropertyExtended<String>,
            item2: MultiValuePropertyExtended<String>
        ): Boolean {
            // Addresses that differ only in surrounding spaces or control characters, or in letter
            // case, are treated as the same email.
            return item1.multiValueProperty.value.trim { it <= ' ' }.equals(item2.multiValueProperty.value.trim { it <= ' ' }, ignoreCase = true)
        }
    }

    /**
     * Carries a labeled value together with its source string, so comparators can test equality on
     * the value and break ties by source network.
     */
    private class MultiValuePropertyExtended<T>(val multiValueProperty: LabeledValue<T>, val source: String)
}
