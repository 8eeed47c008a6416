/*
 * Backs the add-to-block-list dialog. It loads recent callers or SMS senders, together with the
 * numbers already blocked, and then blocks the one the user picks. Progress goes through
 * stateLiveData: UNINITIALIZED, LOADING, LIST_LOADED, then SAVING and DONE_SAVING for a save. Both
 * jobs run on a private AsyncTaskManager and write their results into the fields, or post the new
 * state, in onPostExecute. The getters therefore hold real data only after LIST_LOADED.
 */
package com.dormezo.activities.main_activity.fragment_block

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import app.callerid.convert.ContactEntityConverter
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.ContactIdEntity
import com.dormezo.caller_id.db.entities.SenderIdEntity
import com.dormezo.caller_id.db.entities.SpamCallEntity
import com.dormezo.infra.BaseViewModel
import com.dormezo.job_task.ReportSpamJobTask
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.activities.main_activity.fragment_block.BlockFragmentAddToBlockBlackListDialogFragment.AddItemType

/** Loads recent callers or SMS senders for the add-to-block-list dialog and blocks the chosen one. */
class BlockFragmentAddToBlockBlackListDialogFragmentViewModel(application: Application) : BaseViewModel(application) {
    /**
     * The dialog observes these states to switch between the loader, the list and closing after a
     * save.
     */
    enum class AddToBlockBlackListState { UNINITIALIZED, LOADING, LIST_LOADED, SAVING, DONE_SAVING }

    val stateLiveData = MutableLiveData(AddToBlockBlackListState.UNINITIALIZED)
    /**
     * Both the load and the save run here, and onCleared cancels them.
     */
    private val taskPool = AsyncTaskManager(1, 1, 60)
    private var contactEntities: List<ContactIdEntity> = emptyList()
    private var alreadyBlockedPhoneNumbers: Set<String> = emptySet()

    /**
     * Empty until the load reaches LIST_LOADED.
     */
    fun getContactEntities(): List<ContactIdEntity> = contactEntities

    /**
     * Lets the dialog tell which listed numbers are already on the spam list; empty until the load
     * finishes.
     */
    fun getAlreadyBlockedPhoneNumbers(): Set<String> = alreadyBlockedPhoneNumbers

    fun loadItems(addItemType: AddItemType?) {
        // The list is loaded once per ViewModel. A repeat call, such as after rotation, returns
        // early and keeps the loaded list.
        if (stateLiveData.value != AddToBlockBlackListState.UNINITIALIZED) return
        stateLiveData.value = AddToBlockBlackListState.LOADING
        taskPool.executeTask(object : AsyncTaskEx<Void?, Void?, Pair<List<ContactIdEntity>, Set<String>>>() {
            override fun doInBackground(vararg params: Void?): Pair<List<ContactIdEntity>, Set<String>> {
                val items: List<ContactIdEntity> = when (addItemType) {
                    AddItemType.CALLER -> CallerIdDBManager.getCallerIds().orEmpty()
                    // SMS senders are sorted by timestamp with ascending set to false, so the
                    // newest come first.
                    AddItemType.SMS_SENDER -> CallerIdDBManager.getDao(SenderIdEntity::class.java).queryBuilder()
                        .orderBy(ContactIdEntity.TIMESTAMP_COLUMN, false).query().orEmpty()
                    // With no type the list is empty, but the state still reaches LIST_LOADED.
                    null -> emptyList()
                }
                // newest first, one row per number
                val unique = items.filter { !it.phoneNumber.isNullOrEmpty() }.distinctBy { it.phoneNumber }
                // Null numbers are dropped, and the set makes duplicate numbers collapse.
                val blocked = CallerIdDBManager.getAllSpamPhones().mapNotNull { it.phoneNumber }.toSet()
                return unique to blocked
            }

            override fun onPostExecute(result: Pair<List<ContactIdEntity>, Set<String>>) {
                super.onPostExecute(result)
                // Written on the main thread, just before LIST_LOADED tells observers to read
                // them.
                contactEntities = result.first
                alreadyBlockedPhoneNumbers = result.second
                stateLiveData.value = AddToBlockBlackListState.LIST_LOADED
            }
        }, null)
    }

    fun addItemToBlockedItems(addItemType: AddItemType?, contactEntity: ContactIdEntity) {
        // There is no guard on the current state here, so each call starts a new save.
        stateLiveData.value = AddToBlockBlackListState.SAVING
        val context = applicationContext
        taskPool.executeTask(object : AsyncTaskEx<Void?, Void?, SpamCallEntity>() {
            override fun doInBackground(vararg params: Void?): SpamCallEntity {
                // The chosen entry is copied into a spam-list entity and stamped with the current
                // time.
                val spamCallEntity = ContactEntityConverter().copyEntity(contactEntity, SpamCallEntity::class.java)
                spamCallEntity.timestamp = System.currentTimeMillis()
                CallerIdDBManager.addSpamPhone(spamCallEntity)
                return spamCallEntity
            }

            override fun onPostExecute(result: SpamCallEntity) {
                super.onPostExecute(result)
                // Reports the blocked number and its name through a scheduled job task, using the
                // application context captured before the task started.
                ReportSpamJobTask(result.phoneNumber, true, result.name).schedule(context)
                when (addItemType) {
                    AddItemType.CALLER -> AnalyticsService.trackAddedBlockedPhoneFromRecentCalls()
                    AddItemType.SMS_SENDER -> AnalyticsService.trackAddedBlockedPhoneFromRecentSMS()
                    // An untyped save is stored and reported but not counted in analytics.
                    null -> {}
                }
                Toast.makeText(context, R.string.fragment_block__dialog_add_from_rto_block_black_list__item_added_toast, Toast.LENGTH_SHORT).show()
                BlockedContactEvent().dispatch()
                // DONE_SAVING comes last, after the toast and the event.
                stateLiveData.value = AddToBlockBlackListState.DONE_SAVING
            }
        }, null)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels the pool's tasks once the ViewModel is cleared.
        taskPool.cancelTasks(true, true)
    }
}
