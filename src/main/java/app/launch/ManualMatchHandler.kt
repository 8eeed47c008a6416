/*
 * Applies a user's manual decision about which social network profile belongs to a device contact.
 * addManualMatch deletes any stored wrong-match record for that network, clears cached images,
 * attaches the network as a MANUAL match and runs a ContactsUpdatersManager update. markWrongMatch
 * works the other way: it removes the match, runs the update through a forwarding listener,
 * records the wrong match locally and, where the network type allows, on the server. Both paths
 * use the shared images manager and the wrong-matches DAO. The forwarding listener deletes the raw
 * contact once no matched networks remain, then passes each callback on.
 */
package app.launch

import androidx.annotation.WorkerThread
import com.dormezo.adapters.SmartCloudSyncAdapter
import com.dormezo.db.DBProvider
import com.dormezo.db.wrong_matches.WrongMatchesDTO
import com.dormezo.device.update.ContactUpdatesHolder
import com.dormezo.device.update.ContactsUpdatersManager
import com.dormezo.device.update.ContactsUpdatersManager.ContactUpdatesListener
import com.dormezo.entities.WrongMatchType
import com.dormezo.sync.sync_model.Match
import com.dormezo.sync.sync_model.MatchSource
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.syncmeapp.App
import com.dormezo.utils.images.ContactImagesManager
import contacts.DeviceContactOperations
import app.contacts.lookup.ContactUriCache

class ManualMatchHandler {
    private val imagesManager: ContactImagesManager = ContactImagesManager.INSTANCE
    @WorkerThread
    fun addManualMatch(
        syncContactHolder: SyncContactHolder,
        socialNetwork: SocialNetwork,
        listener: ContactUpdatesListener
    ) {
        //first, remove the wrong match for it if exists
        val wrongMatchesDao = DBProvider.instance.database.wrongMatchesDao
        // The map is keyed by contact URI, so the next lookup builds that URI from the lookup key
        // and contact id; a contact with no entry yields null and nothing is deleted.
        val wrongMatches = wrongMatchesDao.getWrongMatchesMap(App.getAppContext())

        val lookupKey = syncContactHolder.contact.contactKey
        val currentContactWrongMatches = wrongMatches[ContactUriCache.lookupContactUri(
            App.getAppContext(),
            lookupKey,
            syncContactHolder.contact.id
        )]

        if (currentContactWrongMatches != null && currentContactWrongMatches.isNotEmpty()) {
            // Only the first record whose networkId equals the network's uId is deleted, because
            // the loop breaks right after it.
            for (wrongMatch in currentContactWrongMatches) {
                if (socialNetwork.uId == wrongMatch.networkId) {
                    DBProvider.instance.database.wrongMatchesDao.delete(wrongMatch)
                    break
                }
            }
        }

        //prepare to start sync
        imagesManager.deleteAllImagesForContact(lookupKey)
        syncContactHolder.addMatch(Match(socialNetwork, socialNetwork.type, MatchSource.MANUAL))

        //start updating the contact
        val updaterManager = ContactsUpdatersManager(syncContactHolder, listener)
        // The caller's listener is handed over directly here, unlike in markWrongMatch, so no raw
        // contact deletion is attached to this update.
        updaterManager.update()
    }

    fun markWrongMatch(
        syncContactHolder: SyncContactHolder,
        networkEntity: SocialNetwork,
        listener: ContactUpdatesListener?
    ) {
        val networkId = networkEntity.uId
        //remove contact's match and update
        syncContactHolder.removeMatchByNetworkType(networkEntity.type, networkId)
        val forwardingListener = ForwardingUpdatesListener(listener)
        val updaterManager = ContactsUpdatersManager(syncContactHolder, forwardingListener)
        updaterManager.update()

        // With a null uId no wrong-match record is stored locally or on the server, but the match
        // removal, update and image deletion still happen.
        if (networkId != null) {
            //inset the wrong match to local DB
            var wrongMatch = WrongMatchesDTO(
                            0,
                            syncContactHolder.contact.contactKey,
                            syncContactHolder.contact.id,
                            networkId, networkEntity.type.socialNetworkTypeStr,
                            WrongMatchType.MANUAL.dbValue
                    )

            DBProvider.instance.database.wrongMatchesDao.insert(wrongMatch)

            val wrongNetworks = HashSet<SocialNetwork>()
            wrongNetworks.add(networkEntity)
            // The local record is always inserted, while the server copy is sent only for network
            // types that allow it.
            if (networkEntity.type.isAllowedToSendToServer()) {
                SmartCloudSyncAdapter.insertWrongMatch(
                    syncContactHolder.contact,
                    wrongNetworks
                )
            }
        }

        imagesManager.deleteAllImagesForContact(syncContactHolder.contact.contactKey)
    }

    private class ForwardingUpdatesListener(private val listener: ContactUpdatesListener?) :
        ContactUpdatesListener {
        override fun onContactError(syncContactHolder: SyncContactHolder) {
            // A null wrapped listener turns every forwarded callback into a no-op.
            listener?.onContactError(syncContactHolder)
        }

        override fun onContactProcessed(
            isSuccess: Boolean,
            syncContactHolder: SyncContactHolder,
            contactUpdatesHolder: ContactUpdatesHolder
        ) {
            // This is checked on every processed callback, whatever isSuccess is. The raw contact
            // is deleted and its id reset to 0 before the wrapped listener sees the holder.
            if (syncContactHolder.matchedNetworks.size == 0) {
                //we've removed the last match. this means we need to remove the raw contact also
                DeviceContactOperations.deleteRawContact(syncContactHolder.contact.rawContactId)
                syncContactHolder.contact.rawContactId = 0
            }

            listener?.onContactProcessed(isSuccess, syncContactHolder, contactUpdatesHolder)
        }

        override fun onContactUpdated(
            syncContactHolder: SyncContactHolder,
            contactUpdatesHolder: ContactUpdatesHolder
        ) {
            listener?.onContactUpdated(syncContactHolder, contactUpdatesHolder)
        }

        override fun onProcessFinished() {
            listener?.onProcessFinished()
        }
    }
}
