/*
 * Loads every spam phone from the caller ID database on a background task and publishes it through
 * liveData, first as Loading, then as Success. init ties itself to a lifecycle: on create it
 * subscribes to name-update and block/unblock events and loads once, and each such event forces a
 * reload. Loads run through one task pool, which is cancelled on forced refresh and when the view
 * model is cleared.
 */
package com.dormezo.activities.main_activity.fragment_block

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.events.EventBus
import com.dormezo.caller_id.EventTypes
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.SpamCallEntity
import com.dormezo.infra.BaseViewModel
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager

class BlockListFragmentViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Stops a second init from adding a second observer; it is reset on destroy so a later
     * lifecycle can init again.
     */
    private var isInitialized = false
    val liveData = MutableLiveData<BlockListResult>()
    private val taskPool = AsyncTaskManager(1, 1, 60)

    /**
     * Any registered event forces a reload, whatever its payload.
     */
    private val onContentChangedEventListener = EventBus.EventListener2 { loadIfNeeded(true) }

    fun init(lifecycle: Lifecycle) {
        if (isInitialized) {
            return
        }
        isInitialized = true
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
                EventBus.register(onContentChangedEventListener,
                        EventTypes.NAME_UPDATED,
                        BlockedContactEvent.BlockedContactEventEvents.CONTACT_BLOCKED_OR_UNBLOCKED)
                loadIfNeeded(false)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                EventBus.unregister(onContentChangedEventListener)
                isInitialized = false
            }
        })
    }

    /**
     * Without force, this returns as soon as any value exists, Loading included. With force,
     * pending loads are cancelled and the current list stays shown while reloading.
     */
    fun loadIfNeeded(forceRefresh: Boolean) {
        val current = liveData.value
        if (forceRefresh) {
            taskPool.cancelAll(true)
        } else if (current != null) {
            return
        }
        // Loading is shown only when nothing was shown before.
        if (current == null) {
            liveData.value = BlockListResult.Loading
        }


        taskPool.executeTask(object : AsyncTaskEx<Void, Void, BlockListResult>() {
            override fun doInBackground(vararg params: Void?): BlockListResult {
                return BlockListResult.Success(CallerIdDBManager.getAllSpamPhones())
            }

            override fun onPostExecute(result: BlockListResult) {
                super.onPostExecute(result)
                // Uses the value setter, not postValue, so this callback must run on the main
                // thread.
                liveData.value = result
            }
        }, null)
    }


    sealed class BlockListResult {
        data object Loading : BlockListResult()
        class Success(val listItems: List<SpamCallEntity>) : BlockListResult()
    }


    override fun onCleared() {
        super.onCleared()
        taskPool.cancelTasks(true, true)
    }
}
