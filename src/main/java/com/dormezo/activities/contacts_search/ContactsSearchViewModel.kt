/*
 * Searches the cached device contacts by name and phone number and publishes highlighted, sorted
 * rows through liveData. performQuery is the entry point: it skips a repeat of the current query
 * when the cache hasn't changed, cancels pending work, and either posts EmptyQuery directly or
 * runs a background task whose result is posted in onPostExecute. observe registers an
 * address-book listener once the owner resumes, and that listener re-runs the current query.
 * onCleared removes the listener and cancels tasks. Row ids come from idCache, so a contact/number
 * pair keeps the same id across searches.
 */
package com.dormezo.activities.contacts_search

import android.annotation.SuppressLint
import android.app.Application
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.contacts.ContactCache
import app.contacts.util.PhoneNumbers
import app.util.StringUtils2
import app.util.resolveColor
import com.dormezo.infra.BaseViewModel
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max

class ContactsSearchViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Each state keeps the query it was built for, so performQuery can compare it with the next
     * query and the listener can re-run it.
     */
    sealed class SearchState(val query: String) {
        data object EmptyQuery : SearchState("")
        class NoResults(query: String) : SearchState(query)
        class Results(query: String, val items: ArrayList<SearchItem>) : SearchState(query)
    }
    class SearchItem(
        val id: Long,
        val formattedTitle: CharSequence, // Main text, may contain highlighting with spans
        val formattedSubtitle: CharSequence, // Subtext, may contain highlighting with spans
        val deviceContact: SyncDeviceContact
    )
    val liveData = MutableLiveData<SearchState>()
    private val repository = ContactCache
    /**
     * Maps a (contact key, raw phone number) pair to an id taken from idCounter. Entries are never
     * removed, so ids reflect first-seen order for the life of the view model. The sort uses that
     * order as its last tiebreak.
     */
    private val idCache = ConcurrentHashMap<Pair<String, String>, Long>()
    private val idCounter = AtomicLong()
    private val taskExecutor = AsyncTaskManager(1, 1, 60)
    private val highlightColor = applicationContext.resolveColor(R.color.colorPrimary)
    /**
     * liveData.value is read here, so the re-run uses the query of the last posted state, not one
     * still in flight.
     */
    private val listener = object : ContactCache.AddressBookListener {
        override fun onAddressBookUpdated() {
            liveData.value?.let {
                performQuery(it.query)
            }
        }
    }
    /**
     * Newest of the cache's load and change times at the last accepted query. Starting at
     * Long.MIN_VALUE means no real time is ever at or below it.
     */
    private var lastTimestamp = Long.MIN_VALUE

    /**
     * The listener is only added when the owner resumes, while the first query runs right away.
     */
    fun observe(lifecycle: Lifecycle, query: String) {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                repository.addListener(listener)
            }
        })
        performQuery(query)
    }

    override fun onCleared() {
        super.onCleared()
        repository.removeListener(listener)
        taskExecutor.cancelTasks(true, true)
    }

    fun performQuery(query: String) {
        val prevValue = liveData.value
        val lastSyncTime = max(repository.getLastLoadTime(), repository.getLastChangeTime())
        // Example: a repeat of the current query with no newer load or change time returns here. A
        // different query, or a cache that changed since, goes on.
        if (prevValue != null && prevValue.query == query && lastSyncTime <= lastTimestamp) {
            // Avoid unnecessary queries when contacts haven't changed
            return
        }
        lastTimestamp = lastSyncTime
        val isBlank = query.isBlank()
        // Pending searches are cancelled before the blank check, so an older search cannot later
        // overwrite EmptyQuery.
        taskExecutor.cancelAll(true)
        if (isBlank) {
            liveData.value = SearchState.EmptyQuery
            return
        }
        taskExecutor.executeTask(object : AsyncTaskEx<Void, Void, SearchState>() {
            @SuppressLint("MissingPermission")
            override fun doInBackground(vararg params: Void?): SearchState? {
                // This call's result is discarded; the cancellation check follows before the list
                // is fetched again below.
                repository.getContacts(false)
                if (isCancelled) return null
                val resultList = ArrayList<SearchItem>()
                val allContacts = repository.getContacts() ?: return SearchState.NoResults(query)
                // A query counts as numeric when it has no alphabetic character, for example "+1
                // 555". Only then are phone numbers fuzzy-matched.
                val isNumericQuery =
                    query.firstOrNull { Character.isAlphabetic(it.code) } == null
                val contactWithNameOnDisplay = HashSet<String>(allContacts.size)
                val dedupePhoneNumbers = HashSet<String>()
                for (contact in allContacts) {
                    val phones = contact.phones ?: continue
                    val name = contact.displayName?.trim()?.toString() ?: continue
                    val contactKey = contact.contactKey ?: continue
                    if (name.isEmpty()) continue
                    if (phones.isEmpty()) continue
                    // A negative index means the name didn't match. Otherwise query.length
                    // characters from that index get coloured.
                    val nameHighlightIndex = StringUtils2.indexOfWordStart(name, query)
                    val highlightedName =
                        if (nameHighlightIndex < 0) {
                            name
                        } else {
                            SpannableString(name).apply {
                                setSpan(
                                    ForegroundColorSpan(highlightColor),
                                    nameHighlightIndex,
                                    nameHighlightIndex + query.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }
                    // Recorded per contact key rather than per row, because the sort compares
                    // contacts.
                    if (nameHighlightIndex == 0) {
                        // This contact should appear closer to top
                        contactWithNameOnDisplay.add(contactKey)
                    }
                    // Dedupe is per contact. Both raw and normalized forms go in, so two raw
                    // strings that normalize to the same text yield one row, as long as the
                    // normalized form differs from the raw one.
                    dedupePhoneNumbers.clear()
                    for (phone in phones) {
                        val phoneNumber = phone.phone.number?.trim()?.toString() ?: continue
                        if (phoneNumber.isBlank()) continue
                        if (!dedupePhoneNumbers.add(phoneNumber)) continue
                        val normalizedNumber =
                            PhoneNumbers.normalize(phoneNumber) ?: continue
                        if (normalizedNumber != phoneNumber) {
                            if (!dedupePhoneNumbers.add(normalizedNumber)) continue
                        }
                        val numberHighlightRange =
                            if (isNumericQuery)
                                StringUtils2.fuzzyMatch(normalizedNumber, query, StringUtils2.phoneChars)
                            else null
                        val highlightedNumber =
                            if (numberHighlightRange == null || numberHighlightRange.first >= numberHighlightRange.second) {
                                if (nameHighlightIndex < 0) {
                                    // Must match something
                                    continue
                                }
                                normalizedNumber
                            } else {
                                SpannableString(normalizedNumber).apply {
                                    setSpan(
                                        ForegroundColorSpan(highlightColor),
                                        numberHighlightRange.first,
                                        numberHighlightRange.second,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                            }
                        resultList.add(
                            SearchItem(
                                id = idCache.getOrPut(contactKey to phoneNumber) {
                                    idCounter.getAndIncrement()
                                },
                                formattedTitle = highlightedName,
                                formattedSubtitle = highlightedNumber,
                                deviceContact = contact
                            )
                        )
                    }
                }
                // Checked again after the loop, so a superseded search returns null and
                // onPostExecute leaves liveData untouched.
                if (isCancelled) return null
                if (resultList.isEmpty()) {
                    return SearchState.NoResults(query)
                }
                // Rows of one contact stay in id order. Across contacts the order is: starred
                // first, then names starting with the query, then display name, then id. Example:
                // a starred "Zed" comes before an unstarred "Ann" even when "Ann" starts with the
                // query.
                resultList.sortWith { lhs, rhs ->
                    val lhsId = lhs.deviceContact.contactKey
                    val rhsId = rhs.deviceContact.contactKey
                    if (lhsId == rhsId) {
                        // Preserve original ordering otherwise
                        return@sortWith lhs.id.compareTo(rhs.id)
                    } else {
                        // Favorites go to top
                        val lhsFav = lhs.deviceContact.isStarred
                        val rhsFav = rhs.deviceContact.isStarred
                        if (lhsFav != rhsFav) return@sortWith if (lhsFav) -1 else 1
                        // Contacts whose names start with the query go to top
                        val lhsMatchName = contactWithNameOnDisplay.contains(lhsId)
                        val rhsMatchName = contactWithNameOnDisplay.contains(rhsId)
                        if (lhsMatchName != rhsMatchName) return@sortWith if (lhsMatchName) -1 else 1
                        // Equal names fall back to the original ordering
                        return@sortWith StringUtils2.compareNullSafe(
                            lhs.deviceContact.displayName,
                            rhs.deviceContact.displayName
                        ).takeIf { it != 0 } ?: lhs.id.compareTo(rhs.id)
                    }
                }
                return SearchState.Results(query, resultList)
            }

            override fun onPostExecute(result: SearchState?) {
                super.onPostExecute(result)
                // doInBackground returns null only when cancelled, so a cancelled search never
                // replaces the shown state.
                if (result != null) {
                    liveData.value = result
                }
            }
        }, null)
    }
}
