/*
 * Builds a name-sorted list of contacts that were updated at or after the last sync, and publishes
 * it through `liveData` as `State` values. `init` registers a lifecycle observer. On each resume
 * it adds a cache listener and calls `loadContacts(false)`, and cache change callbacks call
 * `loadContacts(true)`. `loadContacts` first adds or removes a leading premium row on an existing
 * `Loaded` list on the UI thread. Only when forced or when no state exists does it compare the
 * cache clocks with `lastSyncMark` and start a background task, cancelling earlier ones. Each
 * contact key keeps one id across reloads, and `onCleared` cancels tasks and removes the listener.
 */
package com.dormezo.activities.updated_contacts

import android.annotation.SuppressLint
import android.app.Application
import androidx.annotation.UiThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.contacts.ContactCache
import app.listing.util.SideHeaderHelper
import app.prefs.AppPreferences
import app.util.StringUtils2
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.infra.BaseViewModel
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max

class UpdatedContactsViewModel(application: Application) : BaseViewModel(application) {

    enum class ItemType {
        CONTACT,
        PREMIUM_SYNC
    }

    /**
     * Wraps a contact row, or the premium row, which has a null contact and an empty header and
     * display name. `generateId` returns `id`, which `loadContacts` sets to a stable per-key value
     * for contact rows only.
     */
    class ContactItem(val itemType: ItemType, header: String, val deviceContact: SyncDeviceContact?) : SideHeaderHelper.SectionItem<SyncDeviceContact?>(deviceContact, header, deviceContact?.displayName ?: "") {

        override fun generateId(): Long = id

    }

    sealed class State {
        data object Empty : State()
        data object Loading : State()
        /**
         * `updatedContactsCount` counts only contact rows, so it stays the same when the premium
         * row is added or removed; `hasAddedBrataLorItem` records whether `items` starts with that
         * row.
         */
        class Loaded(val items: ArrayList<ContactItem>, val updatedContactsCount: Int, val hasAddedBrataLorItem: Boolean) : State()
    }

    companion object

    val liveData = MutableLiveData<State>()

    /**
     * `loadContacts` cancels all tasks here before each submission, and a cancelled task returns
     * null, which `onPostExecute` ignores, so only the latest load publishes.
     */
    private val executor = AsyncTaskManager(1, 1, 60)

    private val repository = ContactCache

    /**
     * Maps each contact key to an id taken once from `nextId`. For example, keys A and B get 0 and
     * 1; a later load with C and A gives C 2 and A 0 again. Entries are never removed.
     */
    private val contactKeyIds = HashMap<String, Long>()
    private val nextId = AtomicLong()

    /**
     * Highest cache load/change time that has started a fetch. It starts at `Long.MIN_VALUE` so
     * the first comparison passes.
     */
    private var lastSyncMark: Long = Long.MIN_VALUE

    /**
     * Forces a fetch, which bypasses the existing-state shortcut but still goes through the clock
     * check.
     */
    private val refreshCallback = ContactCache.AddressBookListener { loadContacts(true) }

    /**
     * Nothing loads until this is called. After the first state exists, a resume only adjusts the
     * premium row.
     */
    fun init(lifecycle: Lifecycle) {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                repository.addListener(refreshCallback)

                loadContacts(false)
            }
        })
    }

    @UiThread
    private fun loadContacts(forceFetch: Boolean) {
        var state = liveData.value

        // addOrRemove premium sync item according to current premium status
        val shouldAddBrataLorItem = PremiumFeatures.isBrataLorAndUnlimitedPlanAllowedToBeShown() && !PremiumFeatures.isUnlimitedPremium()

        // addOrRemove premium sync item if necessary
        val loadedState = state as? State.Loaded
        // When premium visibility changed, the existing list is patched instead of refetched; an
        // empty list is left as it is.
        if (loadedState != null && loadedState.hasAddedBrataLorItem != shouldAddBrataLorItem) {
            val items = loadedState.items
            if (items.isNotEmpty()) {
                // Copies the list so the list already published is not mutated.
                val modifiedItems = ArrayList<ContactItem>(loadedState.items)
                if (shouldAddBrataLorItem) {
                    val firstItem = modifiedItems.getOrNull(0)
                    if (firstItem?.itemType != ItemType.PREMIUM_SYNC && modifiedItems.size >= 0) {
                        modifiedItems.add(0, ContactItem(ItemType.PREMIUM_SYNC, "", null))
                    }
                } else {
                    if (modifiedItems.size > 0 && modifiedItems[0].itemType == ItemType.PREMIUM_SYNC) {
                        modifiedItems.removeAt(0)
                    }
                }

                val newState = State.Loaded(modifiedItems, loadedState.updatedContactsCount, shouldAddBrataLorItem)
                state = newState
                liveData.value = newState
            }
        }

        // Without a force, any existing state, including `Empty` or `Loading`, ends here.
        if (!forceFetch && state != null) {
            return
        }

        val lastSync = AppPreferences.instance.lastSyncTime

        // With no recorded sync, any running load is cancelled and `Empty` is shown;
        // `lastSyncMark` is not touched.
        if (lastSync == null) {
            executor.cancelAll(true)
            liveData.value = State.Empty
            return
        }

        // `Loading` is shown only for the first load; later reloads keep the old list until a
        // result arrives.
        if (state == null) {
            liveData.value = State.Loading
        }

        val lastLoadTime = repository.getLastLoadTime()
        val lastChangeTime = repository.getLastChangeTime()
        val latestClock = max(lastLoadTime, lastChangeTime)
        // For example, a load time of 500 and a change time of 700 give 700; if an earlier fetch
        // already set the mark to 700, nothing has changed and no task runs.
        if (latestClock <= lastSyncMark) {
            return
        }

        lastSyncMark = latestClock

        executor.cancelAll(true)

        executor.executeTask(object : AsyncTaskEx<Void?, Void?, UpdatedContactsViewModel.State>() {

            @SuppressLint("MissingPermission")
            override fun doInBackground(vararg params: Void?): State? {
                val allContacts = repository.getContacts(true)
                if (allContacts == null || allContacts.isEmpty()) {
                    return State.Empty
                }

                val updateCandidates = ArrayList<ContactItem>(allContacts.size)
                val locale = Locale.getDefault()
                for (contact in allContacts) {
                    // With `lastSync` at 1000, a `dateUpdated` of 1000 is kept, while 999 or 0 is
                    // dropped; contacts without metadata, a header or a key are also skipped.
                    val metadata = contact.metadata ?: continue
                    val header = metadata.header ?: continue
                    val updatedAt = header.dateUpdated
                    if (updatedAt <= 0L) continue
                    if (updatedAt < lastSync) continue

                    val contactKey = contact.contactKey ?: continue
                    
                    // The section header is the first character uppercased in the default locale,
                    // or "" for a null or empty name.
                    val headerText = contact.displayName?.takeIf { it.isNotEmpty() }?.let { it.substring(0, 1).uppercase(locale) } ?: ""
                    val item = ContactItem(ItemType.CONTACT, headerText, contact)
                    val stableId = contactKeyIds.getOrPut(contactKey) { nextId.getAndIncrement() }
                    item.id = stableId
                    updateCandidates.add(item)
                }

                // A result is discarded if `cancelAll` hit this task while it was scanning.
                if (isCancelled) {
                    return null
                }

                return if (updateCandidates.isEmpty()) {
                    State.Empty
                } else {
                    // Sorting happens before the premium row is inserted, so that row stays first.
                    updateCandidates.sortWith { c1, c2 -> compareItems(c1, c2) }
                    val updatedContactsCount = updateCandidates.size
                    // `shouldAddBrataLorItem` was computed on the UI thread when this load was
                    // scheduled.
                    val willAddBrataLorItem = shouldAddBrataLorItem
                    if (willAddBrataLorItem) {
                        updateCandidates.add(0, ContactItem(ItemType.PREMIUM_SYNC, "", null))
                    }
                    State.Loaded(updateCandidates, updatedContactsCount, willAddBrataLorItem)
                }
            }

            override fun onPostExecute(result: State?) {
                super.onPostExecute(result)
                if (result != null) {
                    liveData.value = result
                }
            }

            // Orders by display name through `StringUtils2.compareNullSafe`, then by stable id, so
            // equal names keep a repeatable order across reloads.
            private fun compareItems(c1: ContactItem, c2: ContactItem): Int {
                val nameResult = StringUtils2.compareNullSafe(c1.displayName, c2.displayName, true)
                if (nameResult != 0) {
                    return nameResult
                }
                return c1.id.compareTo(c2.id)
            }
        }, null)
    }

    override fun onCleared() {
        super.onCleared()
        executor.cancelTasks(true, true)
        // Stops the cache from calling back into this ViewModel once it is cleared.
        repository.removeListener(refreshCallback)
    }
}
