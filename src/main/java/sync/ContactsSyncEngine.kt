/*
 * Runs one contacts sync on the calling worker thread, checking isStopped between steps and
 * returning quietly once it is true. run wraps sync in a retry loop. A failed background sync ends
 * with an error event, while a foreground sync waits for the error result and reruns the whole
 * sync if it asks to retry. sync uploads the device contacts with the allowed networks and asks
 * the server for profiles by phone. It turns the answers into matches or conflicts and lets a
 * foreground user mark wrong matches. Finally it writes the changed contacts and records counts in
 * shared preferences.
 */
package sync

import android.annotation.SuppressLint
import androidx.annotation.WorkerThread
import app.callerid.convert.ContactHolderConverter
import app.callerid.convert.SocialNetworkBasicConverter
import app.callerid.convert.SocialNetworkToDtoConverter
import app.contacts.DeviceContactMapper
import app.prefs.SharedPrefsProvider
import app.sync.manager.SocialNetworkManagers
import app.sync.model.DeviceSyncRequest
import com.dormezo.adapters.SmartCloudSyncAdapter
import com.dormezo.db.DBProvider
import com.dormezo.device.update.ContactUpdatesHolder
import com.dormezo.device.update.ContactsUpdatersManager
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.events.SyncConnectingStartedEvent
import com.dormezo.sync.events.SyncErrorEvent
import com.dormezo.sync.events.SyncFinishedEvent
import com.dormezo.sync.events.SyncNewMatchesFoundEvent
import com.dormezo.sync.events.SyncStartedEvent
import com.dormezo.sync.sync_model.Conflict
import com.dormezo.sync.sync_model.Match
import com.dormezo.sync.sync_model.MatchSource
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.syncmeapp.App
import com.dormezo.syncmecore.log.ErrorLogger
import com.dormezo.utils.PhoneUtil
import com.dormezo.web_services.responses.BaseDCResponse
import com.dormezo.web_services.smartcloud.SMServicesFacade
import syncresults.SyncErrorResult
import java.util.concurrent.CountDownLatch

/**
 * One contacts sync: uploads the address book, asks the server which profiles belong to its
 * phones, lets the user confirm (foreground only) and writes the accepted matches to the contacts.
 */
internal object ContactsSyncEngine {

    @WorkerThread
    fun run(header: SyncManager.SyncHeader, isStopped: () -> Boolean) {
        // Sent once per run, while SyncConnectingStartedEvent repeats with each retry.
        SyncStartedEvent().dispatch()
        while (!isStopped()) {
            try {
                sync(header, isStopped)
                return
            } catch (e: InterruptedException) {
                // An interrupt, such as one raised in writeToAddressBook while waiting, ends the
                // run with neither an error event nor a finished event.
                return
            } catch (e: Exception) {
                if (isStopped()) return
                ErrorLogger.logError(e)
                val errorEvent = SyncErrorEvent(e)
                // A background sync has no screen to ask; a foreground one waits for retry or stop.
                if (header.isBackground) {
                    errorEvent.dispatch()
                    return
                }
                // A null answer, or one that is not a SyncErrorResult, counts as no retry.
                if ((errorEvent.dispatchAndWait() as? SyncErrorResult)?.shouldRetry() != true) return
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Throws(Exception::class)
    private fun sync(header: SyncManager.SyncHeader, isStopped: () -> Boolean) {
        SyncConnectingStartedEvent().dispatch()
        val holders = DeviceContactMapper.loadAllContacts(true).map { SyncContactHolder(it) }
        if (isStopped()) return
        val service = SMServicesFacade.INSTANCE.syncWebService

        val request = DeviceSyncRequest().apply {
            setOperatingSystem("android")
            setAndroidId(PhoneUtil.getAndroidId(App.getInstance()))
            // Only networks whose type may be sent to the server go into the upload.
            setNetworks(SocialNetworkToDtoConverter().convertFirst(
                SocialNetworkManagers.getSocialNetworksByType().values.filter { it.type.isAllowedToSendToServer() }))
            setContacts(ContactHolderConverter().convertFirst(holders))
        }
        // checkResponse throws on a missing or unsuccessful reply, and run handles that like any
        // other failure.
        checkResponse(service.updateUser(request))
        if (isStopped()) return

        // Maps each phone to every holder listing it, so one server answer for a shared number
        // reaches all of those contacts.
        val holdersByPhone = HashMap<String, MutableList<SyncContactHolder>>()
        for (holder in holders) {
            for (phone in holder.contact.allPhones) holdersByPhone.getOrPut(phone) { ArrayList() }.add(holder)
        }
        // With no phones at all, the lookup request is skipped.
        if (holdersByPhone.isNotEmpty()) {
            val response = service.getNetworksByPhone(ArrayList(holdersByPhone.keys), null, false)
            checkResponse(response)
            addServerMatches(response.data.orEmpty().flatMap { user ->
                val networks = SocialNetworkBasicConverter.toSocialNetworks(user.networkBasicObject.orEmpty())
                // A reply whose phone is not in the map matches no holder and is dropped.
                holdersByPhone[user.phoneNumber].orEmpty().map { it to networks }
            })
        }
        if (isStopped()) return

        val matched = holders.filter { it.isMatchAdded }
        val conflicting = holders.filter { it.conflictedNetworks.isNotEmpty() }
        if (matched.isNotEmpty() || conflicting.isNotEmpty()) {
            val event = SyncNewMatchesFoundEvent(matched, conflicting)
            if (header.isBackground) {
                event.dispatch()
            } else {
                val result = event.dispatchAndWait()
                // A null result ends the sync before anything is written or recorded.
                if (isStopped() || result == null) return
                saveWrongMatches((result as WrongMatchesHolder).wrongMatches.orEmpty())
            }
        }

        // Only holders whose matches changed in either direction are written.
        val toWrite = holders.filter { it.isMatchAdded || it.isMatchRemoved }
        val synced = writeToAddressBook(toWrite)
        if (isStopped()) return
        // What AppPreferences reads of the last finished sync (lastSyncTime, numberOfContactsUpdatedLastSync, matchedContactsAmount)
        SharedPrefsProvider.getSharedPrefs(App.context).edit().putLong("lastsync", System.currentTimeMillis())
            .putInt("pref_num_of_contacts_updated_last_sync", synced.size).putInt("matchedContactsAmount", matched.size).apply()
        // Gets the holders with added matches and, separately, the holders the updater reported as
        // changed.
        SyncFinishedEvent(toWrite.filter { it.isMatchAdded }, synced).dispatch()
    }

    /** A contact with one profile of a network gets it as a match; several become conflicts. */
    private fun addServerMatches(found: List<Pair<SyncContactHolder, List<SocialNetwork>>>) {
        // Rejected matches are keyed by contact key, network type code and network user id.
        val wrong = DBProvider.instance.database.wrongMatchesDao.getAll()
            .map { Triple(it.contactKey, it.networkType, it.networkId) }.toSet()
        val byHolder = LinkedHashMap<SyncContactHolder, LinkedHashSet<SocialNetwork>>()
        // Merges the answers one holder got through several phones; the set drops profiles that
        // are equal and keeps first-seen order.
        for ((holder, networks) in found) byHolder.getOrPut(holder) { LinkedHashSet() }.addAll(networks)
        for ((holder, networks) in byHolder) {
            val known = holder.matchedMap
            // Skips profiles with no type, types the holder already has a match for, and profiles
            // marked wrong. Example: one new LinkedIn profile becomes a match, while two become
            // two conflicts scored 0.0.
            networks.filter { it.type != null && !known.containsKey(it.type) &&
                    Triple(holder.contact.contactKey, it.type.socialNetworkTypeStr, it.uId) !in wrong }
                .groupBy { it.type }
                .forEach { (type: SocialNetworkType, profiles) ->
                    if (profiles.size == 1) holder.addMatch(Match(profiles[0], type, MatchSource.SERVER))
                    else profiles.forEach { holder.addConflict(Conflict(it, type, 0.0, MatchSource.SERVER)) }
                }
        }
    }

    private fun saveWrongMatches(wrongMatches: List<com.dormezo.db.wrong_matches.WrongMatchesDTO>) {
        if (wrongMatches.isEmpty()) return
        val dao = DBProvider.instance.database.wrongMatchesDao
        // Each row is stored locally before the upload, so an upload failure, which is only
        // logged, leaves the local records in place.
        wrongMatches.forEach { dao.insert(it) }
        try {
            SmartCloudSyncAdapter.insertWrongMatches(wrongMatches.filter {
                // Only types allowed to go to the server are uploaded, and unknown type codes are
                // left out.
                SocialNetworkType.getNetworkTypeFromNetworkTypeStr(it.networkType)?.isAllowedToSendToServer() == true
            })
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    /** Writes the holders' matches and their data to the address book; returns those changed. */
    @Throws(InterruptedException::class)
    private fun writeToAddressBook(holders: List<SyncContactHolder>): List<SyncContactHolder> {
        if (holders.isEmpty()) return emptyList()
        // The listener's calls are collected under a lock, and the latch blocks this thread until
        // onProcessFinished counts down.
        val done = CountDownLatch(1)
        val updated = ArrayList<SyncContactHolder>()
        val manager = ContactsUpdatersManager(holders, object : ContactsUpdatersManager.ContactUpdatesListener {
            override fun onContactProcessed(didChange: Boolean, syncContactHolder: SyncContactHolder, updatesHolder: ContactUpdatesHolder) = Unit

            override fun onContactUpdated(syncContactHolder: SyncContactHolder, updatesHolder: ContactUpdatesHolder) {
                synchronized(updated) { updated.add(syncContactHolder) }
            }

            override fun onContactError(syncContactHolder: SyncContactHolder) = Unit

            override fun onProcessFinished() = done.countDown()
        })
        manager.update()
        try {
            done.await()
        } catch (e: InterruptedException) {
            // The updater is told to stop before the interrupt is rethrown to run, which then ends
            // quietly.
            manager.stopUpdate()
            throw e
        }
        // Returns a copy taken under the same lock the listener adds with.
        return synchronized(updated) { ArrayList(updated) }
    }

    private fun checkResponse(response: BaseDCResponse?) {
        if (response == null || !response.isSuccess) {
            // The message carries the reply's error code and description, which read "null null"
            // when there is no reply.
            throw IllegalStateException("sync request failed: " + response?.errorCode + " " + response?.errorDescription)
        }
    }
}
