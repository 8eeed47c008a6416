/*
 * Holds fixed orderings of social network types and sorts a contact's social network entries into
 * a set order. Five arrays are exposed both as JVM fields and through getter functions.
 * sortByNetworkType does not use those arrays: it keys entries by type string and walks
 * getAllNetworkTypes instead. That list starts with MECARD, includes SYNC_PREMIUM only when the
 * premium check allows it, and then lists a fixed set of other networks.
 */
package app.contacts.util

import app.collections.collectionSize
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.in_app_billing.PremiumFeatures
import socialprofile.SocialNetworkWebpageDetails

object SocialNetworkOrder {

    /**
     * defaultOrder and fallbackOrder hold the same types in the same order; the arrays are
     * mutable, so writing into one changes it for every caller.
     */
    @JvmField

    val defaultOrder = arrayOf(
        SocialNetworkType.MECARD,
        SocialNetworkType.LINKEDIN,
        SocialNetworkType.VK,
        SocialNetworkType.GOOGLE_PLUS,
        SocialNetworkType.FACEBOOK,
        SocialNetworkType.TWITTER,
        SocialNetworkType.INSTAGRAM,
        SocialNetworkType.TIKTOK
    )

    /**
     * Among the fixed arrays only premiumOrder includes SYNC_PREMIUM.
     */
    @JvmField

    val premiumOrder = arrayOf(
        SocialNetworkType.MECARD,
        SocialNetworkType.SYNC_PREMIUM,
        SocialNetworkType.FACEBOOK,
        SocialNetworkType.VK,
        SocialNetworkType.INSTAGRAM,
        SocialNetworkType.GOOGLE_PLUS,
        SocialNetworkType.TWITTER,
        SocialNetworkType.LINKEDIN,
        SocialNetworkType.TIKTOK
    )

    @JvmField

    val fallbackOrder = arrayOf(
        SocialNetworkType.MECARD,
        SocialNetworkType.LINKEDIN,
        SocialNetworkType.VK,
        SocialNetworkType.GOOGLE_PLUS,
        SocialNetworkType.FACEBOOK,
        SocialNetworkType.TWITTER,
        SocialNetworkType.INSTAGRAM,
        SocialNetworkType.TIKTOK
    )
    @JvmField
    val alternateOrder = arrayOf(
        SocialNetworkType.MECARD,
        SocialNetworkType.VK,
        SocialNetworkType.LINKEDIN,
        SocialNetworkType.GOOGLE_PLUS,
        SocialNetworkType.INSTAGRAM,
        SocialNetworkType.TWITTER,
        SocialNetworkType.FACEBOOK,
        SocialNetworkType.TIKTOK
    )
    @JvmField
    val compactOrder = arrayOf(
        SocialNetworkType.MECARD,
        SocialNetworkType.VK,
        SocialNetworkType.LINKEDIN,
        SocialNetworkType.INSTAGRAM,
        SocialNetworkType.GOOGLE_PLUS,
        SocialNetworkType.TWITTER,
        SocialNetworkType.FACEBOOK,
        SocialNetworkType.TIKTOK
    )

    /**
     * Each getter returns the shared array itself, not a copy.
     */
    fun getDefaultOrder() = defaultOrder
    fun getFallbackOrder() = fallbackOrder
    fun getAlternateOrder() = alternateOrder
    fun getPremiumOrder() = premiumOrder
    fun getCompactOrder() = compactOrder

    /**
     * Builds a new array on every call, so the premium check is re-run each time; YELP through
     * GRAVATAR appear only here, not in the fixed orders.
     */
    fun getAllNetworkTypes(): Array<SocialNetworkType> {
        val order = ArrayList<SocialNetworkType>()
        order.add(SocialNetworkType.MECARD)

        if (PremiumFeatures.isBrataLorAndUnlimitedPlanAllowedToBeShown()) {
            order.add(SocialNetworkType.SYNC_PREMIUM)
        }

        order.addAll(
            arrayOf(
            SocialNetworkType.GOOGLE_PLUS,
            SocialNetworkType.TWITTER,
            SocialNetworkType.LINKEDIN,
            SocialNetworkType.FACEBOOK,
            SocialNetworkType.INSTAGRAM,
            SocialNetworkType.TIKTOK,
            SocialNetworkType.VK,
            SocialNetworkType.YELP,
            SocialNetworkType.FOURSQUARE,
            SocialNetworkType.QUORA,
            SocialNetworkType.GITHUB,
            SocialNetworkType.FLICKR,
            SocialNetworkType.PINTEREST,
            SocialNetworkType.ODNOKLASSNIKI,
            SocialNetworkType.MYSPACE,
            SocialNetworkType.EBAY,
            SocialNetworkType.YOUTUBE,
            SocialNetworkType.TUMBLR,
            SocialNetworkType.ABOUTME,
            SocialNetworkType.GRAVATAR
            )
        )
        return order.toTypedArray()
    }

    fun <T : SocialNetworkWebpageDetails> sortByNetworkType(socialNetworks: Collection<T>?): ArrayList<T> {
        val sorted = ArrayList<T>(socialNetworks.collectionSize())
        // A null or empty input returns this empty list.
        if (socialNetworks.isNullOrEmpty()) {
            return sorted
        }

        // Entries are keyed by type string, so when two entries share a type only the last
        // survives, and an entry with a null type string throws at the !!.
        val map = HashMap<String, T>(socialNetworks.size)
        socialNetworks.forEach {
            map[it.socialNetworkTypeStr!!] = it
        }

        // Output follows getAllNetworkTypes, and entries whose type is missing from it, such as
        // SYNC_PREMIUM when the premium check fails, are dropped. E.g. inputs FACEBOOK, MECARD,
        // YELP come out as MECARD, FACEBOOK, YELP.
        getAllNetworkTypes().forEach {
            val value = map[it.socialNetworkTypeStr]
            if (value != null) {
                sorted.add(value)
            }
        }

        return sorted
    }
}
