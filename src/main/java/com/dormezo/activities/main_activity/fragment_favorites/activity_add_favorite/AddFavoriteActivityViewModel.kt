/*
 * Builds a sorted list of device contacts for picking a favorite, gives each contact an id that
 * stays the same across reloads, and publishes the result through liveData. On each resume the
 * view model registers for address book updates and calls loadIfNeeded. loadIfNeeded reloads only
 * when no Success is held or when the cache's load or change time is newer than the last fetch. A
 * new load cancels any pending one and then runs on the task pool. The background step sorts the
 * items, gives each contact key an id from a shared map, and then lets SideHeaderHelper assign its
 * ids, while onPostExecute sets the result.
 */
package com.dormezo.activities.main_activity.fragment_favorites.activity_add_favorite

import android.annotation.SuppressLint
import android.app.Application
import androidx.annotation.UiThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.contacts.ContactCache
import app.listing.util.SideHeaderHelper
import com.dormezo.infra.BaseViewModel
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max

class AddFavoriteActivityViewModel(application: Application) : BaseViewModel(application) {
    private val taskPool: AsyncTaskManager = AsyncTaskManager(1, 1, 60)

    val liveData: MutableLiveData<AddFavoriteResult> = MutableLiveData()

    private val deviceContactsManager: ContactCache = ContactCache
    private val addressBookChangedListener = object : ContactCache.AddressBookListener {
        override fun onAddressBookUpdated() {
            // While liveData is still empty the update is ignored, because the first load is
            // started by onResume and not by this listener.
            if (liveData.value != null) {
                loadIfNeeded()
            }
        }
    }

    /**
     * Maps each contact key to the id it got first, so a contact keeps its item id across reloads;
     * it is only read and written inside doInBackground.
     */
    private val listItemKeyToListItemIdMap = HashMap<String, Long>()
    private val generatedId = AtomicLong(0)

    /**
     * Starts at Long.MIN_VALUE so that any real cache time compares as newer on the first check.
     */
    private var fetchTimestamp: Long = Long.MIN_VALUE

    @UiThread
    fun init(lifecycle: Lifecycle) {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                deviceContactsManager.addListener(addressBookChangedListener)
                loadIfNeeded()
            }
        })
    }

    private fun loadIfNeeded() {
        // Example: if the last load was at 100 and the last change at 250, the stamp is 250; if
        // fetchTimestamp is 200 a reload starts, and if it is 250 a reload starts only when no
        // Success is held, as with SuccessEmpty.
        val lastModifiedTimeStamp = max(deviceContactsManager.getLastLoadTime(), deviceContactsManager.getLastChangeTime())
        if (liveData.value !is AddFavoriteResult.Success || lastModifiedTimeStamp > fetchTimestamp) {
            fetchTimestamp = lastModifiedTimeStamp
            // Cancels earlier loads so that an older result does not land after the one started
            // here.
            taskPool.cancelAll(true)
            taskPool.executeTask(object : AsyncTaskEx<Void?, Void?, AddFavoriteResult>() {
                @SuppressLint("MissingPermission")
                override fun doInBackground(vararg params: Void?): AddFavoriteResult {
                    val contacts = deviceContactsManager.getContacts()
                    if (contacts.isNullOrEmpty()) {
                        return AddFavoriteResult.SuccessEmpty
                    }

                    val listItems = ArrayList<ListItem>()
                    for (contact in contacts) {
                        val listItem = ListItem(contact, contact.displayName)
                        listItems.add(listItem)
                    }

                    if (listItems.isEmpty()) {
                        return AddFavoriteResult.SuccessEmpty
                    }

                    SideHeaderHelper.sortItems(listItems)

                    for (item in listItems) {
                        // New keys take the next number in sorted order, so a first load numbers
                        // items 0, 1 and 2; a later load reuses those ids and gives new contacts 3
                        // onward.
                        var itemId = listItemKeyToListItemIdMap[item.keyForFindingListItemId]
                        if (itemId == null) {
                            itemId = generatedId.getAndIncrement()
                            listItemKeyToListItemIdMap[item.keyForFindingListItemId] = (itemId)
                        }
                        item.id = itemId!!
                    }

                    SideHeaderHelper.assignIds<ListItem>(listItems)

                    return AddFavoriteResult.Success(listItems)
                }

                override fun onPostExecute(result: AddFavoriteResult) {
                    super.onPostExecute(result)
                    liveData.setValue(result)
                }
            }, null)
        }
    }

    override fun onCleared() {
        super.onCleared()
        deviceContactsManager.removeListener(addressBookChangedListener)
        taskPool.cancelTasks(true, true)
    }

    class ListItem(val deviceContact: SyncDeviceContact, displayName: String?)
        : SideHeaderHelper.SectionItem<SyncDeviceContact>(deviceContact, false, displayName) {
        /**
         * Every contact must have a contactKey; a null key throws here and fails the whole
         * background load.
         */
        val keyForFindingListItemId: String = deviceContact.contactKey!!

        /**
         * Returns the id taken from the key map, so SideHeaderHelper sees a stable id for each
         * contact.
         */
        override fun generateId(): Long {
            return id
        }
    }

    sealed class AddFavoriteResult {
        data object Loading: AddFavoriteResult()
        class Success(val listItems: ArrayList<ListItem>) : AddFavoriteResult()
        data object SuccessEmpty: AddFavoriteResult()
    }
}
