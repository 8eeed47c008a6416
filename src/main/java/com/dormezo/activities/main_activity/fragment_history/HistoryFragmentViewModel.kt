/*
 * Each load imports recent calls from the device call log and reads every caller-id row, newest
 * first. Each row is wrapped with its device contact, formatted number, date text and phone type.
 * One list is then built for each HistoryFragmentPage. Loads run through taskPool, and results are
 * applied through handler. isLoading and isReloadPending fold any number of requests made during a
 * load into one follow-up load. The companion's listeners set links every initialized instance, so
 * resetHistoryItems can reload them all after deleting the history.
 */
package com.dormezo.activities.main_activity.fragment_history

import android.annotation.SuppressLint
import android.app.Application
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.contacts.ContactCache
import app.contacts.util.CallLogReader
import app.contacts.util.PhoneNumbers
import app.permissions.groups.PhoneDataGroup
import app.prefs.AppPreferences
import app.prefs.AppSettings
import com.dormezo.activities.main_activity.extra_list_item.ExtraListItem
import com.dormezo.activities.main_activity.fragment_history.HistoryFragment.HistoryFragmentPage
import com.dormezo.ads.app_promotion.AppPromotionManager
import com.dormezo.app_widgets.calls_history.CallsHistoryAppWidgetProvider
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.CallerIdEntity
import com.dormezo.caller_id.db.entities.ContactIdEntity
import com.dormezo.infra.BaseViewModel
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.utils.date_generator.DateNameFormattingUtils
import com.dormezo.utils.types.PhoneTypeUtils
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import permissions.PermissionGroup
import permissions.PermissionHelper

/**
 * Loads the calls kept by the caller-id DB (the device call log is imported once) and builds the
 * History tab's list for each page: day headers, calls grouped by number, and the extra item.
 */
class HistoryFragmentViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        /**
         * Filled by init and emptied by onCleared, so it holds each instance that has been
         * initialized and not yet cleared.
         */
        private val listeners = HashSet<HistoryFragmentViewModel>()

        /** Device contact of each distinct number of [callerIds], looked up in the contacts cache. */
        @JvmStatic
        fun getPhoneToDeviceContactMap(callerIds: Collection<ContactIdEntity>): HashMap<String?, WeakReference<SyncDeviceContact>> {
            val map = HashMap<String?, WeakReference<SyncDeviceContact>>()
            for (entity in callerIds) {
                val phone = entity.phoneNumber
                // Null or empty numbers, and numbers already seen, are skipped, so each number is
                // looked up once. A number with no cached contact gets no entry.
                if (phone.isNullOrEmpty() || map.containsKey(phone)) continue
                val contact = ContactCache.getContactByPhone(phone) ?: continue
                // get() on the reference may later return null; loadCalls then treats the call as
                // having no device contact.
                map[phone] = WeakReference(contact)
            }
            return map
        }

        /** Deletes every call of the history, then refreshes the widgets and the loaded lists. */
        @JvmStatic
        fun resetHistoryItems() {
            Thread {
                CallerIdDBManager.getCallerIds()?.let { CallerIdDBManager.deleteContactIdEntitiesUsingIds(it) }
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    CallsHistoryAppWidgetProvider.updateAllWidgets()
                    // Iterates over a copy of the set, reloading each registered instance.
                    ArrayList(listeners).forEach { it.loadIfNeeded() }
                }
            }.start()
        }
    }

    /** One history row's call with its device contact, if the number belongs to one. */
    class ContactIdEntityWrapper(val contactIdEntity: ContactIdEntity, val deviceContact: SyncDeviceContact?) {
        /**
         * Set by loadCalls; stays null when the call has no number.
         */
        var formattedPhoneNumber: String? = null
        var formattedDate: String? = null
        var phoneType: PhoneTypeUtils.PhoneType? = null

        val id: Long get() = contactIdEntity._id
        val timestamp: Long get() = contactIdEntity.timestamp
        /** The device contact's name, else the caller-id name. */
        val name: String? get() = deviceContact?.displayName ?: contactIdEntity.name
        val contactKey: String? get() = deviceContact?.contactKey
        val isStarred: Boolean get() = deviceContact?.isStarred == true

        override fun toString(): String = "ContactIdEntityWrapper{id=$id, name=$name, phone=$formattedPhoneNumber}"
    }

    enum class ItemType { CONTACT, HEADER, PREMIUM, FREE_GIFT, APP_PROMOTION }

    /** Ids are unique in one list: calls use their DB id, headers and extras negative ids. */
    sealed class ListItem(val itemType: ItemType, val id: Long) {
        class Header(val calendar: Calendar, id: Long) : ListItem(ItemType.HEADER, id)
        /**
         * recentCallsIds holds the ids of every call merged into this row, starting with data's
         * own id.
         */
        class Contact(val data: ContactIdEntityWrapper, val recentCallsIds: List<Long>?) : ListItem(ItemType.CONTACT, data.id)
        class Extra(itemType: ItemType, id: Long) : ListItem(itemType, id)
    }

    sealed class RecentsResult {
        data object Loading : RecentsResult()
        data object MissingPermissions : RecentsResult()
        data object CallerIdDisabled : RecentsResult()
        data object SuccessEmpty : RecentsResult()
        class Success(
            val historyFragmentPageToListItemsMap: Map<HistoryFragmentPage, ArrayList<ListItem>>,
            val allContactsIdsEntities: List<ContactIdEntity>
        ) : RecentsResult()
    }

    val liveData = MutableLiveData<RecentsResult>()
    private val taskPool = AsyncTaskManager(1, 1, 60)
    /**
     * True from submitting a load until its result is applied. Requests in between only set
     * isReloadPending.
     */
    private var isLoading = false
    private var isReloadPending = false
    /** Calls of the last load, newest first, kept to rebuild the extra items. */
    private var lastCalls: List<ContactIdEntityWrapper>? = null

    @UiThread
    fun init(lifecycle: Lifecycle) {
        // Reloads on every resume, so new calls and changed permissions or settings are picked up.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                loadIfNeeded()
            }
        })
        listeners.add(this)
    }

    /** Reloads the history; a request during a load runs once that load is done. */
    @UiThread
    fun loadIfNeeded() {
        if (isCleared) return
        // Without the phone permissions or upload consent, lastCalls is cleared.
        // updateExtraItemsIfNeeded and deleteItemsById then do nothing until a later load
        // succeeds.
        if (!PermissionHelper.hasAllGroupPermissions(applicationContext, PhoneDataGroup.getPermissions()) || !AppPreferences.instance.isAllowedToUploadContacts) {
            lastCalls = null
            liveData.value = RecentsResult.MissingPermissions
            return
        }
        if (!AppSettings.isDuringCallEnabledSetting()) {
            lastCalls = null
            liveData.value = RecentsResult.CallerIdDisabled
            return
        }
        // Three requests during one load still cause a single reload once that load finishes.
        if (isLoading) {
            isReloadPending = true
            return
        }
        // Loading is shown only when no list is on screen yet, so a refresh keeps the current list
        // visible.
        if (liveData.value !is RecentsResult.Success && liveData.value != RecentsResult.SuccessEmpty) {
            liveData.value = RecentsResult.Loading
        }
        isLoading = true
        // Promotion is allowed only while its banner was never pressed and an intent for it can be
        // prepared. It is computed here, before the background work starts.
        val allowAppPromotion = !AppPreferences.instance.appPromotionBannerPressed &&
                AppPromotionManager.prepareIntentForAppBannerAd(applicationContext, AppPromotionManager.PromotionType.LIST_ITEM_ON_MAIN_SCREENS) != null
        taskPool.submitRunnable {
            val calls = loadCalls()
            val result = buildResult(calls, allowAppPromotion)
            handler.post {
                // isLoading is reset before the isCleared check, so the flag never stays set.
                isLoading = false
                if (isCleared) return@post
                lastCalls = calls
                liveData.value = result
                if (isReloadPending) {
                    isReloadPending = false
                    loadIfNeeded()
                }
            }
        }
    }

    /** Rebuilds the lists from the last loaded calls so the extra items match the settings. */
    @UiThread
    fun updateExtraItemsIfNeeded() {
        // Does nothing before the first successful load.
        val calls = lastCalls ?: return
        val allowAppPromotion = !AppPreferences.instance.appPromotionBannerPressed &&
                AppPromotionManager.prepareIntentForAppBannerAd(applicationContext, AppPromotionManager.PromotionType.LIST_ITEM_ON_MAIN_SCREENS) != null
        liveData.value = buildResult(calls, allowAppPromotion)
    }

    /** Deletes the calls with these ids from the history. */
    @UiThread
    fun deleteItemsById(ids: Set<Long>) {
        val idsCopy = HashSet(ids)
        // Only ids found among the last loaded calls are deleted; other ids are ignored. Without a
        // loaded list, nothing happens.
        val toDelete = lastCalls?.map { it.contactIdEntity }?.filter { idsCopy.contains(it._id) } ?: return
        if (toDelete.isEmpty()) return
        taskPool.submitRunnable {
            CallerIdDBManager.deleteContactIdEntitiesUsingIds(toDelete)
            handler.post {
                CallsHistoryAppWidgetProvider.updateAllWidgets()
                // The widgets are refreshed, then the history reloads so the deleted rows leave
                // the list.
                loadIfNeeded()
            }
        }
    }

    @UiThread
    fun clearAllRecents() {
        resetHistoryItems()
    }

    override fun onCleared() {
        super.onCleared()
        listeners.remove(this)
    }

    @SuppressLint("MissingPermission")
    @WorkerThread
    private fun loadCalls(): List<ContactIdEntityWrapper> {
        // The contacts cache is loaded only with the contacts permission.
        if (PermissionHelper.hasGroupPermission(applicationContext, PermissionGroup.CONTACTS)) {
            ContactCache.ensureLoaded()
        }
        CallLogReader.importRecentCalls(applicationContext)
        val callerIds = CallerIdDBManager.getCallerIds() ?: ArrayList()
        // Sorted by descending timestamp, so a call at 1000 comes before one at 900. buildItems
        // needs this order because it merges only neighbouring calls.
        callerIds.sortWith { o1, o2 -> o2.timestamp.compareTo(o1.timestamp) }
        val phoneToDeviceContact = getPhoneToDeviceContactMap(callerIds)
        // Formats each distinct raw number once. A number that fails to format is shown as given.
        val formattedNumbers = HashMap<String, String?>()
        return callerIds.map { callerId ->
            val phone = callerId.phoneNumber
            val deviceContact = phoneToDeviceContact[phone]?.get()
            ContactIdEntityWrapper(callerId, deviceContact).apply {
                if (!phone.isNullOrEmpty()) {
                    formattedPhoneNumber = formattedNumbers.getOrPut(phone) { PhoneNumbers.format(phone) ?: phone }
                }
                formattedDate = DateNameFormattingUtils.formatTimeUsingDeviceSettings(applicationContext, Date(callerId.timestamp))
                // Takes the type of the first contact phone matching the call's number. It is null
                // without a contact or a matching phone.
                phoneType = deviceContact?.phones?.firstOrNull { PhoneNumbers.isSameNumber(it?.phone?.number, phone) }?.phone?.type
            }
        }
    }

    private fun buildResult(calls: List<ContactIdEntityWrapper>, allowAppPromotion: Boolean): RecentsResult {
        // With no calls at all the result is SuccessEmpty. A single page can still end up with an
        // empty list when the other pages have calls.
        if (calls.isEmpty()) return RecentsResult.SuccessEmpty
        val map = HashMap<HistoryFragmentPage, ArrayList<ListItem>>()
        for (page in HistoryFragmentPage.entries) {
            // Each contactIdEntity must be a CallerIdEntity here, or the cast throws.
            val pageCalls = calls.filter { isOnPage(it.contactIdEntity as CallerIdEntity, page) }
            map[page] = buildItems(pageCalls, allowAppPromotion)
        }
        return RecentsResult.Success(map, calls.map { it.contactIdEntity })
    }

    private fun isOnPage(callerId: CallerIdEntity, page: HistoryFragmentPage): Boolean = when (page) {
        HistoryFragmentPage.ALL -> true
        // Missed calls are left off the incoming page.
        HistoryFragmentPage.INCOMING_CALLS -> callerId.isIncoming && !callerId.isMissed
        HistoryFragmentPage.OUTGOING_CALLS -> !callerId.isIncoming
        HistoryFragmentPage.MISSED_CALLS -> callerId.isMissed
    }

    /**
     * Calls of one day with the same number in a row become one item; each day starts with a
     * header. The extra item goes where ExtraListItem places it among the call items.
     */
    private fun buildItems(calls: List<ContactIdEntityWrapper>, allowAppPromotion: Boolean): ArrayList<ListItem> {
        val items = ArrayList<ListItem>()
        var lastDay: Calendar? = null
        var callItemsCount = 0
        // Header ids count down from -100. Extra ids are -1 minus the type's ordinal, -1 to -5, so
        // headers and extras never share an id.
        var headerId = -100L
        var i = 0
        while (i < calls.size) {
            val first = calls[i]
            val day = Calendar.getInstance().apply { timeInMillis = first.timestamp }
            var j = i + 1
            while (j < calls.size) {
                val next = calls[j]
                val nextDay = Calendar.getInstance().apply { timeInMillis = next.timestamp }
                // Calls at 10:00 and 09:00 on one day from the same number become one row with two
                // ids. A different number or a different day starts a new row.
                if (!DateNameFormattingUtils.areOfSameDate(day, nextDay) || next.formattedPhoneNumber != first.formattedPhoneNumber) break
                j++
            }
            // ExtraListItem is given the number of call rows added so far and decides whether an
            // extra item goes before the next row.
            val extraType = when (ExtraListItem.getExtraListItemType(applicationContext, callItemsCount, allowAppPromotion)) {
                ExtraListItem.ExtraListItemType.PREMIUM -> ItemType.PREMIUM
                ExtraListItem.ExtraListItemType.FREE_GIFT -> ItemType.FREE_GIFT
                ExtraListItem.ExtraListItemType.APP_PROMOTION -> ItemType.APP_PROMOTION
                ExtraListItem.ExtraListItemType.NONE -> null
            }
            if (extraType != null) {
                // PREMIUM (ordinal 2) gets id -3, FREE_GIFT -4 and APP_PROMOTION -5.
                items.add(ListItem.Extra(extraType, -1L - extraType.ordinal))
            }
            if (lastDay == null || !DateNameFormattingUtils.areOfSameDate(lastDay, day)) {
                // day is cut to the start of its date for the header. The same-date comparison
                // with later rows is unaffected.
                DateNameFormattingUtils.resetTime(day)
                items.add(ListItem.Header(day, headerId--))
                lastDay = day
            }
            // subList(i, j) collects the ids of every call merged into this row.
            items.add(ListItem.Contact(first, calls.subList(i, j).map { it.id }))
            callItemsCount++
            i = j
        }
        return items
    }
}
