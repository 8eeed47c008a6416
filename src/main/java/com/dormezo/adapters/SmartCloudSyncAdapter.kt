package com.dormezo.adapters

import androidx.annotation.WorkerThread
import app.callerid.convert.ContactHolderConverter
import app.callerid.convert.SocialNetworkToDtoConverter
import app.contacts.ContactCache
import app.sync.model.DeviceSyncRequest
import com.dormezo.db.wrong_matches.WrongMatchesDTO
import com.dormezo.entities.MeCardEntity
import com.dormezo.entities.request.WrongMatch
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmeapp.App
import com.dormezo.utils.PhoneUtil
import com.dormezo.web_services.responses.BaseDCResponse
import com.dormezo.web_services.smartcloud.SMServicesFacade
import com.dormezo.web_services.smartcloud.mecard.response.DCUploadMeCardResponse
import responses.UserUpdateResponse
import com.dormezo.entities.WrongMatchType

/**
 * Sends the app's own sync data (user, wrong matches, MeCard) to the SmartCloud server.
 * Every call blocks and throws on failure.
 */
object SmartCloudSyncAdapter {

    private const val OPERATING_SYSTEM = "android"

    /** Registers the user's networks and contacts; networks not allowed on the server are left out. */
    @JvmStatic
    @WorkerThread
    @Throws(Exception::class)
    fun insertUser(
        networks: Map<SocialNetworkType, SocialNetwork>,
        contactHolders: List<SyncContactHolder>,
        isFromUpgradeProcess: Boolean
    ): UserUpdateResponse {
        val request = DeviceSyncRequest()
        request.setOperatingSystem(OPERATING_SYSTEM)
        request.setAndroidId(PhoneUtil.getAndroidId(App.getInstance()))
        request.setNetworks(
            SocialNetworkToDtoConverter().convertFirst(networks.values.filter { it.type.isAllowedToSendToServer() })
        )
        request.setContacts(ContactHolderConverter().convertFirst(contactHolders))
        return SMServicesFacade.INSTANCE.getSyncWebService().insertUser(request, isFromUpgradeProcess)
    }

    /** Reports networks the user marked as wrongly matched to this contact. */
    @JvmStatic
    @WorkerThread
    @Throws(Exception::class)
    fun insertWrongMatch(contact: SyncDeviceContact, wrongNetworks: Collection<SocialNetwork>): BaseDCResponse {
        val phones = contact.allPhones
        val wrongMatches = wrongNetworks.map {
            WrongMatch(phones, it.uId, it.type.socialNetworkTypeStr, WrongMatchType.MANUAL.dbValue)
        }
        return SMServicesFacade.INSTANCE.getSyncWebService().insertWrongMatches(wrongMatches)
    }

    /** Reports stored wrong matches; one whose contact is gone from the address book is skipped. */
    @JvmStatic
    @WorkerThread
    @Throws(Exception::class)
    fun insertWrongMatches(wrongMatches: Collection<WrongMatchesDTO>): BaseDCResponse {
        val requests = wrongMatches.mapNotNull { dto ->
            val contact = ContactCache.loadContact(dto.contactKey, dto.contactId, true) ?: return@mapNotNull null
            WrongMatch(contact.allPhones, dto.networkId, dto.networkType, dto.wrongMatchType)
        }
        return SMServicesFacade.INSTANCE.getSyncWebService().insertWrongMatches(requests)
    }

    @JvmStatic
    @WorkerThread
    @Throws(Exception::class)
    fun saveMeCard(meCard: MeCardEntity): DCUploadMeCardResponse =
        SMServicesFacade.INSTANCE.getMeCardWebService().saveMeCard(meCard)
}
