/*
 * Keeps the favorites list for a screen and the speed dial table behind it in step with the
 * device's starred contacts. On each resume, and on address-book changes, loadIfNeeded checks
 * permission, sync settings and contact timestamps, then either publishes a status or rebuilds the
 * list in a background task. The rebuild deletes rows for contacts that are no longer starred,
 * adds rows for newly starred ones, renumbers order and posts a header followed by one item per
 * row. Edits run on the same task pool and either change the table and force a reload, or change a
 * contact's starred flag and leave the table to the next rebuild.
 */
package com.dormezo.activities.main_activity.fragment_favorites

import android.annotation.SuppressLint
import android.app.Application
import androidx.annotation.UiThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.contacts.ContactCache
import contacts.DeviceContactOperations
import app.contacts.DeviceContactRecord
import app.contacts.lookup.ContactUriCache
import app.contacts.lookup.ContactsHelper
import app.permissions.groups.ContactsGroup
import app.prefs.AppPreferences
import app.util.runOnMainThread
import com.dormezo.db.DBProvider
import com.dormezo.db.favorites_speed_dial.FavoriteSpeedDialDTO
import favorites_speed_dial.FavoriteSpeedDialDao
import com.dormezo.infra.BaseViewModel
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import permissions.PermissionGroup
import permissions.PermissionHelper

class FavoritesFragmentViewModel(application: Application) : BaseViewModel(application) {

    /**
     * View types, carried in Item.type, that tell the header apart from contact rows.
     */
    companion object {
        const val ITEM_TYPE_HEADER = 0
        const val ITEM_TYPE_NORMAL_ITEM = 1

    }

    /**
     * For a NormalItem, id is the row id in the speed dial table; the header always uses 0.
     */
    sealed class Item(val id: Long, val type: Int) {
        data object HeaderItem : Item(0, ITEM_TYPE_HEADER)

        class NormalItem(id: Long, val deviceContact: SyncDeviceContact, val favoriteSpeedDialDTO: FavoriteSpeedDialDTO) : Item(id, ITEM_TYPE_NORMAL_ITEM)
    }

    /**
     * The Loading, NotSyncedYet, MissingPermissions and SuccessEmpty states are singletons, so
     * isCurrentlyLoading set on one of them is shared by every use of that state.
     */
    sealed class FavoritesResult(var isCurrentlyLoading: Boolean = false) {
        data object Loading : FavoritesResult(true)
        data object NotSyncedYet : FavoritesResult()
        data object MissingPermissions : FavoritesResult()
        data object SuccessEmpty : FavoritesResult()
        class Success(val items: ArrayList<Item>) : FavoritesResult()
    }

    val favoriteSpeedDialDao: FavoriteSpeedDialDao = DBProvider.instance.database.favoriteSpeedDialDao
    val liveData = MutableLiveData<FavoritesResult>()
    private val taskPool = AsyncTaskManager(1, 1, 60)
    private var loadingTask: AsyncTaskEx<Void, Void, FavoritesResult>? = null
    /**
     * Latest contact time covered by the load that was started; Long.MIN_VALUE sits below any real
     * time, so the first comparison always counts contacts as newer.
     */
    var fetchTimestamp = Long.MIN_VALUE
    private val deviceContactsManager = ContactCache

    /**
     * Returns before the first result exists, and skips while a load runs, because onPostExecute
     * compares timestamps itself and reloads if contacts changed meanwhile.
     */
    private val addressBookChangedListener = object : ContactCache.AddressBookListener {
        override fun onAddressBookUpdated() {
            val result = liveData.value ?: return //not initialized yet
            if (!result.isCurrentlyLoading) {
                loadIfNeeded()
            }
        }
    }

    @UiThread
    fun init(lifecycle: Lifecycle) {
        with(lifecycle) {
            addObserver(object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {

                    // The listener is registered only when contacts permission is granted at
                    // resume time.
                    if (PermissionHelper.hasGroupPermission(applicationContext, PermissionGroup.CONTACTS)) {
                        deviceContactsManager.addListener(addressBookChangedListener)
                    }

                    loadIfNeeded()
                }
            })
        }
    }

    /**
     * prepares a [liveData] value
     */
    @UiThread
    fun loadIfNeeded(forceLoad: Boolean = false) {

        val appSharedPrefs = AppPreferences.instance
        // The later of the two cache times; for example, load 100 and change 150 give 150.
        val lastContactsChangeTimeMs = Math.max(deviceContactsManager.getLastLoadTime(), deviceContactsManager.getLastChangeTime())

        if (isCleared) {
            return
        }

        //check permissions
        if (!ContactsGroup.isAllowed(applicationContext) || !appSharedPrefs.isAllowedToUploadContacts) {
            val previousValue = liveData.value
            // Already showing this state, so observers are not notified again.
            if (previousValue == FavoritesResult.MissingPermissions) {
                return
            }

            // Cancels a running load so that its result cannot replace the permission state.
            loadingTask?.cancel(true)
            liveData.value = FavoritesResult.MissingPermissions
            return
        }


        if (!appSharedPrefs.isSupported && !appSharedPrefs.isSkipSync()) {
            val previousValue = liveData.value
            if (previousValue == FavoritesResult.NotSyncedYet) {
                return
            }

            loadingTask?.cancel(true)
            liveData.value = FavoritesResult.NotSyncedYet
            return
        }

        // Skips when a finished list exists and covers the latest contact time: fetchTimestamp 150
        // against 150 returns here, while a change at 200 reloads.
        if (!forceLoad
            && (liveData.value == FavoritesResult.SuccessEmpty
                    || liveData.value is FavoritesResult.Success)
            && fetchTimestamp >= lastContactsChangeTimeMs
        ) {
            return
        }

        //first time
        if (liveData.value == null || liveData.value is FavoritesResult.MissingPermissions) {
            liveData.value = FavoritesResult.Loading
        }

        // The flag makes the address-book listener ignore changes until this load finishes.
        liveData.value!!.isCurrentlyLoading = true

        //multiple updates
        loadingTask?.cancel(true)
        // Recorded before the task starts, so that changes arriving during the load are newer and
        // trigger a reload in onPostExecute.
        fetchTimestamp = lastContactsChangeTimeMs

        loadingTask = object : AsyncTaskEx<Void, Void, FavoritesResult>() {
            @SuppressLint("MissingPermission")
            override fun doInBackground(vararg params: Void?): FavoritesResult {

                //load all device contacts
                val allDeviceContacts = deviceContactsManager.getContacts()
                // With no device contacts, every speed dial row is deleted.
                if (allDeviceContacts.isNullOrEmpty()) {
                    favoriteSpeedDialDao.deleteAll()
                    return FavoritesResult.SuccessEmpty
                }

                val items = ArrayList<Item>()

                items.add(Item.HeaderItem)

                val starredContacts: MutableList<SyncDeviceContact> = allDeviceContacts.filterTo(ArrayList()) { it.isStarred }

                starredContacts.sortWith(Comparator { o1, o2 -> compareValues(o1.contactKey, o2.contactKey) })

                // contactKey!! requires each starred contact to have a key; if two contacts share
                // a key, the string map keeps the later one.
                val contactsMapByKey = HashMap<SyncDeviceContact, String>(starredContacts.size)
                val contactsMapByStringKey = HashMap<String, SyncDeviceContact>(starredContacts.size)

                starredContacts.forEach {
                    val strKey = it.contactKey!!
                    contactsMapByKey[it] = strKey
                    contactsMapByStringKey[strKey] = it
                }

                /*
                    delete db record from favorites for contacts that does not have starred flag
                 */
                val dbFavoriteSpeedDialDTOs = favoriteSpeedDialDao.getAll().toMutableList()
                // Keys that no starred contact has are removed from this set and gathered in the
                // copy. Rows with those keys are then dropped from the list and deleted by id, so
                // the set ends up holding only keys that are still starred.
                val dbValuesStringKeys = dbFavoriteSpeedDialDTOs.mapTo(HashSet<String>(dbFavoriteSpeedDialDTOs.size)) { it.contactKey }
                if (dbValuesStringKeys.isNotEmpty()) {
                    val dbRecordsRemovedIds = HashSet<Long>(dbValuesStringKeys.size)
                    val dbValuesStringKeysCopy = HashSet<String>(dbValuesStringKeys.size)
                    with(dbValuesStringKeys.iterator()) {
                        for (stringKey in this) {
                            if (!contactsMapByStringKey.containsKey(stringKey)) {
                                remove()
                                dbValuesStringKeysCopy.add(stringKey)
                            }
                        }
                    }

                    with(dbFavoriteSpeedDialDTOs.iterator()) {
                        for (item in this) {
                            if (dbValuesStringKeysCopy.contains(item.contactKey)) {
                                dbRecordsRemovedIds.add(item.id)
                                remove()
                            }
                        }
                    }

                    if (dbRecordsRemovedIds.isNotEmpty()) {
                        favoriteSpeedDialDao.delete(dbRecordsRemovedIds.toLongArray())
                    }
                }

                /*
                    get all items that does not exists in db yet - but exists locally
                    used later to insert all records at once to db
                 */
                val localRecordsToInsert = ArrayList<SyncDeviceContact>(contactsMapByKey.size - dbValuesStringKeys.size)

                // Starred contacts whose key has no row yet.
                for (entry in contactsMapByKey.entries) {
                    if (!dbValuesStringKeys.contains(entry.value)) {
                        localRecordsToInsert.add(entry.key)
                    }
                }

                /*
                    insert new items to db
                 */
                val finalFavoriteSpeedDialDTOs = ArrayList<FavoriteSpeedDialDTO>(localRecordsToInsert.size + dbFavoriteSpeedDialDTOs.size)

                // Rows are sorted by stored order and renumbered 0..n-1; stored orders 0, 2, 5
                // become 0, 1, 2 and set hasOrderBroken.
                var hasOrderBroken = false
                dbFavoriteSpeedDialDTOs.sortWith(Comparator { o1, o2 ->
                    o1.order.compareTo(o2.order)
                })

                //first add items that exists in DB already
                dbFavoriteSpeedDialDTOs.forEachIndexed { index, favoriteSpeedDialDTO ->
                    hasOrderBroken = hasOrderBroken || index != favoriteSpeedDialDTO.order
                    finalFavoriteSpeedDialDTOs.add(FavoriteSpeedDialDTO(
                        id = favoriteSpeedDialDTO.id,
                        assignedPhoneNumber = favoriteSpeedDialDTO.assignedPhoneNumber,
                        order = index,
                        contactKey = favoriteSpeedDialDTO.contactKey,
                        contactId = favoriteSpeedDialDTO.contactId
                    ))
                }

                //second add items that exists in device locally but has not entry in DB
                do {
                    if (!localRecordsToInsert.isNullOrEmpty()) {
                        localRecordsToInsert.forEachIndexed { index, syncDeviceContact ->
                            finalFavoriteSpeedDialDTOs.add(
                                FavoriteSpeedDialDTO(
                                    id = 0L,
                                    assignedPhoneNumber = null,
                                    order = dbFavoriteSpeedDialDTOs.size + index,
                                    contactKey = syncDeviceContact.contactKey!!,
                                    contactId = syncDeviceContact.id!!
                                )
                            )
                        }
                    } else {
                        if (!hasOrderBroken) {
                            break
                        }
                    }

                    val insertedIds = favoriteSpeedDialDao.insertAll(finalFavoriteSpeedDialDTOs)
                    finalFavoriteSpeedDialDTOs.forEachIndexed { index, favoriteSpeedDialDTO ->
                        favoriteSpeedDialDTO.id = insertedIds[index]
                    }
                } while (false)

                //no results
                if (finalFavoriteSpeedDialDTOs.isEmpty()) {
                    return FavoritesResult.SuccessEmpty
                }

                //ready to reply
                finalFavoriteSpeedDialDTOs.forEach {
                    // Each row's key maps to a starred contact, because rows for other keys were
                    // deleted above.
                    val deviceContact = contactsMapByStringKey[it.contactKey]!!
                    items += Item.NormalItem(it.id, deviceContact, it)
                }

                return FavoritesResult.Success(items)
            }

            // Clears the flag and publishes the result, then loads again if contact times moved
            // past fetchTimestamp while the task ran.
            override fun onPostExecute(result: FavoritesResult) {
                result.isCurrentlyLoading = false
                liveData.value = result

                //suggest someone is waiting for next result
                if (Math.max(deviceContactsManager.getLastLoadTime(), deviceContactsManager.getLastChangeTime()) > fetchTimestamp) {
                    loadIfNeeded(false)
                }
            }
        }

        taskPool.executeTask(loadingTask!!, null)
    }

    override fun onCleared() {
        super.onCleared()

        // Stops a pending load and detaches the listener, so no result or callback reaches a
        // cleared model.
        loadingTask?.cancel(true)
        deviceContactsManager.removeListener(addressBookChangedListener)
    }

    /**
     * remove item from DB, if it is the only one for this contact -> un-star the device contact
     */
    fun removeItem(itemToRemove: Item.NormalItem) {

        //make sure we can modify result
        val previousValue = liveData.value as? FavoritesResult.Success ?: return

        //check if has contacts with same contact key
        val items = previousValue.items
        val stringKey = itemToRemove.deviceContact.contactKey!!
        val contactId = itemToRemove.deviceContact.id
        var hasMoreThanOneWithSameConcatKey: Boolean = false
        val removeItemId = itemToRemove.id
        // Looks for another row with the same contact key but a different id.
        for (item in items) {

            if (item is Item.NormalItem
                && item.id != removeItemId
                && item.deviceContact.contactKey == stringKey
            ) {
                hasMoreThanOneWithSameConcatKey = true
                break
            }
        }

        // With another row left, only this row is deleted and a forced reload follows. Otherwise
        // the contact is unstarred, and no reload is requested here: the next rebuild deletes its
        // rows because the contact is no longer starred.
        taskPool.submitRunnable {

            //delete item from db only
            if (hasMoreThanOneWithSameConcatKey) {
                favoriteSpeedDialDao.delete(longArrayOf(removeItemId))
                runOnMainThread {
                    loadIfNeeded(true)
                }

                return@submitRunnable
            }

            //only item for this contact exists -> un-star the device contact
            val contactUri = ContactUriCache.lookupContactUri(applicationContext, stringKey, contactId) ?: return@submitRunnable
            ContactsHelper.setContactStarred(applicationContext, contactUri, false)
        }
    }

    /**
     * will star device contact if need, then insert card of this contact into favorites
     */
    @SuppressLint("MissingPermission")
    @UiThread
    fun saveAsNewItem(newFavoriteSpeedDialDTO: FavoriteSpeedDialDTO) {
        // For a starred contact the row is inserted and the list is reloaded. Otherwise only the
        // contact is starred, and this DTO is not inserted: the next rebuild appends its own row
        // for the contact, with no assigned number and the last order.
        taskPool.submitRunnable {

            val contactUri = ContactUriCache.lookupContactUri(applicationContext, newFavoriteSpeedDialDTO.contactKey, newFavoriteSpeedDialDTO.contactId)!!
            val contact: DeviceContactRecord? = DeviceContactOperations.loadContact(contactUri)
            if (contact?.isStarred == true) {
                favoriteSpeedDialDao.insert(newFavoriteSpeedDialDTO)
                runOnMainThread {
                    loadIfNeeded(true)
                }
            } else {
                ContactsHelper.setContactStarred(applicationContext, contactUri, true)
            }
        }
    }

    /**
     * saves card after edit action
     */
    @UiThread
    fun saveItem(item: Item.NormalItem) {
        // Only the database is written; the item already holds this same DTO, so no reload
        // follows.
        with(item.favoriteSpeedDialDTO) {
            taskPool.submitRunnable {
                favoriteSpeedDialDao.update(this)
            }
        }
    }

    /**
     * called when cards are reordered. updates db according current order of cards.
     * will not update db if cards are in the same order as stored in db
     */
    @UiThread
    fun saveItemsOrder(items: ArrayList<Item>) {
        // index counts contact rows only, so the header is skipped: header, A (order 1), B (order
        // 0) give A order 0 and B order 1, and both are queued. The DTOs are changed in place.
        var index = 0
        val updatedItems = ArrayList<FavoriteSpeedDialDTO>(items.size)
        for (anyItem in items) {

            if (anyItem !is Item.NormalItem) {
                continue
            }

            if (anyItem.favoriteSpeedDialDTO.order != index) {
                anyItem.favoriteSpeedDialDTO.order = index
                updatedItems += anyItem.favoriteSpeedDialDTO
            }

            index++
        }

        // The order is unchanged, so nothing is written.
        if (updatedItems.isEmpty()) {
            return
        }

        taskPool.submitRunnable {
            favoriteSpeedDialDao.updateAll(updatedItems)
        }
    }
}
