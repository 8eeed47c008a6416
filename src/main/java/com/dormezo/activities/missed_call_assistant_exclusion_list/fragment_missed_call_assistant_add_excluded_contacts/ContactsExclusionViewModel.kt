/*
 * Lets the user pick device contacts' numbers for the missed-call assistant's exclusion list. init
 * starts one background load. The load reads the stored exclusions and every cached contact,
 * normalizes the numbers and sorts the items. It then posts the results to the main handler, where
 * allPhones, initialExcluded and selected are set. The screen toggles numbers with updateExclusion
 * and reads them with isSelected. saveExclusions writes only the difference from the stored set.
 */
package com.dormezo.activities.missed_call_assistant_exclusion_list.fragment_missed_call_assistant_add_excluded_contacts

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import app.contacts.ContactCache
import app.listing.util.SideHeaderHelper
import com.dormezo.activities.missed_call_assistant_exclusion_list.ExclusionListStore
import com.dormezo.infra.BaseViewModel
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmecore.concurrency.SyncExecutors

/**
 * Device contacts to pick for the exclusion list. The selection is kept here and written by
 * saveExclusions.
 */
class ContactsExclusionViewModel(application: Application) : BaseViewModel(application) {

    sealed class ViewState {
        data object LoadingState : ViewState()
        data object EmptyState : ViewState()
        /** selectedPhones: every phone of the list, the set "select all" selects. */
        class LoadedState(val items: ArrayList<ContactItem>, val selectedPhones: HashSet<String>) : ViewState()
    }

    class ContactItem(contact: SyncDeviceContact, val phoneNumbers: Set<String>, private val initiallyExcluded: Set<String>) :
        SideHeaderHelper.SectionItem<SyncDeviceContact>(contact, contact.isStarred, contact.displayName) {
        /**
         * The id comes from the contact key, falling back to the display name, then to an empty
         * string.
         */
        override fun generateId(): Long = (data.contactKey ?: displayName ?: "").hashCode().toLong()

        /** Some, but not all, of the contact's numbers were already excluded. */
        fun isPartiallyExcluded() = initiallyExcluded.isNotEmpty() && initiallyExcluded.size < phoneNumbers.size
    }

    val liveData = MutableLiveData<ViewState>(ViewState.LoadingState)
    private val selected = HashSet<String>()
    private var allPhones = HashSet<String>()
    private var initialExcluded = HashSet<String>()
    private var contactsCount = 0
    /**
     * Guards init, so calling it again on the same instance does not start a second load.
     */
    private var initialized = false

    @Suppress("UNUSED_PARAMETER")
    fun init(lifecycle: Lifecycle) {
        if (initialized) return
        initialized = true
        SyncExecutors.computeExecutor.execute { load() }
    }

    fun contactsCount() = contactsCount

    /**
     * An empty collection is never selected.
     */
    fun isSelected(phones: Collection<String>) = phones.isNotEmpty() && selected.containsAll(phones)

    fun updateExclusion(phones: Collection<String>, exclude: Boolean) {
        if (exclude) selected.addAll(phones) else selected.removeAll(phones.toSet())
    }

    fun saveExclusions() {
        // Stored {a} with selection {a, b} adds only b.
        val toAdd = selected - initialExcluded
        // Only stored numbers belonging to a listed contact can be removed. With stored {a, z},
        // where z is on no contact, and a deselected, only a is removed.
        val toRemove = (initialExcluded intersect allPhones) - selected
        SyncExecutors.computeExecutor.execute {
            ExclusionListStore.add(toAdd)
            ExclusionListStore.remove(toRemove)
        }
    }

    @SuppressLint("MissingPermission")
    private fun load() {
        val excluded = ExclusionListStore.loadAll()
        val items = ArrayList<ContactItem>()
        // If reading contacts throws, the list is treated as empty and the screen shows
        // EmptyState.
        runCatching { ContactCache.getContacts() }.getOrNull()?.forEach { contact ->
            val phones = contact.allPhones?.map { ExclusionListStore.normalize(it) }?.toSet()
            // Contacts without numbers are left out.
            if (!phones.isNullOrEmpty()) items.add(ContactItem(contact, phones, phones intersect excluded))
        }
        SideHeaderHelper.sortItems(items)
        val phones = HashSet<String>()
        items.forEach { phones.addAll(it.phoneNumbers) }
        // State is written on the main handler, the same thread the screen's calls are expected
        // on.
        SyncExecutors.mainHandler.post {
            allPhones = phones
            initialExcluded = excluded
            selected.clear()
            // The selection starts as the stored exclusions that appear among the listed numbers.
            selected.addAll(excluded intersect phones)
            contactsCount = items.size
            liveData.value = if (items.isEmpty()) ViewState.EmptyState else ViewState.LoadedState(items, phones)
        }
    }
}
