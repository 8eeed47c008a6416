/*
 * Loads all whitelist entries from the caller ID database on a background pool and publishes them
 * through liveData, first as Loading and then as Success. init binds this to a lifecycle: on
 * create it subscribes to name changes and block or unblock events and loads if nothing is cached;
 * any such event forces a reload. On destroy it unsubscribes and clears the init flag so a later
 * lifecycle can register again, and onCleared shuts the pool down.
 */
package com.dormezo.activities.main_activity.fragment_block

import android.app.Application

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.dormezo.caller_id.EventTypes
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.WhiteListEntity
import com.dormezo.infra.BaseViewModel
import com.dormezo.syncmecore.concurrency.AsyncTaskThreadPool
import com.dormezo.syncmecore.concurrency.BackgroundTask

import x6.ContentChangedEvents

class WhiteListFragmentViewModel(application: Application) :
    BaseViewModel(application) {

    /**
     * Loading is shown only before the first list arrives; Success carries the full list each
     * time.
     */
    sealed abstract class WhiteListResult
    {
        class Success(val listItems: List<WhiteListEntity>) : WhiteListResult()

        data object Loading : WhiteListResult()
    }

    val liveData = MutableLiveData<WhiteListResult>()
    private val taskPool = AsyncTaskThreadPool(1, 1, 60)

    /**
     * Stops a second init on the same lifecycle from adding another observer and subscription;
     * reset in onDestroy.
     */
    private var isInitialized = false
    fun init(lifecycle: Lifecycle) {
        if (isInitialized)
            return

        isInitialized = true

        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                ContentChangedEvents.subscribe(
                    onContentChangedEventListener,
                    EventTypes.NAME_UPDATED,
                    BlockedContactEvent.BlockedContactEventEvents.CONTACT_BLOCKED_OR_UNBLOCKED
                )

                loadIfNeeded(false)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                ContentChangedEvents.unsubscribe(onContentChangedEventListener)

                isInitialized = false
            }
        })
    }

    /**
     * Built during construction, so it exists before init can subscribe it.
     */
    private val onContentChangedEventListener = ContentChangedEvents.OnContentChangedEventListener {
        loadIfNeeded(forceRefresh = true)
    }

    /**
     * Example: with no value and forceRefresh false, Loading is posted and a load starts; with a
     * Success already held and false, nothing happens; with true, any running load is cancelled
     * and a new one starts while the old list stays shown.
     */
    fun loadIfNeeded(forceRefresh: Boolean) {
        val currentValue = liveData.value
        if (forceRefresh)
            taskPool.cancelTasks(true)
        else if (currentValue != null) //no need to reload if exist
            return

        if (currentValue == null)
            // Only the first load shows Loading, so a forced refresh keeps the previous list
            // visible until the new one arrives.
            liveData.value = WhiteListResult.Loading

        taskPool.execute(object : BackgroundTask<Void?, Void?, WhiteListResult>() {
            override fun doInBackground(vararg params: Void?): WhiteListResult {
                val list = CallerIdDBManager.allWhitelistPhones
                return WhiteListResult.Success(list)
            }

            override fun onPostExecute(result: WhiteListResult) {
                super.onPostExecute(result)
                liveData.value = result
            }
        }, null)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the pool once the ViewModel is discarded, so no load can post into liveData
        // afterwards.
        taskPool.shutdown(true, true)
    }
}
