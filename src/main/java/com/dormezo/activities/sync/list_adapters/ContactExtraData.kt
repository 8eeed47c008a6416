/*
 * Holds one contact's match choices while the user edits them: extra networks the user picked, the
 * active network for each network type, and a snapshot of the contact's original matches.
 * Subclasses supply the matches to offer and may replace the snapshot during construction.
 */
package com.dormezo.activities.sync.list_adapters

import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder
import java.io.Serializable

abstract class ContactExtraData(val contactEntity: SyncContactHolder) : Serializable {

    companion object {
        private const val serialVersionUID = -7281094563256563068L
    }

    /**
     * Kept newest first and without duplicates by addExtraChosenNetwork.
     */
    val extraChosenNetworks = ArrayList<SocialNetwork>()

    /**
     * Holds at most one active network per type; adding a second network of the same type replaces
     * the first.
     */
    val activeNetworksMap = HashMap<SocialNetworkType, SocialNetwork>()

    /**
     * A new set built at construction, so later changes to the contact's matchedNetworksMap do not
     * change it.
     */
    var originalMatchedNetworksCopy: Set<SocialNetwork> = HashSet(contactEntity.matchedNetworksMap.values)
        protected set

    abstract fun getMatchesToOffer(): ArrayList<Pair<SocialNetworkType, SocialNetwork>>

    //region extra networks manipulation
    fun addExtraChosenNetwork(socialNetwork: SocialNetwork) {
        if (!extraChosenNetworks.contains(socialNetwork))
            extraChosenNetworks.add(0, socialNetwork)
    }

    /**
     * Keeps only the extra networks that are still the active choice for their type.
     */
    fun removeNonActiveExtraChosenNetworks() {
        val iterator = extraChosenNetworks.iterator()
        while (iterator.hasNext()) {
            val network = iterator.next()
            if (!isNetworkSuggestionSelectedAsActive(network))
                iterator.remove()
        }
    }
    //endregion

    //region Active networks manipulation
    fun getActiveNetworksCollection(): Collection<SocialNetwork> = activeNetworksMap.values

    fun addActiveNetworkEntity(socialNetwork: SocialNetwork) {
        activeNetworksMap[socialNetwork.type] = socialNetwork
    }

    fun isNetworkSuggestionSelectedAsActive(socialNetwork: SocialNetwork): Boolean {
        val activeNetwork = activeNetworksMap[socialNetwork.type]
        // A different network of the same type gives false, as decided by SocialNetwork equality.
        return activeNetwork != null && activeNetwork == socialNetwork
    }

    fun removeActiveNetworkEntity(networkEntity: SocialNetwork) {
        // Removes whatever network is active for this type, even when it is not the one passed in.
        activeNetworksMap.remove(networkEntity.type)
    }
    //endregion
}
