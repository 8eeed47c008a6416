/*
 * Builds a list of device contacts who can still receive an SMS invitation, lets the user select
 * some, and sends the SMS to the selected numbers. The first queryContacts builds and caches the
 * full list on the executor, skipping contacts already invited or found in the app-users phone
 * table, and puts suggestions first. Later queries only filter that cache by name and highlight
 * the match. Selection lives in two sets: contact keys, restored through savedState, and raw phone
 * numbers. sendInvitations sends to the selected numbers, records them, drops them from the cache
 * and forces a new query.
 */
package app.freegift

import android.app.Application
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.collections.collectionSize
import app.contacts.ContactCache
import app.contacts.util.PhoneNumbers
import app.listing.util.SideHeaderHelper
import app.prefs.AppPreferences
import app.util.StringUtils2
import app.util.resolveColor
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.db.DBProvider
import com.dormezo.db.free_gift_sent_sms.FreeGiftSentSmsDTO
import com.dormezo.infra.BaseViewModel
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.SmsManagerCompat
import com.dormezo.utils.analytics.AnalyticsService
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min

class FreeGiftViewModel(application: Application, private val savedState: SavedStateHandle) : BaseViewModel(application) {
    /**
     * Null until the first queryContacts call, which sets it to Loading; the selection methods
     * throw while it is still null.
     */
    val liveData = MutableLiveData<ViewState>()
    private val executor = AsyncTaskManager(1, 1, 60)
    /**
     * Hands out item ids both while the list is built on the executor and in buildSuggestions, so
     * ids stay unique across rebuilds.
     */
    private val idCounter = AtomicLong()
    private val highlightColor = applicationContext.resolveColor(R.color.colorPrimary)
    /**
     * Raw phone numbers chosen for sending. Unlike the contact keys, they are not in savedState
     * and are rebuilt from the keys after a restore.
     */
    private val selectedPhones = HashSet<String>()
    private val selectedContactKeys: HashSet<String>
    private val selectedCount = MutableLiveData<Int>(0)
    private var lastQuery: String? = null
    /**
     * Full unfiltered list, suggestion copies included. It is built once, and later queries only
     * filter it until SendInvitesTask replaces it.
     */
    private var cachedItems: ArrayList<ListItem>? = null
    /**
     * True only when no saved selection existed. The first build then preselects contacts instead
     * of restoring them.
     */
    private var initialLoad = false

    init {
        val temp = savedState.get<HashSet<String>>(SAVED_STATE__SELECTED_ITEMS_CONTACT_KEYS)
        if (temp == null) {
            initialLoad = true
            selectedContactKeys = HashSet()
            savedState.set(SAVED_STATE__SELECTED_ITEMS_CONTACT_KEYS, selectedContactKeys)

        } else {
            selectedContactKeys = temp
        }
    }

    fun getSelectedCountLiveData(): MutableLiveData<Int> = selectedCount

    /**
     * starts loading contacts for the given [query] unless they were loaded already, results are fed into [liveData]
     */
    @UiThread
    fun search(query: String?) {
        // Only the first call has any effect; later changes to the query must go through
        // queryContacts.
        if (liveData.value != null) {
            return
        }

        queryContacts(query)
    }


    fun isContactSelected(item: ListItem): Boolean {
        if (liveData.value == null) {
            throw Exception("invalid case: accessing items before being fully initialize")

        } else {
            return selectedContactKeys.contains(item.data!!.getContactKey()!!)
        }
    }

    @UiThread
    fun queryContacts(newQuery: String?, forceQuery: Boolean = false) {
        // The query is lowercased, so lastQuery holds this form, and a null query becomes the
        // empty query that shows every item.
        val query = (newQuery ?: "").lowercase(Locale.getDefault())
        if (liveData.value == null) {
            liveData.value = ViewState.Loading

        } else if (lastQuery == query && !forceQuery) {
            // Repeating the same query is skipped unless forceQuery is set, as SendInvitesTask
            // does after changing the cache.
            return
        }

        lastQuery = query

        executor.executeTask(object : AsyncTaskEx<Void, Void, ViewState>() {
            override fun doInBackground(vararg params: Void?): ViewState {
                var resultEntities = cachedItems
                if (resultEntities == null) {
                    val dbProvider = DBProvider.instance.database
                    val contactsAlreadyInvited = dbProvider.freeGiftSentSmsDao.getSentPhoneNumbers()
                    val contactsThatBlockedUs = dbProvider.appUsersPhoneNumbersDao.getPhoneNumbers()

                    val syncedContacts = ContactCache.getContacts()
                    val entities = ArrayList<ListItem>(syncedContacts.collectionSize())
                    if (!syncedContacts.isNullOrEmpty()) {
                        val phoneNumbersAddedAlready = HashSet<String>()
                        val contactKeyAddedAlready = HashSet<String>()

                        // A contact is left out entirely when any of its numbers is already
                        // invited or is in the app-users phone table, not just that number.
                        syncedContacts.forEach { contact ->
                            if (contact.allPhones.any { contactsAlreadyInvited.contains(it) || contactsThatBlockedUs.contains(it) }) {
                                return@forEach
                            }

                            // Only the first number that is mobile, formattable and not yet seen
                            // becomes an item; the return at the end of this block leaves the
                            // whole contact, so each contact gives at most one item.
                            contact.allPhones.forEach inner@{ phoneNumber ->
                                if (!PhoneNumbers.isMobileOrDefault(phoneNumber)) {
                                    return@inner
                                }

                                val formattedPhone = PhoneNumbers.formatNumber(phoneNumber) ?: return@inner

                                // Duplicates are checked on the raw number, so two contacts
                                // sharing a number yield one item, for whichever comes first.
                                if (phoneNumbersAddedAlready.contains(phoneNumber)) {
                                    return@inner
                                }

                                phoneNumbersAddedAlready.add(phoneNumber)

                                val displayNameTrimmed = contact.displayName?.trim()
                                val entity = ListItem(idCounter.andIncrement,
                                        contact,
                                        false,
                                        displayNameTrimmed,
                                        phoneNumber,
                                        formattedPhone,
                                        displayNameTrimmed,
                                        false)

                                val contactKey = contact.getContactKey()!!
                                contactKeyAddedAlready.add(contactKey)
                                // After a restore, the phone set is refilled only for saved keys
                                // whose contact produced an item.
                                if (!initialLoad && selectedContactKeys.contains(contactKey)) {
                                    selectedPhones.add(phoneNumber)
                                }
                                entities.add(entity)
                                return@forEach
                            }
                        }

                        // Saved keys whose contact no longer appears in the list are dropped, so
                        // the count matches what can be sent.
                        if (!initialLoad) {
                            var iter = selectedContactKeys.iterator()
                            while (iter.hasNext()) {
                                if (!contactKeyAddedAlready.contains(iter.next())) {
                                    iter.remove()
                                }
                            }

                        }

                        // Taken before suggestions are added, so the suggestion copies are not
                        // counted.
                        val totalCount = entities.size
                        buildSuggestions(entities)

                        if (initialLoad) {
                            // For example, a required count of 5 with 2 SMS already sent and 10
                            // items gives 3 picks. The loop takes them in sorted order,
                            // suggestions first. A suggestion and its plain copy share one contact
                            // key, so the set rejects the second and it does not use up a pick.
                            var leftToSelect = min(FreeGiftHelper.getRequiredCount() - AppPreferences.smsSentForFreeGift, totalCount)
                            if (leftToSelect > 0) {
                                for (entity in entities) {
                                    if (selectedContactKeys.add(entity.data!!.getContactKey()!!)) {
                                        selectedPhones.add(entity.phoneNumber)
                                        if (--leftToSelect == 0) {
                                            break
                                        }
                                    }
                                }
                            }

                            AnalyticsService.trackFreeGiftViaSmsEvent(AnalyticsService.FreeGiftViaSmsEvent.FREE_GIFT_CONTACTS_LIST_CHOOSER_FRAGMENT_SHOWN, null, selectedPhones.size.toLong())
                            initialLoad = false
                        }

                        // postValue is used because this runs on the worker thread;
                        // setContactSelected uses value on the UI thread.
                        selectedCount.postValue(selectedContactKeys.size)

                    } else {
                        // With no synced contacts, any saved selection is cleared.
                        selectedContactKeys.clear()
                    }

                    cachedItems = entities
                    resultEntities = entities

                }

                val filteredEntities = resultEntities!!.run {
                    val ret = ArrayList<ListItem>(this.size)
                    // Each filter builds fresh items with a new title span, so highlight spans
                    // never pile up on the cached items.
                    this.forEach { entity ->
                        val contact = entity.data
                        val displayName = contact!!.displayName
                        if (query.isEmpty()) {
                            ret.add(ListItem(entity.idToUse,
                                    contact,
                                    entity.isStarred,
                                    entity.displayName,
                                    entity.phoneNumber,
                                    entity.formattedPhoneNumber,
                                    SpannableString(displayName ?: ""),
                                    false))

                        } else if (displayName != null && !entity.isSuggested) {
                            // Suggestion copies are hidden while searching, so each match appears
                            // once. For example, a match location of 5 and the query "jo" color
                            // characters 5 to 7 of the name.
                            val str = SpannableString(displayName)
                            StringUtils2.indexOfWordStart(displayName, query).let { location ->
                                if (location >= 0) {
                                    val endOfMatch = location + query.length
                                    str.setSpan(ForegroundColorSpan(highlightColor), location, endOfMatch, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    ret.add(ListItem(entity.idToUse,
                                            contact,
                                            entity.isStarred,
                                            entity.displayName,
                                            entity.phoneNumber,
                                            entity.formattedPhoneNumber,
                                            str,
                                            false))
                                }
                            }
                        }
                    }

                    ret
                }

                SideHeaderHelper.assignIds(filteredEntities)
                // totalFriendsCount counts the non-suggested items in the full cache, not the
                // filtered list.
                return ViewState.Loaded(filteredEntities, query, resultEntities.count { !it.isSuggested })
            }

            override fun onPostExecute(result: ViewState?) {
                super.onPostExecute(result)
                // A result is published only if its query is still the latest, or nothing has been
                // shown yet. A slower, outdated search therefore cannot overwrite a newer one.
                if (query == lastQuery || liveData.value == ViewState.Loading) {
                    liveData.value = result
                }
            }
        }, null)
    }

    @UiThread
    fun sendInvitations() {
        val items = cachedItems ?: return
        // The copy removes duplicate numbers and is not changed by the clear calls below, so the
        // background task still sees what was sent.
        val distinctContacts = HashSet<String>(selectedPhones)
        val message = applicationContext.getString(R.string.activity_free_gift_via_sms__invitation_sms_message)
        // The message is split once and the same parts go to every number.
        val smsParts = SmsManagerCompat.getDefault(applicationContext).divideMessage(message)
        distinctContacts.forEach {
            PhoneUtil.sendSmsUsingDefaultOrFirstSimCard(applicationContext, it, smsParts)
        }
        // Captured before the task starts, so the refresh runs only if the user has not typed a
        // new query in the meantime.
        val lastQuery = this.lastQuery
        selectedPhones.clear()
        selectedContactKeys.clear()
        AppPreferences.run {
            // The counter grows by the number of distinct numbers, which lowers the next
            // preselection target worked out during the initial load.
            smsSentForFreeGift = this.smsSentForFreeGift + distinctContacts.size
        }
        selectedCount.value = 0
        executor.executeTask(SendInvitesTask(distinctContacts, items, this, lastQuery), null)
    }

    /**
     * Runs on the same executor as the queries. It saves the sent numbers and swaps in a cache
     * without them, so later filters no longer show those contacts.
     */
    private class SendInvitesTask(private val phoneNumbers: HashSet<String>,
                                  private val items: ArrayList<ListItem>,
                                  private val viewModel: FreeGiftViewModel,
                                  private val query: String?) : AsyncTaskEx<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            DBProvider.instance.database.freeGiftSentSmsDao.insertAll(phoneNumbers.map { FreeGiftSentSmsDTO(0, it) })
            // Filtering a copy leaves the list already handed to the view unchanged. Both the
            // plain item and any suggestion copy with a sent number are removed.
            ArrayList(items).let { newList ->
                val iter = newList.iterator()
                while (iter.hasNext()) {
                    if (phoneNumbers.contains(iter.next().phoneNumber)) {
                        iter.remove()
                    }
                }

                viewModel.cachedItems = newList
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            if (query == viewModel.lastQuery) {
                // forceQuery is required because the query text is unchanged. The cache is not
                // null, so only filtering runs again, without rebuilding suggestions or
                // preselecting.
                viewModel.queryContacts(query, true)
            }
        }
    }


    @UiThread
    fun setContactSelected(item: ListItem, isSelected: Boolean) {
        if (liveData.value == null) {
            throw Exception("invalid case: accessing items before being fully initialize")
        }

        // Selection is by contact key and that item's number. A suggestion and its plain copy
        // share both, so toggling either one affects the same entries.
        val contactKey = item.data!!.getContactKey()!!
        val phoneNumber = item.phoneNumber
        if (isSelected) {
            selectedContactKeys.add(contactKey)
            selectedPhones.add(phoneNumber)

        } else {
            selectedContactKeys.remove(contactKey)
            selectedPhones.remove(phoneNumber)
        }

        // The count comes from the keys, which can differ from the phone set after a restore drops
        // keys.
        selectedCount.value = selectedContactKeys.size
    }

    /**
     * Adds up to 10 suggestions, ranked by starred state and caller-id occurrences, at the top of [entities].
     */
    @WorkerThread
    private fun buildSuggestions(entities: ArrayList<ListItem>) {
        // Every listed number starts at zero, so only caller-id numbers that exactly match a
        // listed raw number get counted.
        val phoneCounterMap = HashMap<String, Int>()
        val phoneDataHashMap = HashMap<String, ListItem>()
        entities.forEach {
            phoneCounterMap[it.phoneNumber] = 0
            phoneDataHashMap[it.phoneNumber] = it
        }

        CallerIdDBManager.getCallerIds()?.forEach { callerIdEntity ->
            val phone = callerIdEntity.phoneNumber
            phoneCounterMap[phone]?.let {
                phoneCounterMap[phone!!] = it + 1
            }
        }

        // Sorted by starred first, then by caller-id count descending. Starred contacts with no
        // calls therefore rank above unstarred ones with many.
        val sortedSuggestions = ArrayList(phoneCounterMap.entries).apply {
            sortWith(Comparator { (key1, value1), (key2, value2) ->
                val data1 = phoneDataHashMap[key1]!!
                val data2 = phoneDataHashMap[key2]!!

                data2.data!!.isStarred.compareTo(data1.data!!.isStarred).let {
                    if (it != 0) {
                        return@Comparator it
                    }
                }

                value2.compareTo(value1)
            })
        }

        val countOfSuggestions = min(10, sortedSuggestions.size)
        val idsOfSuggestionsChosen = HashSet<Long>()
        for (i in 0 until countOfSuggestions) {
            val count = sortedSuggestions[i].value
            val phone = sortedSuggestions[i].key
            val entity = phoneDataHashMap[phone]!!
            // Because of that order, the first entry that is neither starred nor counted means all
            // later ones fail too, so the loop stops there.
            if (count > 0 || entity.data!!.isStarred) {
                // The copy gets an empty display name and the suggestion flag, so the sort below
                // cannot place it by name.
                val listItem = ListItem(idCounter.getAndIncrement(), entity.data!!, false, "", entity.phoneNumber, entity.formattedPhoneNumber, entity.title, true)
                idsOfSuggestionsChosen.add(listItem.idToUse)
                entities.add(listItem)
            } else {
                break
            }
        }

        // Chosen suggestions go first and the rest follow in name order. Suggestions all share the
        // empty name and the sort is stable, so they keep their ranking order.
        entities.sortWith(Comparator { o1, o2 ->
            idsOfSuggestionsChosen.contains(o2.idToUse).compareTo(idsOfSuggestionsChosen.contains(o1.idToUse)).let {
                if (it != 0) {
                    return@Comparator it
                }
            }

            StringUtils2.compareNullSafe(o1.displayName, o2.displayName, true)
        })
    }

    sealed class ViewState {
        data object Loading : ViewState()
        /**
         * Passed to the view when loading finishes, with the filtered items for one query.
         */
        class Loaded(val listItems: ArrayList<ListItem>, private val query: String?, val totalFriendsCount: Int) : ViewState()
    }

    class ListItem(val idToUse: Long,
                   item: SyncDeviceContact,
                   isStarred: Boolean,
                   displayName: String?,
                   val phoneNumber: String,
                   val formattedPhoneNumber: String,
                   var title: CharSequence?,
                   val isSuggested: Boolean) : SideHeaderHelper.SectionItem<SyncDeviceContact>(item, isStarred, displayName) {
        /**
         * The id comes from idCounter, so a plain item and its suggestion copy have different ids.
         */
        override fun generateId(): Long = idToUse
    }

    companion object {
        /**
         * Key under which the selected contact keys are kept in savedState.
         */
        private const val SAVED_STATE__SELECTED_ITEMS_CONTACT_KEYS = "SAVED_STATE__SELECTED_ITEMS_CONTACT_KEYS"
    }
}
