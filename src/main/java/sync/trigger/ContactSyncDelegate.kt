/*
 * Forwards contact sync requests to a new ManualMatchHandler on every call. syncContact calls
 * addManualMatch and syncContactUpdate calls markWrongMatch, each with the same holder, network
 * and listener. Only syncContactUpdate accepts a null listener.
 */
package sync.trigger

import app.launch.ManualMatchHandler
import com.dormezo.device.update.ContactsUpdatersManager
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder

class ContactSyncDelegate {

    fun syncContact(syncContactHolder: SyncContactHolder,
                         networkEntity: SocialNetwork,
                         listener: ContactsUpdatersManager.ContactUpdatesListener) {

        ManualMatchHandler().addManualMatch(syncContactHolder, networkEntity, listener = listener)
    }

    fun syncContactUpdate(syncContactHolder: SyncContactHolder,
                                networkEntity: SocialNetwork,
                               listener: ContactsUpdatersManager.ContactUpdatesListener?) {
        ManualMatchHandler().markWrongMatch(syncContactHolder, networkEntity, listener = listener)
    }
}
