package com.dormezo.activities.sync.list_adapters

import com.dormezo.db.wrong_matches.WrongMatchesDTO
import com.dormezo.entities.WrongMatchType
import com.dormezo.sync.sync_model.Match
import com.dormezo.sync.sync_model.MatchSource
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.utils.analytics.AnalyticsService
import logging.Logger
import java.lang.reflect.Constructor

object ContactExtraDataHelper {

    /**
     * helper function to convert a list of contactEntity to a list of [ContactExtraData] with a given class type.
     */
    fun convertContactsToExtraData(contactEntities: List<SyncContactHolder>, clazz: Class<out ContactExtraData>): ArrayList<ContactExtraData> {
        val contactsExtraDataList = ArrayList<ContactExtraData>()
        val publicConstructor: Constructor<out ContactExtraData>
        try {
            publicConstructor = clazz.getConstructor(SyncContactHolder::class.java)
        } catch (e: NoSuchMethodException) {
            AnalyticsService.trackException("ContactExtraDataHelper:convertContactsToExtraData", e)
            Logger.logThrowable(e)
            return contactsExtraDataList
        }

        for (contactEntity in contactEntities) {
            try {
                contactsExtraDataList.add(publicConstructor.newInstance(contactEntity))
            } catch (e: Exception) {
                AnalyticsService.trackException("ContactExtraDataHelper:convertContactsToExtraData", e)
                Logger.logThrowable(e)
            }

        }

        return contactsExtraDataList
    }

    /**
     * Retrieve the contacts, each one with the list of matches that user chose as active networks.
     *
     * @param contactsData - list of extraData about contacts
     * @param wrongMatchesList - this list will be filled by wrong matches if there are
     * @return - the list of active contacts
     */
    fun retrieveMatchedContactList(contactsData: List<ContactExtraData>, wrongMatchesList: MutableList<WrongMatchesDTO>): List<SyncContactHolder> =
            contactsData.mapNotNull { retrieveMatchedContact(it, wrongMatchesList) }

    /**
     * Retrieve the contact, with the list of matches that user chose as active networks.
     */
    private fun retrieveMatchedContact(contactExtraData: ContactExtraData, wrongMatchList: MutableList<WrongMatchesDTO>): SyncContactHolder? {
        val contactEntity = contactExtraData.contactEntity
        val activeNetworksMap = contactExtraData.activeNetworksMap

        // AndroidContact can have multiple matching networks for the same network-type, the user must choose only SINGLE matching network to be active
        // remove the contact's non-active matching networks, and add the active ones
        for (matchNetworkEntity in contactExtraData.originalMatchedNetworksCopy) {
            val matchSocialNetworkType = matchNetworkEntity.type

            val activeNetworkEntity = activeNetworksMap[matchSocialNetworkType]
            // The user left this type with no active network: drop the match and record it as
            // wrong. It is MANUAL when the contact's match was added by hand, otherwise AUTOMATIC.
            if (activeNetworkEntity == null) {
                contactEntity.removeMatchByNetworkType(matchSocialNetworkType, matchNetworkEntity.uId)

                if (contactEntity.isMatchAdded)
                    wrongMatchList.add(createWrongMatchEntity(contactEntity, matchNetworkEntity, WrongMatchType.MANUAL))
                else
                    wrongMatchList.add(createWrongMatchEntity(contactEntity, matchNetworkEntity, WrongMatchType.AUTOMATIC))
            } else if (matchNetworkEntity != activeNetworkEntity) {
                contactEntity.removeMatchByNetworkType(matchSocialNetworkType, matchNetworkEntity.uId)
                contactEntity.addMatch(Match(activeNetworkEntity, activeNetworkEntity.type, MatchSource.MANUAL))
                wrongMatchList.add(createWrongMatchEntity(contactEntity, matchNetworkEntity, WrongMatchType.MANUAL))
            } else
                when (contactExtraData) {
                //add all user chosen conflicting networks as manual matches.
                    is ContactExtraDataForConflicts -> {
                        // The guard keeps an already present match from being added twice.
                        if (!contactEntity.matchedNetworksMap.containsValue(activeNetworkEntity))
                            contactEntity.addMatch(Match(activeNetworkEntity, activeNetworkEntity.type, MatchSource.MANUAL))
                    }
                //add all user chosen matching networks as automatic matches.
                    else -> {
                        if (!contactEntity.matchedNetworksMap.containsValue(activeNetworkEntity))
                            contactEntity.addMatch(Match(activeNetworkEntity, activeNetworkEntity.type, MatchSource.AUTOMATIC))
                    }
                }
        }

        //insert user chosen networks whose type has no match yet as manual matches
        for ((key1, activeNetworkEntity) in activeNetworksMap)
            if (!contactEntity.matchedMap.containsKey(key1))
                contactEntity.addMatch(Match(activeNetworkEntity, key1, MatchSource.MANUAL))

        //active contacts must have at least one active network
        return if (contactExtraData.getActiveNetworksCollection().isEmpty()) null else contactEntity
    }

    /**
     * helper function to create a [WrongMatchesDTO] for the given contact, network and wrong match type.
     */
    private fun createWrongMatchEntity(contactEntity: SyncContactHolder, currentMatchingNetworkEntity: SocialNetwork, wrongMatchType: WrongMatchType) = WrongMatchesDTO(0L,
            contactEntity.contact.contactKey,
            contactEntity.contact.id,
            currentMatchingNetworkEntity.uId,
            currentMatchingNetworkEntity.type.socialNetworkTypeStr,
            wrongMatchType.dbValue)
}
