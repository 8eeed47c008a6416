/*
 * A singleton that ranks social network types and picks, from a contact's networks, the one to use
 * overall or for a given field. At initialization it converts several orders from
 * SocialNetworkOrder into arrays: a default order, a primary order, and per-field orders for
 * photo, company and job title. Each find method walks the ranked types in order and returns the
 * first network whose type matches. This means the rank in the array, not the order of the input
 * collection, decides which network wins.
 */
package socialnetwork

import app.contacts.util.SocialNetworkOrder
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncFieldType

object SocialNetworkSelector {
    private val fieldNetworks = HashMap<SyncFieldType, Array<SocialNetworkType>>()
    private val defaultNetworks: Array<SocialNetworkType>
    private val primaryNetworks: Array<SocialNetworkType>

    init {
        val socialOrder = SocialNetworkOrder

        defaultNetworks = resolveNetworkTypes(socialOrder.alternateOrder)
        primaryNetworks = resolveNetworkTypes(socialOrder.compactOrder)
        fieldNetworks[SyncFieldType.PHOTO] = resolveNetworkTypes(socialOrder.premiumOrder)
        fieldNetworks[SyncFieldType.COMPANY] = resolveNetworkTypes(socialOrder.defaultOrder)
        fieldNetworks[SyncFieldType.JOB_TITLE] = resolveNetworkTypes(socialOrder.fallbackOrder)
    }

    /**
     * Each type is looked up again from its string form; the !! throws, failing initialization, if
     * any string maps to no type.
     */
    private fun resolveNetworkTypes(socialNetworkTypes: Array<SocialNetworkType>): Array<SocialNetworkType> {
        return socialNetworkTypes
                .map { SocialNetworkType.getNetworkTypeFromNetworkTypeStr(it.socialNetworkTypeStr)!! }
                .toTypedArray()
    }

    // Falls back to the default order when the field has no order of its own
    @JvmStatic
    fun getNetworksForField(syncFieldType: SyncFieldType?): Array<SocialNetworkType> =
            (if (syncFieldType == null) null else fieldNetworks[syncFieldType]) ?: defaultNetworks

    /**
     * For example, with a primary order of [A, B] and an input of [B network, A network], the A
     * network is returned; empty input or no match gives null.
     */
    fun findPrimaryNetwork(socialNetworks: Collection<SocialNetwork>): SocialNetwork? {
        return primaryNetworks
                .asSequence()
                .flatMap { primaryType ->
                    return@flatMap socialNetworks.asSequence().filter { primaryType == it.type }
                }
                .firstOrNull()
    }

    /**
     * This is the same search as findPrimaryNetwork, but over the field's own order, or over the
     * default order for fields that have none.
     */
    fun findNetworkForField(socialNetworks: Collection<SocialNetwork>, syncFieldType: SyncFieldType): SocialNetwork? {
        return getNetworksForField(syncFieldType)
                .asSequence()
                .flatMap { primaryType ->
                    return@flatMap socialNetworks.asSequence().filter { primaryType == it.type }
                }
                .firstOrNull()
    }

    /**
     * If the top-ranked photo network has no thumbnail but a lower-ranked one does, the lower one
     * wins; if none has a thumbnail, the fallback returns the top-ranked match regardless.
     */
    fun findPhotoNetwork(socialNetworks: Collection<SocialNetwork>): SocialNetwork? {
        return getNetworksForField(SyncFieldType.PHOTO)
                .asSequence()
                .flatMap { primaryType ->
                    return@flatMap socialNetworks
                            .asSequence()
                            .filter { primaryType == it.type && !it.thumbnail.isNullOrEmpty() }
                }
                .firstOrNull()
                ?: findNetworkForField(socialNetworks, SyncFieldType.PHOTO)
    }

    /**
     * The array is rebuilt on every access instead of being cached like the orders above.
     */
    val availableNetworkTypes: Array<SocialNetworkType>
        get() = resolveNetworkTypes(SocialNetworkOrder.getAllNetworkTypes())
}
