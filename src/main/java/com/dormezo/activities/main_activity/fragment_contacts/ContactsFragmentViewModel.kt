/*
 * Builds and keeps the contacts list state that liveData exposes. loadIfNeeded picks a
 * missing-permission, not-synced or loading state. Otherwise it runs a background task on taskPool
 * that reads ContactCache, sorts the contacts, inserts extra rows (premium, free gift, app
 * promotion) and assigns ids. onPostExecute publishes that result and reloads if the cache changed
 * in the meantime. Resume events and address book changes lead to loadIfNeeded, and premium events
 * lead to updateExtraItemsIfNeeded, which patches only the extra rows of the current Success list.
 */
package com.dormezo.activities.main_activity.fragment_contacts

import android.annotation.SuppressLint
import android.app.Application

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.dormezo.activities.main_activity.extra_list_item.ExtraListItem
import com.dormezo.ads.app_promotion.AppPromotionManager
import com.dormezo.caller_id.EventTypes
import com.dormezo.infra.BaseViewModel
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import app.contacts.ContactCache
import app.listing.util.SideHeaderHelper
import app.permissions.groups.ContactsGroup
import app.prefs.AppPreferences
import app.events.EventBus
import permissions.PermissionGroup
import permissions.PermissionHelper

import java.util.ArrayList
import java.util.EnumSet
import java.util.HashMap
import java.util.concurrent.atomic.AtomicLong

class ContactsFragmentViewModel(application: Application) : BaseViewModel(application) {
    val liveData = MutableLiveData<ContactsResult>()
    
    /**
     * Every load and every extra-item update runs through this pool, and loadIfNeeded cancels
     * whatever it holds before queuing a new load.
     */
    private val taskPool = AsyncTaskManager(1,1,60)
    private val deviceContactsManager = ContactCache
    /**
     * Remembers the id given to each contact key (see ListItem.keyForFindingListItemId), so the
     * same contact keeps the same id across reloads; entries are only added here, never removed.
     */
    private val listItemKeyToListItemIdMap = HashMap<String, Long>()
    /**
     * One counter, starting at 0, for both contact ids and extra-row ids, so no two items built by
     * this view model share an id.
     */
    private val generatedId = AtomicLong()
    private val eventHandler = EventBus

    /**
     * Recomputed at the start of loadIfNeeded and updateExtraItemsIfNeeded, and read by their
     * background tasks when deciding whether an app-promotion row may be placed.
     */
    private var allowShowingAppPromotionBanner = false

    /**
     * An extra type missing from this map looks up as null, which both builders treat as no extra
     * row at that position.
     */
    private val extraItemTypeToItemTypeMap = hashMapOf(
        ExtraListItem.ExtraListItemType.PREMIUM to ItemType.PREMIUM,
        ExtraListItem.ExtraListItemType.FREE_GIFT to ItemType.FREE_GIFT,
        ExtraListItem.ExtraListItemType.APP_PROMOTION to ItemType.APP_PROMOTION)

    private val addressBookChangedListener =
        object : ContactCache.AddressBookListener {
            override fun onAddressBookUpdated() {
                // Ignores changes before any state is set and while a load is running; a change
                // during a load is caught by the timestamp check in onPostExecute.
                liveData.value ?: return
                if(!liveData.value!!.isCurrentlyLoading){
                    loadIfNeeded()
                }
            }
        }

    private var isInitialized = false

    /**
     * Cache time that the current or last load was based on.
     */
    var fetchTimestamp = Long.MIN_VALUE

    private val premiumEventListener = EventBus.EventListener2 {
        updateExtraItemsIfNeeded()
    }


    /**
     * Observes the lifecycle to listen for address book changes and load on resume,
     * and registers for premium events once
     */
    @UiThread
    fun init(lifecycle: Lifecycle) {
        lifecycle.addObserver(object : DefaultLifecycleObserver{ // when lifecycle on resume it loads data if needed and subscribe to address book changed
            override fun onResume(owner: LifecycleOwner) {
                if(PermissionHelper.hasGroupPermission(applicationContext, PermissionGroup.CONTACTS)) {
                    ContactCache.addListener(addressBookChangedListener)
                }
                // Passing true forces a fresh load on every resume even if the timestamps say the
                // list is up to date.
                loadIfNeeded(true)
            }
        })
        if (!isInitialized) { // when init, registers for premium event
            isInitialized = true
            EventBus.register(premiumEventListener, EventTypes.PREMIUM)
        }

    }

    @UiThread
    fun loadIfNeeded(ignoreAddressBookTimeStamp : Boolean = false){
        allowShowingAppPromotionBanner = AppPromotionManager.prepareIntentForAppBannerAd(applicationContext, AppPromotionManager.PromotionType.LIST_ITEM_ON_MAIN_SCREENS) != null
        val settings = AppPreferences
        // Takes the later of the cache's load and change times; e.g. load 100 and change 250 give
        // 250, so only a newer load or edit makes a list fetched at 250 stale.
        val lastCacheChangedTime = Math.max(deviceContactsManager.getLastLoadTime(), deviceContactsManager.getLastChangeTime())
        if (ContactsGroup.isAllowed(applicationContext) && settings.isAllowedToUploadContacts) {
            // Contacts are allowed, but isSupported is false and sync is not skipped, so no list
            // is built.
            if (!settings.isSupported && !settings.isSkipSync()) {
                // Returns early if already in this state, so the state is not posted again and
                // tasks are not cancelled again.
                if(liveData.value == ContactsResult.NotSyncedYet)
                    return
                taskPool.cancelAll(true)
                liveData.value = ContactsResult.NotSyncedYet
            } else {
                //only update if it hasn't been updated yet
                if(!ignoreAddressBookTimeStamp && (liveData.value == ContactsResult.SuccessEmpty || liveData.value is ContactsResult.Success) && fetchTimestamp >= lastCacheChangedTime){
                    return
                }

                //We only need to set the loading state if we are not currently displaying list items
                if((liveData.value is ContactsResult.Success).not() && (liveData.value is ContactsResult.SuccessEmpty).not()){
                    liveData.value = ContactsResult.Loading
                }
                // Flags whichever state is shown, new Loading or the existing list, so the address
                // book listener does not start another load meanwhile.
                liveData.value!!.isCurrentlyLoading = true
                taskPool.cancelAll(true)
                // Recorded before the task runs so onPostExecute can tell whether the cache
                // changed during the fetch.
                fetchTimestamp = lastCacheChangedTime

                taskPool.executeTask(object : AsyncTaskEx<Void,Void,ContactsResult>(){
                    @SuppressLint("MissingPermission")
                    override fun doInBackground(vararg params: Void?): ContactsResult {
                        //get contacts
                        val saContacts = deviceContactsManager.getContacts()
                        if (saContacts == null || saContacts.isEmpty())
                            return ContactsResult.SuccessEmpty

                        //create list items
                        val listItems = ArrayList<ListItem>(saContacts.size + 1)
                        //fill list items
                        for (contact in saContacts) {
                            listItems.add(ListItem(ItemType.CONTACT, contact, false, contact.displayName))
                        }
                        SideHeaderHelper.sortItems(listItems)
                        // put extra items to list
                        for (position in 0 .. listItems.size) {
                            val extraItemType = ExtraListItem.getExtraListItemType(applicationContext, position, allowShowingAppPromotionBanner)
                            val mainItemType = extraItemTypeToItemTypeMap[extraItemType]
                            mainItemType?.let {
                                if (mainItemType != ItemType.CONTACT) {
                                    // The extra row copies the starred flag of the row above it,
                                    // so it joins that section; at position 0 it is unstarred.
                                    val isItemStarred = position > 0 && listItems[position -1].isStarred
                                    ListItem(mainItemType, null, isItemStarred, null).also {
                                        listItems.add(position, it)
                                        it.isTakingHeaderOfPreviousItem = true
                                    }
                                }
                            }
                        }

                        //Contacts get a stable id by their key ( ITEM_TYPE, IS_STARRED, CONTACT_ID ), extra items get new ids from the same generator
                        for (listItem in listItems) {
                            when (listItem.itemType) {
                                ItemType.CONTACT -> {
                                    val listItemKeyForIdCreation = listItem.keyForFindingListItemId
                                    listItem.id = listItemKeyToListItemIdMap.getOrPut(listItemKeyForIdCreation){
                                        generatedId.andIncrement
                                    }
                                }
                                ItemType.PREMIUM,
                                ItemType.FREE_GIFT,
                                ItemType.APP_PROMOTION -> {
                                    // Extra rows take a fresh id from the shared generator on each load.
                                    listItem.id = generatedId.andIncrement
                                }
                            }
                        }
                        return ContactsResult.Success(listItems)
                    }

                    override fun onPostExecute(result: ContactsResult) {
                        result.isCurrentlyLoading = false
                        liveData.value = result
                        // Read again after the task finishes; e.g. a list fetched at 250 followed
                        // by an edit at 300 starts another load.
                        val newLastCacheChangedTime = Math.max(deviceContactsManager.getLastLoadTime(), deviceContactsManager.getLastChangeTime())
                        // data has changed since tasks query loading, refresh data
                        if(newLastCacheChangedTime > fetchTimestamp) {
                            loadIfNeeded()
                        }
                    }
                }, null)
            }
        } else {
            if(liveData.value == ContactsResult.MissingPermissions)
                return
            taskPool.cancelAll(true)
            liveData.value = ContactsResult.MissingPermissions
        }
    }

    override fun onCleared() {
        super.onCleared()
        taskPool.cancelTasks(true, true)
        ContactCache.removeListener(addressBookChangedListener)
        // unregister for premium event
        EventBus.unregisterTypes(premiumEventListener, EventTypes.PREMIUM)
    }

    /**
     * Updates the result to match new extra items according ad availability and premium state
     */
    @UiThread
    fun updateExtraItemsIfNeeded() {
        allowShowingAppPromotionBanner = AppPromotionManager.prepareIntentForAppBannerAd(applicationContext, AppPromotionManager.PromotionType.LIST_ITEM_ON_MAIN_SCREENS) != null

        taskPool.executeTask(object : AsyncTaskEx<Void, Void, ContactsResult>() {
            override fun doInBackground(vararg params: Void?): ContactsResult? {
                return getUpdatedResultWithExtraItemIfNeeded()
            }

            override fun onPostExecute(newRecentsResult: ContactsResult?) {
                // Null means there was no Success list to patch, so a full load builds one
                // instead.
                if (newRecentsResult != null) {
                    liveData.value = newRecentsResult
                } else {
                    loadIfNeeded()
                }
            }
        }, null)
    }

    /**
     * Rebuilds the existing cached list of items so that the extra items
     * (premium, free gift or app promotion) match the positions they should have.
     * Returns null if there is no successful result to update
     */
    @WorkerThread
    private fun getUpdatedResultWithExtraItemIfNeeded(): ContactsResult? {
        val result = (liveData.value as? ContactsResult.Success) ?: return null

        // Copies the list so the published list is left unchanged; the ListItem objects themselves
        // are shared with it.
        val items = ArrayList<ListItem>(result.items)

        val allowedItemsInList = EnumSet.of(ItemType.CONTACT)

        //add or remove extra items
        var position = 0
        // Walks the copy by index and checks each index against the extra type ExtraListItem wants
        // there; only existing indices are visited, so no row is appended after the last item.
        while (position < items.size) {
            val item = items[position]
            val extraItemTypeToAdd = ExtraListItem.getExtraListItemType(applicationContext, position, allowShowingAppPromotionBanner)

            val listItemType = extraItemTypeToItemTypeMap[extraItemTypeToAdd]

            val currentItemType = item.itemType

            // The position is already right: either a contact where no extra is wanted, or the
            // wanted extra type is already there.
            if ((listItemType == null && allowedItemsInList.contains(currentItemType))
                    || listItemType == currentItemType) {
                position++
                continue
            }

            // An extra is wanted before a contact, so it is inserted with a fresh id and skipped
            // over; the contact is then checked at the next index.
            if (listItemType != null && !allowedItemsInList.contains(listItemType) && allowedItemsInList.contains(currentItemType)) {
                // Here we place the item before the original content at the position
                val itemStarred = position > 0 && items[position - 1].isStarred

                items.add(position, ListItem(listItemType, null, itemStarred, null).also { it.id = generatedId.andIncrement })
                position++
            } else {
                // The row is an extra that is unwanted or of the wrong type; removing it without
                // advancing checks the next row at this same index. E.g. FREE_GIFT at 2 where
                // PREMIUM is wanted: it is removed, and PREMIUM is inserted before the contact now
                // at 2.
                items.removeAt(position)
            }
        }
        // If every row was an extra and got removed, the result becomes SuccessEmpty.
        return if (items.isEmpty()) ContactsResult.SuccessEmpty else ContactsResult.Success(items)
    }

    open class ListItem(val itemType: ItemType, data: SyncDeviceContact?, isStarred: Boolean, displayedName: String?)
        : SideHeaderHelper.SectionItem<SyncDeviceContact?>(data, isStarred, displayedName) {
    /**
     * The key combines type ordinal, star mark and contact id, e.g. "0*42" for a starred contact
     * with id 42, or "1-" for an unstarred premium row with no data.
     */
    val keyForFindingListItemId = "${itemType.ordinal}${if(isStarred) '*' else '-'}${if (data != null) data.id else ""}"
    override fun generateId(): Long {
        return id
    }

    override fun toString(): String {
        return "ListItem{header='$header', displayName='$displayName', isStarred=$isStarred, data=$data, id=$id, headerId=$headerId, itemType=$itemType}"
    }
}

    /**
     * isCurrentlyLoading is mutable: loadIfNeeded sets it to true on the shown state, and
     * onPostExecute clears it on the new result.
     */
    sealed class ContactsResult (
        var isCurrentlyLoading: Boolean
    ) {
        class Success(
            val items: ArrayList<ListItem>
        ) : ContactsResult(false)
        data object Loading : ContactsResult (true)
        data object SuccessEmpty : ContactsResult (
            isCurrentlyLoading = false
        )
        data object MissingPermissions : ContactsResult (false)
        data object NotSyncedYet : ContactsResult (false)
    }

    /**
     * Ordinals are part of ListItem keys, so reordering these constants changes every key.
     */
    enum class ItemType {
        CONTACT,
        PREMIUM,
        FREE_GIFT,
        APP_PROMOTION
    }
}
