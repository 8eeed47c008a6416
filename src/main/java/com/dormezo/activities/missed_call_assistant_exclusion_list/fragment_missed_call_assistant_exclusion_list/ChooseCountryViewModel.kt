/*
 * Builds the exclusion-list screen state on a background executor and publishes it through
 * liveData as Loading, Empty or Ready. init runs the first load and then reloads each time the
 * lifecycle starts. includePhones and excludePhones change ExclusionListStore and then load again.
 * load puts each stored number under every device contact whose normalized phones contain it, and
 * lists the numbers no contact claims as bare PhoneEntry items after them.
 */
package com.dormezo.activities.missed_call_assistant_exclusion_list.fragment_missed_call_assistant_exclusion_list

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import app.contacts.ContactCache
import com.dormezo.activities.missed_call_assistant_exclusion_list.ExclusionListStore
import com.dormezo.infra.BaseViewModel
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmecore.concurrency.SyncExecutors

/**
 * The assistant's exclusion list: excluded numbers grouped by device contact, or shown bare.
 */
class ChooseCountryViewModel(application: Application) : BaseViewModel(application) {

    sealed class ViewState {
        data object Loading : ViewState()
        data object Empty : ViewState()
        /**
         * excluded is the whole set read from the store, including numbers that also appear inside
         * a ContactEntry.
         */
        class Ready(private val excluded: HashSet<String>, private val items: ArrayList<ExclusionItem>) : ViewState() {
            fun excludedPhones(): HashSet<String> = excluded
            fun exclusionItems(): ArrayList<ExclusionItem> = items
        }
    }

    sealed class ExclusionItem {
        abstract fun title(): String?
        abstract fun id(): Long

        /** A contact with at least one excluded number; the rest of its numbers are "included". */
        class ContactEntry(private val contact: SyncDeviceContact, private val excluded: List<String>,
                           private val included: HashSet<String>) : ExclusionItem() {
            fun contact() = contact
            fun includedPhones(): HashSet<String> = included
            fun includedCount() = included.size
            fun selectedPhone(): String? = excluded.firstOrNull()
            override fun title(): String? = contact.displayName ?: selectedPhone()
            /**
             * Falls back from the contact key to the first excluded number and then to an empty
             * string, and widens the Int hash to Long, so negative hashes stay negative.
             */
            override fun id(): Long = (contact.contactKey ?: selectedPhone() ?: "").hashCode().toLong()
        }

        class PhoneEntry(private val phone: String) : ExclusionItem() {
            fun phone() = phone
            override fun title(): String = phone
            /**
             * Shifts the hash left one bit and sets bit 0, so every PhoneEntry id is odd: a hash
             * of 5 gives 10 or 1 = 11.
             */
            override fun id(): Long = phone.hashCode().toLong() shl 1 or 1L
        }
    }

    val liveData = MutableLiveData<ViewState>(ViewState.Loading)
    private var initialized = false

    /** Loads the list once; it is reloaded each time the fragment starts again. */
    fun init(lifecycle: Lifecycle) {
        if (!initialized) {
            initialized = true
            reload()
        }
        lifecycle.addObserver(object : androidx.lifecycle.DefaultLifecycleObserver {
            override fun onStart(owner: androidx.lifecycle.LifecycleOwner) {
                reload()
            }
        })
    }

    fun includePhones(phones: Collection<String>) {
        // The copy is taken on the calling thread, so later changes by the caller to its
        // collection do not reach the background task.
        val copy = ArrayList(phones)
        SyncExecutors.computeExecutor.execute {
            ExclusionListStore.remove(copy)
            load()
        }
    }

    fun excludePhones(phones: Collection<String>) {
        val copy = ArrayList(phones)
        SyncExecutors.computeExecutor.execute {
            ExclusionListStore.add(copy)
            load()
        }
    }

    private fun reload() {
        SyncExecutors.computeExecutor.execute { load() }
    }

    @SuppressLint("MissingPermission")
    private fun load() {
        val excluded = ExclusionListStore.loadAll()
        if (excluded.isEmpty()) {
            liveData.postValue(ViewState.Empty)
            return
        }
        val remaining = HashSet(excluded)
        val items = ArrayList<ExclusionItem>()
        // If the contact cache throws, the result is null and the loop is skipped, so every
        // excluded number shows as a bare PhoneEntry. Contacts without phones are skipped too.
        runCatching { ContactCache.getContacts() }.getOrNull()?.forEach { contact ->
            val phones = contact.allPhones?.map { ExclusionListStore.normalize(it) }?.toSet() ?: return@forEach
            // Example: with excluded {A, B} and a contact with phones {A, C}, this yields [A]. The
            // entry then gets included {C}, and B stays in remaining. A number shared by two
            // contacts appears under both of them.
            val excludedOfContact = phones.filter { excluded.contains(it) }
            if (excludedOfContact.isNotEmpty()) {
                remaining.removeAll(excludedOfContact.toSet())
                items.add(ExclusionItem.ContactEntry(contact, excludedOfContact, HashSet(phones - excluded)))
            }
        }
        // Sorted as strings, not as numbers.
        remaining.sorted().forEach { items.add(ExclusionItem.PhoneEntry(it)) }
        // postValue is used because this runs on the executor thread, not the main thread.
        liveData.postValue(ViewState.Ready(excluded, items))
    }
}
