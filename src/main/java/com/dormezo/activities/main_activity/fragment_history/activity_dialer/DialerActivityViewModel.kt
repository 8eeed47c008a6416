/*
 * Runs the dialer's number search and publishes each step as a State in liveData. Each query first
 * scans the device address book for phone numbers that fuzzily match the typed text. Only when
 * nothing matches, and the text parses as a valid phone number of at least six digits while
 * internet is on, does it ask the server. init must be given a lifecycle so that each resume
 * registers the address-book listener and rereads the last outgoing call into
 * recentOutgoingCallPhoneNumber. Searches run one at a time on taskPool, and each new query
 * cancels the one before it.
 */
package com.dormezo.activities.main_activity.fragment_history.activity_dialer

import android.annotation.SuppressLint
import android.app.Application
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.UiThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.contacts.ContactCache
import app.contacts.util.CallLogReader
import app.contacts.util.PhoneNumbers
import app.prefs.AppPreferences
import app.util.StringUtils2
import app.util.resolveColor
import com.dormezo.activities.search.ContactSearch
import com.dormezo.infra.BaseViewModel
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmeapp.R
import com.dormezo.utils.CountryPresenter
import com.dormezo.utils.PhoneUtil
import phone.query.PhoneQuery
import java.util.concurrent.CountDownLatch
import kotlin.math.max

class DialerActivityViewModel(application: Application) : BaseViewModel(application) {

    class Item(val originalPhoneNumber: String, val formattedPhone: CharSequence, val deviceContact: SyncDeviceContact)

    /**
     * Every state carries the query it answers, so performQuery can tell whether a request repeats
     * the current one and the address-book listener can rerun it.
     */
    sealed class State(val query: String) {
        data object EmptyQuery : State(query = "")
        class SearchingOnAddressBook(query: String) : State(query)
        class SearchingOnServer(query: String) : State(query)
        class NotFoundAnywhere(query: String) : State(query)
        class SuccessFoundOnAddressBook(query: String, val items: ArrayList<Item>, val isExactMatch: Boolean) : State(query)
        class FoundOnServer(query: String, val searchResult: ContactSearch.ContactMatch) : State(query)
    }

    private val imageSize = applicationContext.resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)
    private val highlightedText = resolveColor(applicationContext, R.color.colorPrimary)

    private val deviceContactsManager = ContactCache

    val recentOutgoingCallPhoneNumber = MutableLiveData<String?>()
    val liveData = MutableLiveData<State>()

    private val taskPool = AsyncTaskManager(1, 1, 60)

    /**
     * This is a separate pool, so cancelling a search never cancels a pending call-log read, and
     * the reverse also holds.
     */
    private val recentOutgoingCallTaskPool = AsyncTaskManager(1, 1, 60)

    private val countryPresenter: CountryPresenter = CountryPresenter()
    /**
     * The !! throws while the view model is being built if no country code is stored in
     * preferences.
     */
    private val countryCodePrefix = AppPreferences.instance.countryCodeOrNull!!

    private val addressBookChangedListener = object : ContactCache.AddressBookListener {
        override fun onAddressBookUpdated() {
            // If no state has been published yet, there is nothing to refresh. Otherwise the
            // contact change moves the cache's time past fetchTimestamp, so the same query passes
            // performQuery's skip check and runs again.
            val oldValue = liveData.value ?: return

            performQuery(query = oldValue.query)
        }
    }

    @UiThread
    private fun getRecentOutgoingCall() {
        // Cancels any earlier read first. The result is sent with postValue because doInBackground
        // runs off the main thread.
        recentOutgoingCallTaskPool.cancelAll(true)

        recentOutgoingCallTaskPool.executeTask(object : AsyncTaskEx<Void, Void, Void>() {
            @SuppressLint("MissingPermission")
            override fun doInBackground(vararg params: Void?): Void? {
                val res = CallLogReader.getLastOutgoingNumber(applicationContext)
                recentOutgoingCallPhoneNumber.postValue(res)

                return null
            }
        }, null)
    }

    fun init(lifecycle: Lifecycle) {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)

                // Registration happens on every resume and is undone only in onCleared.
                deviceContactsManager.addListener(addressBookChangedListener)
                getRecentOutgoingCall()
            }
        })
    }

    override fun onCleared() {
        super.onCleared()

        deviceContactsManager.removeListener(addressBookChangedListener)

        taskPool.cancelTasks(true, true)
    }

    /**
     * Holds the later of the cache's load and change times as seen by the last search. It starts
     * at Long.MIN_VALUE, so the first call is never skipped.
     */
    private var fetchTimestamp: Long = Long.MIN_VALUE

    fun performQuery(query: String) {
        val oldState = liveData.value

        val lastLastChangeTime = max(deviceContactsManager.getLastLoadTime(), deviceContactsManager.getLastChangeTime())

        // A call is skipped only when both the query and the contact data are unchanged. For
        // example, repeating "555" with a cache time of 100 and fetchTimestamp 100 returns at
        // once, but a cache change at 120 makes the search run again.
        if (oldState != null && oldState.query == query && lastLastChangeTime <= fetchTimestamp) return

        fetchTimestamp = lastLastChangeTime

        val isEmpty = query.isBlank()

        // The cancel comes before the blank check, so clearing the text also stops a running
        // search.
        taskPool.cancelAll(true)

        // if query is empty
        if (isEmpty) {
            liveData.value = State.EmptyQuery
            return
        }

        // if we have no old results
        if (oldState == null || oldState == State.EmptyQuery) {
            // The searching state is shown only when there are no earlier results. Otherwise the
            // previous results stay visible until the new ones arrive.
            liveData.value = State.SearchingOnAddressBook(query = query)
        }

        // This state is kept so the delayed callback can tell, by identity, whether anything was
        // published while the address-book scan ran.
        val stateBeforeSearching = liveData.value

        taskPool.executeTask(object : AsyncTaskEx<Void, Void, State>() {

            @SuppressLint("MissingPermission")
            override fun doInBackground(vararg params: Void?): State? {
                deviceContactsManager.getContacts(false)
                if (isCancelled) return null

                countryPresenter.loadCountriesMetaData(applicationContext)

                val items = ArrayList<Item>()
                var isExactMatch = false

                val iterator = deviceContactsManager.getContacts()?.iterator()
                while (iterator?.hasNext() == true) {
                    val contact = iterator.next()

                    val phones = contact.phones
                    if (phones.isNullOrEmpty()) continue

                    val phoneIterator = phones.iterator()
                    while (phoneIterator.hasNext()) {
                        val phone = phoneIterator.next()

                        val originalPhone = phone.phone?.number?.trim() ?: continue

                        if (originalPhone.isBlank()) continue

                        val formattedPhone = PhoneNumbers.format(originalPhone) ?: continue

                        // Phone numbers formatted by the address book
                        val highlightOffsets = StringUtils2.fuzzyMatch(formattedPhone, query, StringUtils2.phoneChars)
                        // Numbers with no match, or with an empty match range, are left out.
                        if (highlightOffsets == null || highlightOffsets.first >= highlightOffsets.second) continue

                        // A match counts as exact when its range covers the whole formatted
                        // string. For example, offsets (0,12) on a 12-character number set the
                        // flag.
                        if (highlightOffsets.first == 0 && highlightOffsets.second == formattedPhone.length) {
                            isExactMatch = true
                        }

                        val highlightedPhone = SpannableString(formattedPhone)
                        highlightedPhone.setSpan(ForegroundColorSpan(highlightedText), highlightOffsets.first, highlightOffsets.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        items += Item(originalPhoneNumber = originalPhone, formattedPhone = highlightedPhone, deviceContact = contact)
                    }

                    // Cancellation is checked once per contact, not once per phone number.
                    if (isCancelled) return null
                }

                // Any address-book hit ends the search, and the server is not queried.
                if (items.isNotEmpty()) return State.SuccessFoundOnAddressBook(query = query, items = items, isExactMatch = isExactMatch)

                val phoneQuery = PhoneQuery(query, countryPresenter, countryCodePrefix)

                // if the entered query is not a phone
                if (phoneQuery.isEmpty || !phoneQuery.isValid
                        || phoneQuery.digits.length < 6
                        || !PhoneUtil.isInternetOn(applicationContext))  //we don't have internet
                    return State.NotFoundAnywhere(query)

                // The latch makes the background thread wait for the main-thread check below. As a
                // result, the server request starts no sooner than one second later, and only if
                // this search is still current.
                val latch = CountDownLatch(1)

                // after a short delay, switch to the server-search state unless the state changed meanwhile
                handler.postDelayed({
                    // The check uses reference identity, so any state published in the meantime
                    // cancels this task, even a state for the same query.
                    if (isCancelled || liveData.value !== stateBeforeSearching) {
                        cancel(true)
                    } else {
                        liveData.value = State.SearchingOnServer(query = query)
                    }

                    latch.countDown()
                }, 1000)

                latch.await()

                if (isCancelled) return null

                val result = ContactSearch.search(phoneQuery.normalizedNumber, null, imageSize)
                if (isCancelled) return null

                if (result.isNotFound) return State.NotFoundAnywhere(query)

                val icsContact = result.contact
                // A server result counts only if it has a contact with a non-blank full name.
                // Otherwise the outcome is reported as not found.
                if (icsContact != null && !icsContact.fullName.isNullOrBlank()) {
                    return State.FoundOnServer(query = query, searchResult = result)
                }

                return State.NotFoundAnywhere(query)
            }

            override fun onPostExecute(result: State?) {
                super.onPostExecute(result)

                // A null result means the task was cancelled, and the published state is left as
                // it was.
                if (result != null) {
                    liveData.value = result
                }
            }
        }, null)
    }
}
