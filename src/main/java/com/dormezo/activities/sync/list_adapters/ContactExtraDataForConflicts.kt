package com.dormezo.activities.sync.list_adapters

import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder

/**
 * This class manages how to display the list of a contact conflicts, where already there is one match we want to show to the user
 * the others conflicts (these conflicts together will create the list of OriginalSuggestions), and the process is first there are no active networks
 * and only after the user click and choose active networks they will be marked as selected..!
 */
class ContactExtraDataForConflicts(contactEntity: SyncContactHolder) : ContactExtraData(contactEntity) {

    /**
     * Runs after the base initializer and swaps the matched snapshot for the conflict candidates.
     * Nothing is made active, so the user starts with no selection.
     */
    init {
        makeConflictedNetworksAsOriginalSuggestions()
    }

    /**
     * One pair per candidate, so several pairs may share a type. For example, two candidates for
     * one type give two pairs.
     */
    override fun getMatchesToOffer(): ArrayList<Pair<SocialNetworkType, SocialNetwork>> {
        val list = ArrayList<Pair<SocialNetworkType, SocialNetwork>>()

        for ((networkType, matches) in contactEntity.conflictedNetworksMap) {
            for (match in matches)
                list.add(networkType to match)
        }

        return list
    }

    //    make the conflicting matches the original suggestions
    private fun makeConflictedNetworksAsOriginalSuggestions() {
        // Flattens every type's candidates. The HashSet drops a network that appears under more
        // than one type.
        originalMatchedNetworksCopy = HashSet(contactEntity.conflictedNetworksMap.values.flatMap { set -> set })
    }
}
