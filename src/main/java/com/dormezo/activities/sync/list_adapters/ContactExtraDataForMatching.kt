package com.dormezo.activities.sync.list_adapters

import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder

/**
 * This class manages how to display the list of a contact matching, where the contact's matches
 * (these matches together will create the list of OriginalSuggestions) start as active networks.
 */
class ContactExtraDataForMatching(contactEntity: SyncContactHolder) : ContactExtraData(contactEntity) {
    /**
     * One pair per entry in matchedNetworksMap.
     */
    override fun getMatchesToOffer(): ArrayList<Pair<SocialNetworkType, SocialNetwork>> {
        val list = ArrayList<Pair<SocialNetworkType, SocialNetwork>>()

        for ((matchSocialNetworkType, matchNetworkEntity) in contactEntity.matchedNetworksMap)
            list.add(matchSocialNetworkType to matchNetworkEntity)

        return list
    }

    /**
     * The base initializer has already filled originalMatchedNetworksCopy here, so every current
     * match starts active.
     */
    init {
        makeOriginalSuggestedNetworksActive()
    }

    //    we should make the original matching suggestions as active, and then also the user should be able to make some other changes -add some other networks as active or even remove active networks
    private fun makeOriginalSuggestedNetworksActive() {
        // Two matches of the same type would leave only the later one active.
        originalMatchedNetworksCopy.forEach { networkEntity -> addActiveNetworkEntity(networkEntity) }
    }
}
