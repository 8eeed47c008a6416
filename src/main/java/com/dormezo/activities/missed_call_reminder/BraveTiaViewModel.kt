/*
 * Backs the missed-call reminder screen with two LiveData streams: missedCallsState carries the
 * missed-call list and blockingState carries per-item block information. onBraveTiaTriggered
 * either uses the data it is given or prepares it on the one-thread dispatcher, and it acts only
 * once per view model while the state is Idle. onGotMissedCallsData then starts the blocking
 * lookup and reruns it whenever EventBus reports a name update or a block change. blockMissedCall
 * writes to the spam list on a separate executor and dispatches the block event that causes that
 * rerun. onClearedListeners releases the threads, the receiver and the bus listener.
 */
package com.dormezo.activities.missed_call_reminder

import android.annotation.SuppressLint
import android.app.Application
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.annotations.concurrent.UiThread
import com.dormezo.activities.main_activity.fragment_block.BlockedContactEvent
import com.dormezo.activities.missed_call_reminder.BraveTiaActivity.MissedCallsData
import com.dormezo.activities.missed_call_reminder.BraveTiaActivity.MissedCallsItem
import com.dormezo.caller_id.EventTypes
import com.dormezo.caller_id.ICEContactFetcher
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.SearchEntity
import com.dormezo.caller_id.db.entities.SpamCallEntity
import com.dormezo.listeners.AppInstalledOrRemovedReceiver
import com.dormezo.sms.SmsSenderViewModel
import com.dormezo.syncmeapp.R
import com.dormezo.utils.ThirdPartyIntentsUtil
import app.callerid.convert.ContactEntityConverter
import app.events.EventBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlin.jvm.internal.Ref
import bravetia.BraveTiaScheduler.TriggerSource
import app.contacts.util.PhoneNumbers.ParsedPhone
import app.dialogs.ContactNameSaver
import app.util.runOnMainThread
import java.util.concurrent.Executors

class BraveTiaViewModel(application: Application) : SmsSenderViewModel(application) {
    /**
     * A pool of one thread, so PrepareMissedCallsData and BuildBlockingData runs never overlap and
     * execute in the order they are submitted.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    /**
     * Spam-list writes run here rather than on the dispatcher, so a block does not wait behind
     * queued loads.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Holds the latest blocking load so that the next loadBlockingData call can cancel it.
     */
    private var blockingJob: Job? = null

    init {
        onClearedListeners.add(Runnable {
            // After this runs, nothing more can be dispatched, so no work may be started once the
            // view model is cleared.
            dispatcher.close()
            executor.shutdown()
        })
    }

    /**
     * Goes to Loading only from Idle; later reloads keep the previous BlockingLoaded visible until
     * the new array is posted.
     */
    val blockingState = MutableLiveData<BlockingListState>(BlockingListState.BlockingIdle)

    /**
     * Stays null when neither listed package resolves the message intent; it is refreshed on every
     * app install or removal.
     */
    val whatsAppPackage = MutableLiveData<String?>(null)

    val missedCallsState = MutableLiveData<MissedCallsState>(MissedCallsState.MissedCallsIdle)
    /**
     * Repeated data loads check this flag, so only one install receiver is registered.
     */
    private var receiverRegistered = false

    @UiThread
    private fun findWhatsAppPackage() = HashSet<String>().apply {
        add("com.whatsapp.w4b")
        add("com.whatsapp")
    }.let { packages ->
        val intent = ThirdPartyIntentsUtil.prepareWhatsAppMessageIntent("")
        // Returns the first resolved activity whose package is in the set, in the order the
        // package manager returns them, so the set gives no preference between the two packages.
        applicationContext.packageManager.queryIntentActivities(intent, 0)
                .find { packages.contains(it.activityInfo.applicationInfo.packageName) }
                ?.activityInfo?.applicationInfo?.packageName
    }

    @UiThread
    private fun onGotMissedCallsData(missedCallsData: MissedCallsData) {
        // The list is published before the blocking data exists, so observers first see items
        // while blockingState is still Idle or holds an older result.
        missedCallsState.setValue(MissedCallsState.MissedCallsDataLoaded(missedCallsData))
        val missedCalls = missedCallsData.missedCallsItems

        whatsAppPackage.value = findWhatsAppPackage()
        if (!receiverRegistered) {
            val appReceiver = object : AppInstalledOrRemovedReceiver() {
                override fun onAppInstallationChanged() {
                    this@BraveTiaViewModel.whatsAppPackage.value = findWhatsAppPackage()
                }
            }

            appReceiver.register(applicationContext)
            // Unregistering on clear pairs with the register call above; the flag reset lets a
            // reuse register again.
            onClearedListeners.add(Runnable {
                applicationContext.unregisterReceiver(appReceiver)
                receiverRegistered = false
            })
            receiverRegistered = true
        }

        loadBlockingData(missedCalls)

        // The listener captures this missedCalls list, so every reload recomputes block flags for
        // the same items.
        val contentListener = EventBus.EventListener { _ ->
            loadBlockingData(missedCalls)
        }

        EventBus.register(contentListener,
                EventTypes.NAME_UPDATED,
                BlockedContactEvent.BlockedContactEventEvents.CONTACT_BLOCKED_OR_UNBLOCKED)
        // Registered on every call. Repeat calls are prevented only by the Idle check in
        // onBraveTiaTriggered.
        onClearedListeners.add(Runnable { EventBus.unregister(contentListener) })
    }

    private fun loadBlockingData(d: List<MissedCallsItem>) {
        // Cancelling interrupts a BuildBlockingData still running on the dispatcher thread,
        // because runInterruptible maps cancellation to thread interruption.
        blockingJob?.cancel()

        blockingJob = viewModelScope.launch {
            // For example, the first load goes Idle to Loading, but a reload after a block leaves
            // BlockingLoaded showing until the new array replaces it.
            if (blockingState.value == null || blockingState.value == BlockingListState.BlockingIdle)
                blockingState.setValue(BlockingListState.BlockingLoading)

            // The result is not returned: BuildBlockingData posts it to blockingState itself.
            runInterruptible(dispatcher, BuildBlockingData(d, this@BraveTiaViewModel))
        }
    }

    @SuppressLint("MissingPermission")
    @UiThread
    fun blockMissedCall(missedCallsItem: MissedCallsItem, phoneNumberEx: ParsedPhone, suggestedName: String?) {
        // The name is saved on the calling thread before the spam-list work is queued.
        ContactNameSaver.trySaveSuggestedName(
                contactName = missedCallsItem.name,
                inputSuggestedName = suggestedName,
                contactPhoneNumber = missedCallsItem.phoneNumber)

        executor.execute {
            val phoneNumber = missedCallsItem.phoneNumber
            // Scans the whole spam list for an exact string match on the unparsed number.
            val alreadyBlocked = CallerIdDBManager.getAllSpamPhones()?.firstOrNull { it.phoneNumber == phoneNumber }
            // the number is already in the block list, so nothing is added
            if (alreadyBlocked != null) {
                runOnMainThread {
                    Toast.makeText(applicationContext,
                            R.string.fragment_block__dialog_add_from_rto_block_black_list__item_already_blocked_toast,
                            Toast.LENGTH_SHORT).show()
                }
                return@execute
            }
            val contactKey = missedCallsItem.contactKey
            val searchEntity: SearchEntity
            // A device contact keeps its key, and the suggested name replaces the contact name
            // unless it is blank.
            if (!contactKey.isNullOrBlank()) {
                searchEntity = SearchEntity()
                searchEntity.isDeviceContact = true
                searchEntity.name = if (suggestedName.isNullOrBlank()) missedCallsItem.name else suggestedName
                searchEntity.contactKey = contactKey
                searchEntity.phoneNumber = phoneNumber
            } else {
                // Without a contact key, the entity is built from a lookup by the parsed number.
                val localContact = ICEContactFetcher.getLocalContact(phoneNumberEx)
                searchEntity = ContactEntityConverter().toEntity(localContact, SearchEntity::class.java)
                if (!suggestedName.isNullOrBlank())
                    searchEntity.name = suggestedName
            }
            val spamCallEntity = ContactEntityConverter().copyEntity(searchEntity, SpamCallEntity::class.java)
            CallerIdDBManager.addSpamPhone(spamCallEntity)
            runOnMainThread {
                Toast.makeText(applicationContext,
                        R.string.fragment_block__dialog_add_from_rto_block_black_list__item_added_toast,
                        Toast.LENGTH_SHORT).show()
                // This event reaches the listener from onGotMissedCallsData, which reloads the
                // blocking data so the item shows as blocked.
                BlockedContactEvent().dispatch()
            }
        }
    }

    @UiThread
    fun onBraveTiaTriggered(missedCallsData: MissedCallsData?, braveTiaTrigger: TriggerSource) {
        // Once the state leaves Idle, nothing in this class sets it back, so every later trigger
        // is ignored.
        if (missedCallsState.value != MissedCallsState.MissedCallsIdle)
            return

        if (missedCallsData != null)
            onGotMissedCallsData(missedCallsData)
        else {
            missedCallsState.value = MissedCallsState.MissedCallsLoading

            viewModelScope.launch {
                // runInterruptible takes a function with no result, so the prepared data comes
                // back through this shared holder.
                val result = Ref.ObjectRef<MissedCallsData?>()
                runInterruptible(dispatcher, PrepareMissedCallsData(result, this@BraveTiaViewModel, braveTiaTrigger))
                // This code resumes on the main thread via viewModelScope, so calling
                // onGotMissedCallsData here keeps its UiThread requirement.
                if (result.element != null) {
                    onGotMissedCallsData(result.element!!)
                } else {
                    // A null result still ends in Loaded, so later triggers do not retry the
                    // preparation.
                    missedCallsState.value = MissedCallsState.MissedCallsDataLoaded(null)
                }
            }
        }
    }

    sealed class MissedCallsState {
        object MissedCallsIdle : MissedCallsState() {
            override fun toString(): String {
                return "Idle"
            }
        }

        /**
         * A null missedCallsData means the preparation produced nothing.
         */
        class MissedCallsDataLoaded(val missedCallsData: MissedCallsData?) : MissedCallsState()
        object MissedCallsLoading : MissedCallsState() {
            override fun toString(): String {
                return "Loading"
            }
        }
    }

    sealed class BlockingListState {
        object BlockingIdle : BlockingListState() {
            override fun toString(): String {
                return "Idle"
            }
        }

        /**
         * Entries are matched to missedCallsItems by index, and an entry is null where the number
         * could not be parsed.
         */
        class BlockingLoaded(val extraDataForBlocking: Array<ExtraDataForBlocking?>) : BlockingListState()
        object BlockingLoading : BlockingListState() {
            override fun toString(): String {
                return "Loading"
            }
        }
    }

    class ExtraDataForBlocking(
            val phoneNumberEx: ParsedPhone,
            val isBlocked: Boolean,
            val suggestedName: String?
    )
}
