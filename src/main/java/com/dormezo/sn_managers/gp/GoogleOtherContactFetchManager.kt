/*
 * Pulls the signed-in account's Google "other contacts" through the People API, keeps a cached
 * basic list and per-contact timestamp maps in GPCacheManager, and turns a capped batch of
 * not-yet-enriched entries into full Person records by creating them as real contacts with a wide
 * read mask. fetchEnrichedOtherContactsFromPeopleAPI drives the flow: queryOtherContacts pages the
 * list, incrementally when a sync token is cached; filterOutOtherContactsByPeople drops entries
 * that match known people; syncOtherContactsWithCache merges the rest into the cached list;
 * cleanTimeStampsCaches prunes stale keys; and copyContactsFromOtherContacts runs the batch
 * creates. The created contacts' resource names go to GoogleOtherContactsRemovalWorker, and
 * deleteContacts removes such contacts in 500-name batches. Each request loop retries HTTP 429
 * with doubling sleeps, and the batch steps spread chunks over a ForkJoinPool of at most ten
 * threads.
 */
package com.dormezo.sn_managers.gp

import android.content.Context
import androidx.annotation.WorkerThread
import app.collections.isSequenceEmpty
import app.collections.mapSize
import app.collections.removeAllKeys
import app.report.CrashReporter
import app.util.DeviceUtils
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.services.people.v1.PeopleService
import com.google.api.services.people.v1.model.BatchCreateContactsRequest
import com.google.api.services.people.v1.model.BatchDeleteContactsRequest
import com.google.api.services.people.v1.model.ContactToCreate
import com.google.api.services.people.v1.model.Person
import com.dormezo.job_task.GoogleOtherContactsRemovalWorker
import com.dormezo.sn_managers.gp.cache.GPCacheManager
import com.dormezo.sn_managers.gp.entities.GPCurrentUser
import com.dormezo.sn_managers.gp.entities.GPOtherContact
import com.dormezo.sn_managers.gp.entities.GPUser
import com.dormezo.syncmeapp.App
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

object GoogleOtherContactFetchManager {
    /**
     * Read mask for the paged other-contacts listing; only these fields reach
     * GPOtherContact.createFromPerson and the match filter.
     */
    private const val BASIC_FIELDS_MASK = "emailAddresses,names,phoneNumbers"
    /**
     * Read mask sent with batchCreateContacts, so each returned Person carries all of these
     * fields; it is public, so code outside this object can reuse it.
     */
    const val ENRICHED_FIELDS_MASK = "addresses,ageRanges,birthdays,coverPhotos,emailAddresses,genders,metadata,names,nicknames,occupations,organizations,phoneNumbers,photos,urls"

    /**
     * Retry is attempted only for this HTTP status; any other API error ends the current request
     * loop at once.
     */
    private const val ERROR_CODE__TOO_MANY_REQUESTS = 429
    /**
     * Backoff stops once the wait reaches this cap. Starting at 1000 ms, the waits run 1000, 2000
     * and 4000, then the wait becomes min(8000, 5000) = 5000, which fails the "< MAX" test, so a
     * fourth 429 in a row is not retried.
     */
    private const val MAX_BACKOFF_IN_MS = 5_000L
    private const val INITIAL_BACKOFF_IN_MS = 1_000L

    /**
     * Set by queryOtherContacts: a successful run with no sync token gives ENTIRE_LIST, a
     * successful run with a token gives UPDATED_LIST, and any failure gives PARTIAL_LIST. Only
     * ENTIRE_LIST lets the cache replace the list outright and prune timestamp keys.
     */
    enum class OtherContactsQueryResultStatus {
        FETCHED_ENTIRE_LIST_SUCCESSFULLY,
        FETCHED_PARTIAL_LIST_DUE_TO_ERROR,
        FETCHED_UPDATED_LIST
    }

    /**
     * syncToken is filled only on success; the error paths leave it null, which the caller then
     * stores in place of the old token.
     */
    private class OtherContactsQueryResult(val items: MutableList<Person>,
                                           val status: OtherContactsQueryResultStatus,
                                           val syncToken: String? = null)

    /**
     * Cap on how many contacts one fetch call sends to batchCreateContacts; the selection logic
     * sorts before cutting the list down to this size.
     */
    private val MAX_OTHER_CONTACTS_TO_HANDLE = 1_000

    /**
     * Links the other-contact resource name used as the cache key to the Person that
     * batchCreateContacts returned for it.
     */
    class EnrichedPerson(val otherContactsResourceName: String, val person: Person)

    class OtherContactsQueryEnrichedResult(val items: List<EnrichedPerson>) {
        override fun toString(): String {
            return super.toString()
        }
    }

    @WorkerThread
    @Synchronized
    fun fetchEnrichedOtherContactsFromPeopleAPI(services: GoogleOuthHelper.Services?,
                                                cache: GPCacheManager,
                                                peopleToFilterOut: List<Person>): OtherContactsQueryEnrichedResult {
        if (services == null) {
            return OtherContactsQueryEnrichedResult(ArrayList(0))
        }

        val otherContactsService = services.otherContactsService
        val peopleService = services.peopleService

        // A missing or blank cached token becomes null, which makes queryOtherContacts do a full
        // listing and report FETCHED_ENTIRE_LIST_SUCCESSFULLY on success.
        val cachedSyncToken = cache.getValueFromCache("GOOGLE_PEOPLE_OTHER_CONTACTS__SYNC_TOKEN") as? String
        val requestedSyncToken = if (cachedSyncToken.isNullOrBlank()) null else cachedSyncToken
        val queryResult = queryOtherContacts(otherContactsService, true, requestedSyncToken)

        // Filtering runs before the cache merge, so matched entries never enter the cached basic
        // list on this run.
        filterOutOtherContactsByPeople(queryResult.items, peopleToFilterOut)

        val cachedOtherContactsBasicList = syncOtherContactsWithCache(cache, queryResult)

        val queryStatus = queryResult.status

        @Suppress("UNCHECKED_CAST")
        val cachedEnrichedOtherContactsMap = cache.getValueFromCache("GOOGLE_PEOPLE_OTHER_CONTACTS__RESOURCE_NAME_TO_ENRICHED_TIMES_STAMP") as? HashMap<String, Long>

        @Suppress("UNCHECKED_CAST")
        val cachedHandledOtherContactsMap = cache.getValueFromCache("GOOGLE_PEOPLE_OTHER_CONTACTS__RESOURCE_NAME_TO_HANDLED__TIMES_STAMP") as? HashMap<String, Long>

        // This runs before selection, so on a full listing the two maps no longer hold keys for
        // contacts that have disappeared.
        cleanTimeStampsCaches(queryStatus, cachedEnrichedOtherContactsMap, cachedHandledOtherContactsMap, cachedOtherContactsBasicList, cache)

        // Contacts whose resource name is already a key in the enriched map are skipped. With no
        // enriched map, every cached contact is a candidate.
        var contactsToOperateOn = if (cachedEnrichedOtherContactsMap.isNullOrEmpty()) {
            cachedOtherContactsBasicList.toMutableList()
        } else {
            cachedOtherContactsBasicList.asSequence().filterNot { cachedEnrichedOtherContactsMap.containsKey(it.resourceName) }.toMutableList()
        }

        // Sorting happens only when the list is over the cap. compareValues orders null before any
        // Long, so contacts with no handled timestamp come first, followed by the oldest stamps.
        // For example, 1500 candidates keep the 1000 that were never handled or were handled
        // longest ago.
        if (contactsToOperateOn.size > MAX_OTHER_CONTACTS_TO_HANDLE && MAX_OTHER_CONTACTS_TO_HANDLE > 0) {
            if (!cachedHandledOtherContactsMap.isNullOrEmpty()) {
                // least recently handled contacts first
                contactsToOperateOn.sortWith(Comparator { contact1: GPOtherContact, contact2: GPOtherContact ->
                    compareValues(cachedHandledOtherContactsMap[contact1.resourceName], cachedHandledOtherContactsMap[contact2.resourceName])
                })
            }

            contactsToOperateOn = contactsToOperateOn.asSequence().take(MAX_OTHER_CONTACTS_TO_HANDLE).toMutableList()
        }

        // The map is seeded with the enriched map's entries and gets the same current time for
        // every contact chosen this round. It is then written under the handled key, so the next
        // over-cap run sorts these contacts behind ones not yet stamped.
        if (contactsToOperateOn.isNotEmpty()) {
            val currentTimeStamp = System.currentTimeMillis()

            val updatedTimesStampsMap = HashMap<String, Long>(cachedEnrichedOtherContactsMap.mapSize() + contactsToOperateOn.size)
                .apply {
                    if (cachedEnrichedOtherContactsMap != null) {
                        putAll(cachedEnrichedOtherContactsMap)
                    }

                    for (contact in contactsToOperateOn) {
                        put(contact.resourceName, currentTimeStamp)
                    }
                }

            cache.putToHeavyCache("GOOGLE_PEOPLE_OTHER_CONTACTS__RESOURCE_NAME_TO_HANDLED__TIMES_STAMP", updatedTimesStampsMap)
        }

        // The token is saved even when no contacts are chosen, so the next call lists only
        // changes. After a failed query, the null token it stores forces a full listing next time.
        cache.putToLightCache("GOOGLE_PEOPLE_OTHER_CONTACTS__SYNC_TOKEN", if (queryResult.syncToken.isNullOrBlank()) null else queryResult.syncToken)

        if (contactsToOperateOn.isEmpty()) {
            return OtherContactsQueryEnrichedResult(ArrayList(0))
        }

        // Each returned person's resourceName is that of the newly created contact, not of the
        // other-contact entry; those are the names queued for removal.
        val enrichedPeople = copyContactsFromOtherContacts(peopleService, contactsToOperateOn)

        val resourceNamesToDelete = ArrayList<String>(enrichedPeople.size)

        for (enrichedPerson in enrichedPeople) {
            resourceNamesToDelete.add(enrichedPerson.person.resourceName)
        }

        val currentUser: GPUser? = cache.getValueFromCache("GET_CURRENT_USER_KEY") as? GPCurrentUser
        // Falls back to an empty string when no current user or email is cached. deleteContacts
        // treats a blank email as "skip the account check".
        val emailToCheck = currentUser?.emails?.getOrNull(0) ?: ""

        // schedule deletion of the newly created contacts
        GoogleOtherContactsRemovalWorker.schedule(App.getInstance(), resourceNamesToDelete, userEmail = emailToCheck)

        return OtherContactsQueryEnrichedResult(enrichedPeople.toMutableList())
    }

    /**
     * Returns the cached basic list that syncOtherContactsWithCache wrote, or null when nothing of
     * that type is cached.
     */
    fun getOtherContactsFromCache(cache: GPCacheManager): ArrayList<GPOtherContact>? {
        @Suppress("UNCHECKED_CAST")
        return cache.getValueFromCache("GOOGLE_PEOPLE_OTHER_CONTACTS__BASIC_LIST") as? ArrayList<GPOtherContact>
    }

    /**
     * Acts only after a full, successful listing, because an incremental or partial list cannot
     * show that a contact was removed. Keys missing from gpOtherContacts are dropped from both
     * maps, and each map is written back only when removeAllKeys reports a change.
     */
    private fun cleanTimeStampsCaches(status: OtherContactsQueryResultStatus,
                                      cachedEnrichedOtherContactsMap: HashMap<String, Long>?,
                                      cachedHandledOtherContactsMap: HashMap<String, Long>?,
                                      gpOtherContacts: ArrayList<GPOtherContact>,
                                      cache: GPCacheManager) {
        if (status != OtherContactsQueryResultStatus.FETCHED_ENTIRE_LIST_SUCCESSFULLY) {
            return
        }

        if ((cachedEnrichedOtherContactsMap.isNullOrEmpty() && cachedHandledOtherContactsMap.isNullOrEmpty())) {
            return
        }

        // A hash set makes each membership test constant time while both maps' keys are scanned.
        val otherContactsResourceNamesSet = gpOtherContacts.asSequence().map { it.resourceName }.toHashSet()
        val resourceNamesToRemove = HashSet<String>()

        if (!cachedEnrichedOtherContactsMap.isNullOrEmpty()) {
            for (resourceName in cachedEnrichedOtherContactsMap.keys) {
                if (!otherContactsResourceNamesSet.contains(resourceName)) {
                    resourceNamesToRemove.add(resourceName)
                }
            }

            if (cachedEnrichedOtherContactsMap.removeAllKeys(resourceNamesToRemove)) {
                cache.putToHeavyCache("GOOGLE_PEOPLE_OTHER_CONTACTS__RESOURCE_NAME_TO_ENRICHED_TIMES_STAMP", cachedEnrichedOtherContactsMap)
            }
        }

        if (!cachedHandledOtherContactsMap.isNullOrEmpty()) {
            // The set is reused for the second map, so it is cleared first. Otherwise, keys
            // gathered from the enriched map would also be removed from the handled map.
            resourceNamesToRemove.clear()

            for (resourceName in cachedHandledOtherContactsMap.keys) {
                if (!otherContactsResourceNamesSet.contains(resourceName)) {
                    resourceNamesToRemove.add(resourceName)
                }
            }

            if (cachedHandledOtherContactsMap.removeAllKeys(resourceNamesToRemove)) {
                cache.putToHeavyCache("GOOGLE_PEOPLE_OTHER_CONTACTS__RESOURCE_NAME_TO_HANDLED__TIMES_STAMP", cachedHandledOtherContactsMap)
            }
        }
    }

    @WorkerThread
    private fun copyContactsFromOtherContacts(peopleService: PeopleService.People, otherContactsList: List<GPOtherContact>): ConcurrentLinkedDeque<EnrichedPerson> {
        val personsList = ConcurrentLinkedDeque<EnrichedPerson>()

        if (otherContactsList.isEmpty()) {
            return personsList
        }

        val numTasks = otherContactsList.size / 200 + 1
        val forkJoinPool = ForkJoinPool(Math.min(numTasks, 10))

        for (threadPersonList in otherContactsList.asSequence().chunked(200)) {
            forkJoinPool.execute {
                // Resource names are collected in the same order as contactsToCreate, so index i
                // of the response is paired with the i-th requested contact.
                val otherContactResourceNames = ArrayList<String>()

                val contactsToCreate = ArrayList<ContactToCreate>(threadPersonList.size)
                for (gpOtherContact in threadPersonList) {
                    contactsToCreate.add(
                        ContactToCreate()
                            .setContactPerson(gpOtherContact.toPerson())
                    )

                    otherContactResourceNames.add(gpOtherContact.resourceName)
                }

                var waitInMillis = INITIAL_BACKOFF_IN_MS
                while (true) {
                    try {
                        val response = peopleService.batchCreateContacts(
                            BatchCreateContactsRequest()
                                .setContacts(contactsToCreate)
                                .setReadMask(ENRICHED_FIELDS_MASK)
                        ).execute()

                        // The pairing relies on createdPeople following request order. Entries
                        // with no person, or beyond the list of requested names, are skipped.
                        for ((index, personResponse) in response.createdPeople.withIndex()) {
                            val otherContactResourceName = otherContactResourceNames.getOrNull(index)
                            if (otherContactResourceName != null && personResponse.person != null) {
                                personsList.add(EnrichedPerson(otherContactResourceName, personResponse.person))
                            }
                        }
                    } catch (e: GoogleJsonResponseException) {
                        // Only a 429 within the backoff limit is retried. Any other API error, an
                        // exhausted backoff, or another exception ends the loop at the break
                        // below, and this chunk adds no results.
                        if (waitInMillis < MAX_BACKOFF_IN_MS) {
                            if (e.statusCode == ERROR_CODE__TOO_MANY_REQUESTS) {
                                Thread.sleep(waitInMillis)
                                waitInMillis = Math.min(2 * waitInMillis, MAX_BACKOFF_IN_MS)
                                continue
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    break
                }
            }
        }

        // shutdown stops new work, and the unbounded awaitTermination blocks until every chunk
        // task finishes, so the deque is complete when it is returned.
        forkJoinPool.shutdown()
        forkJoinPool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS)

        return personsList
    }

    /**
     * Builds email-to-people and phone-to-people indexes from peopleToFilterOut, so each other
     * contact is compared only with people who share one of its values. An item is removed in
     * place once any shared email, or else any shared phone, leads to a person for whom
     * hasSamePhonesAndEmails returns true.
     */
    private fun filterOutOtherContactsByPeople(otherContactsItems: MutableList<Person>, peopleToFilterOut: List<Person>) {
        val emailsToMatch = HashMap<String, ArrayList<Person>>()
        val phonesToMatch = HashMap<String, ArrayList<Person>>()
        for (person in peopleToFilterOut) {
            person.filteredEmailSequence?.forEach { email: String ->
                emailsToMatch.getOrPut(email) { ArrayList() }.add(person)
            }

            person.filteredPhoneSequence?.forEach { phone: String ->
                phonesToMatch.getOrPut(phone) { ArrayList() }.add(person)
            }
        }

        // Removal goes through the iterator so the list can shrink while it is being walked.
        val otherContactsItemIterator = otherContactsItems.iterator()
        while (otherContactsItemIterator.hasNext()) {
            val item = otherContactsItemIterator.next()

            var hasMatch = item.filteredEmailSequence?.any { email: String ->
                emailsToMatch[email]?.any {
                    item.hasSamePhonesAndEmails(it)
                } == true
            } == true

            if (!hasMatch) {
                hasMatch = item.filteredPhoneSequence?.any { phone: String ->
                    phonesToMatch[phone]?.any {
                        item.hasSamePhonesAndEmails(it)
                    } == true
                } == true
            }

            if (hasMatch) {
                otherContactsItemIterator.remove()
            }
        }
    }

    /**
     * Runs an outer loop per page and an inner loop per attempt. The backoff resets on each new
     * page, because continue@listLoop starts a fresh outer iteration. When
     * removeItemsWithJustNames is true, entries with neither a filtered email nor a filtered phone
     * are dropped.
     */
    @WorkerThread
    @Synchronized
    private fun queryOtherContacts(otherContactsService: PeopleService.OtherContacts,
                                   removeItemsWithJustNames: Boolean,
                                   previousSyncToken: String?): OtherContactsQueryResult {

        val otherContactsList = ArrayList<Person>()
        var nextSyncToken: String? = null
        var nextPageToken: String? = null

        listLoop@ while (true) {
            var waitInMillis = INITIAL_BACKOFF_IN_MS

            while (true) {
                try {
                    val response = otherContactsService
                        .list()
                        .setReadMask(BASIC_FIELDS_MASK)
                        .setRequestSyncToken(true)
                        .setSyncToken(previousSyncToken)
                        .setPageSize(1000)
                        .setPageToken(nextPageToken)
                        .execute()

                    if (removeItemsWithJustNames) {

                        response.otherContacts?.asSequence()?.filterNotNull()
                            ?.filter { it.filteredEmailSequence.isSequenceEmpty().not() || it.filteredPhoneSequence.isSequenceEmpty().not() }
                            ?.toCollection(otherContactsList)

                    } else {
                        response.otherContacts?.filterNotNullTo(otherContactsList)
                    }

                    // Only the first non-null sync token seen across the pages is kept.
                    if (nextSyncToken == null) {
                        nextSyncToken = response.nextSyncToken
                    }

                    nextPageToken = response.nextPageToken
                    if (nextPageToken != null) {
                        val totalSize = response.totalSize
                        // fetch the next page, unless the reported total was already reached
                        if (totalSize == null || otherContactsList.size < totalSize) {
                            continue@listLoop
                        }
                    }
                } catch (e: GoogleJsonResponseException) {

                    if (waitInMillis < MAX_BACKOFF_IN_MS && e.statusCode == ERROR_CODE__TOO_MANY_REQUESTS) {
                        Thread.sleep(waitInMillis)
                        waitInMillis = Math.min(2 * waitInMillis, MAX_BACKOFF_IN_MS)
                        continue
                    }

                    // Rows gathered from earlier pages are kept and returned as a partial list
                    // with no sync token.
                    return OtherContactsQueryResult(otherContactsList, OtherContactsQueryResultStatus.FETCHED_PARTIAL_LIST_DUE_TO_ERROR)
                } catch (e: Exception) {
                    e.printStackTrace()

                    return OtherContactsQueryResult(otherContactsList, OtherContactsQueryResultStatus.FETCHED_PARTIAL_LIST_DUE_TO_ERROR)
                }

                return OtherContactsQueryResult(
                    otherContactsList,
                    if (previousSyncToken == null) {
                        OtherContactsQueryResultStatus.FETCHED_ENTIRE_LIST_SUCCESSFULLY
                    } else {
                        OtherContactsQueryResultStatus.FETCHED_UPDATED_LIST
                    },
                    nextSyncToken
                )
            }
        }
    }

    /**
     * Converts every fetched Person to GPOtherContact. A full listing replaces the cached list. An
     * incremental or partial result is merged: fresh entries come first, then cached entries whose
     * resource name is not among them. For example, cached [A, B, C] merged with update [B', D]
     * gives [B', D, A, C]. A new ArrayList is stored each time, so the list that is returned is a
     * different object from the one in the cache.
     */
    @WorkerThread
    private fun syncOtherContactsWithCache(cache: GPCacheManager,
                                           otherContactsQueryResult: OtherContactsQueryResult): ArrayList<GPOtherContact> {
        val updatedOrAddedOtherContacts = otherContactsQueryResult.items
            .asSequence()
            .map { GPOtherContact.createFromPerson(it) }
            .toCollection(ArrayList())

        val queryStatus = otherContactsQueryResult.status

        val gpOtherContacts = when (queryStatus) {
            OtherContactsQueryResultStatus.FETCHED_ENTIRE_LIST_SUCCESSFULLY -> {
                val otherContacts = updatedOrAddedOtherContacts
                cache.putToHeavyCache("GOOGLE_PEOPLE_OTHER_CONTACTS__BASIC_LIST", ArrayList(otherContacts))

                otherContacts
            }
            OtherContactsQueryResultStatus.FETCHED_PARTIAL_LIST_DUE_TO_ERROR,
            OtherContactsQueryResultStatus.FETCHED_UPDATED_LIST -> {
                @Suppress("UNCHECKED_CAST")
                val cachedOtherContacts = cache.getValueFromCache("GOOGLE_PEOPLE_OTHER_CONTACTS__BASIC_LIST") as? ArrayList<GPOtherContact>

                // With nothing cached, the fresh items alone become the cached list, even when
                // they are only a partial or incremental result.
                if (cachedOtherContacts.isNullOrEmpty()) {
                    cache.putToHeavyCache("GOOGLE_PEOPLE_OTHER_CONTACTS__BASIC_LIST", ArrayList(updatedOrAddedOtherContacts))

                    updatedOrAddedOtherContacts
                } else {
                    val updatedResourceNamesSet = updatedOrAddedOtherContacts.asSequence().map { it.resourceName }.toHashSet()

                    //add the cached other contacts, if not in the updated other contacts list
                    for (cachedOtherContact in cachedOtherContacts) {
                        if (!updatedResourceNamesSet.contains(cachedOtherContact.resourceName)) {
                            updatedOrAddedOtherContacts.add(cachedOtherContact)
                        }
                    }

                    cache.putToHeavyCache("GOOGLE_PEOPLE_OTHER_CONTACTS__BASIC_LIST", ArrayList(updatedOrAddedOtherContacts))

                    updatedOrAddedOtherContacts
                }
            }
        }

        return gpOtherContacts
    }

    /**
     * remainingResourceNamesToDelete is null only for Success. Each failure case carries the names
     * still pending; for the preparation and wrong-account failures, that is the whole input.
     */
    sealed class ContactsDeletionResult(val remainingResourceNamesToDelete: Collection<String>?) {
        data object Success : ContactsDeletionResult(null)
        class FailureWrongAccount(remainingResourceNamesToDelete: Collection<String>) : ContactsDeletionResult(remainingResourceNamesToDelete)
        class FailureDuringPreparation(remainingResourceNamesToDelete: Collection<String>, val e: Exception? = null) : ContactsDeletionResult(remainingResourceNamesToDelete)
        class FailureDuringDeletion(remainingResourceNamesToDelete: Collection<String>) : ContactsDeletionResult(remainingResourceNamesToDelete)
    }

    @WorkerThread
    fun deleteContacts(someContext: Context, resourceNamesToDelete: Collection<String>, emailToCheck: String? = null): ContactsDeletionResult {
        if (resourceNamesToDelete.isEmpty()) {
            return ContactsDeletionResult.Success
        }

        // applicationContext is used when present, which suits work that runs on a worker thread
        // outside any activity.
        val context = someContext.applicationContext ?: someContext

        CrashReporter.logMessage("GoogleOtherContactFetchManager deleteContacts preparation... resourceNamesToDeleteCount:${resourceNamesToDelete.size} heapMemStats:${DeviceUtils.heapMemStats(context)}")
        val services = try {
            val googleSignInAccount = GooglePeopleAPIManager.prepareGoogleApiClient(context, true, true, emptyArray())
                .silentSignIn()
                .awaitForResultOrNull()
                ?.result

            if (googleSignInAccount == null) {
                return ContactsDeletionResult.FailureDuringPreparation(resourceNamesToDelete, Exception("could not get googleSignInResult.signInAccount"))
            }

            if (!emailToCheck.isNullOrBlank() && googleSignInAccount.email != emailToCheck) {
                return ContactsDeletionResult.FailureWrongAccount(resourceNamesToDelete) //this is here to make sure that the other contacts created in Google's People API, are deleted from the same Google account in which they were created
            }

            GoogleOuthHelper.setUp(context, googleSignInAccount.serverAuthCode, false)
        } catch (e: Exception) {
            return ContactsDeletionResult.FailureDuringPreparation(resourceNamesToDelete, e)
        }

        CrashReporter.logMessage("GoogleOtherContactFetchManager deleteContacts before deletion... heapMemStats:${DeviceUtils.heapMemStats(context)}")
        return deleteContacts(services.peopleService, resourceNamesToDelete)
    }

    @WorkerThread
    fun deleteContacts(peopleService: PeopleService.People, resourceNamesToDelete: Collection<String>): ContactsDeletionResult {
        if (resourceNamesToDelete.isEmpty()) {
            return ContactsDeletionResult.Success
        }

        val numTasks = resourceNamesToDelete.size / 500 + 1
        val forkJoinPool = ForkJoinPool(Math.min(numTasks, 10))
        // The skip-list set is thread safe for concurrent addAll calls from the pool, and it
        // merges duplicate names.
        val remainingResourceNamesToDelete = ConcurrentSkipListSet<String>()

        for (resourceNames in resourceNamesToDelete.asSequence().chunked(500)) {
            forkJoinPool.execute {
                var waitInMillis = INITIAL_BACKOFF_IN_MS
                while (true) {
                    try {
                        val response = peopleService.batchDeleteContacts(
                            BatchDeleteContactsRequest()
                                .setResourceNames(resourceNames)
                        ).execute()

                        if (!response.isEmpty()) {
                            remainingResourceNamesToDelete.addAll(resourceNames)
                        }
                    } catch (e: GoogleJsonResponseException) {
                        if (waitInMillis < MAX_BACKOFF_IN_MS && e.statusCode == ERROR_CODE__TOO_MANY_REQUESTS) {
                            Thread.sleep(waitInMillis)
                            waitInMillis = Math.min(2 * waitInMillis, MAX_BACKOFF_IN_MS)
                            continue
                        }

                        remainingResourceNamesToDelete.addAll(resourceNames)
                    } catch (e: Exception) {
                        remainingResourceNamesToDelete.addAll(resourceNames)
                    }

                    break
                }
            }
        }

        // The unbounded wait means the result is built only after every chunk has finished.
        forkJoinPool.shutdown()
        forkJoinPool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS)

        return if (remainingResourceNamesToDelete.isNotEmpty()) {
            ContactsDeletionResult.FailureDuringDeletion(remainingResourceNamesToDelete)
        } else {
            ContactsDeletionResult.Success
        }
    }

}
