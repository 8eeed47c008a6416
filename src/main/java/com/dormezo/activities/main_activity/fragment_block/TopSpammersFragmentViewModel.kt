/*
 * Loads the top spammers from the caller-id database, sorts them and publishes the result as a
 * State through liveData. Every load goes through a task pool that first has its pending tasks
 * cancelled. A permanent observer on the database's LiveData forces a reload on every change and
 * is removed through onClearedListeners when the model is cleared. The companion object holds the
 * sort order, the blocking loader and the block or unblock action, so these can be used without an
 * instance.
 */
package com.dormezo.activities.main_activity.fragment_block

import android.app.Application
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.infra.BaseViewModel
import com.dormezo.job_task.GetSpamJobTask
import com.dormezo.job_task.ReportSpamJobTask
import com.dormezo.syncmeapp.App
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.concurrency.SyncExecutors
import logging.logThrowable
import app.callerid.db.TopSpammer
import app.report.CrashReporter
import app.util.StringUtils2.compareNullSafe
import java.util.Locale

class TopSpammersFragmentViewModel(application: Application) : BaseViewModel(application) {
    /**
     * There is no error state: a failed load becomes a Success with an empty list.
     */
    sealed class State {
        data object Loading : State()
        class Success(val items: List<TopSpammer>) : State()
    }

    val liveData = MutableLiveData<State>()
    private val taskPool = AsyncTaskManager(1, 1, 60)
    /**
     * Captured at construction and compared with the current default on each load request.
     */
    private val locale = Locale.getDefault()

    init {
        // The emitted list is ignored; any change only forces a fresh, sorted load.
        val observer = Observer<List<TopSpammer>> { loadIfNeeded(true) }
        CallerIdDBManager.getAllTopSpammersAsLiveData().apply {
            observeForever(observer)

            onClearedListeners += Runnable {
                removeObserver(observer)
            }
        }
    }

    @UiThread
    fun loadIfNeeded(forceLoad: Boolean = false) {
        val currState = liveData.value
        // a locale change requires reloading, as the sorting depends on it
        val localeChanged = locale != Locale.getDefault()
        // With state null, forceLoad false and an unchanged locale, a load starts; with a Success
        // state it starts only if forced or the locale differs.
        if (!isCleared && (currState !is State.Loading && currState !is State.Success || forceLoad || localeChanged)) {
            taskPool.cancelAll(true)

            // Loading is published only on the very first load, so later reloads keep the old list
            // on screen until the new one arrives.
            if (currState == null) liveData.value = State.Loading
            taskPool.executeTask(object : AsyncTaskEx<Void?, Void?, ArrayList<TopSpammer>>() {
                override fun doInBackground(vararg params: Void?): ArrayList<TopSpammer> {
                    return getTopSpammersList().also {
                        it.sortWith(nameAndPhoneComparator)
                    }
                }

                override fun onPostExecute(result: ArrayList<TopSpammer>) {
                    super.onPostExecute(result)
                    liveData.value = State.Success(result)
                }
            }, null)
        }
    }

    override fun onCleared() {
        super.onCleared()
        taskPool.cancelTasks(true, true)
    }

    companion object {
        val nameAndPhoneComparator = Comparator<TopSpammer> { first, second ->
            val nameComparison = compareNullSafe(first.name, second.name)
            // Orders by name using compareNullSafe, and breaks ties between equal names by phone
            // number.
            if (nameComparison != 0) nameComparison else first.phoneNumber.compareTo(second.phoneNumber)
        }

        @WorkerThread
        fun getTopSpammersList(): ArrayList<TopSpammer> {
            return try {
                with(CallerIdDBManager) {
                    // An empty table runs the fetch job immediately and reads again; if it is
                    // still empty, the result is an empty list.
                    getAllTopSpammers().ifEmpty {
                        GetSpamJobTask.executeImmediatelyIfNeeded()
                        getAllTopSpammers().ifEmpty { null }?.let { ArrayList(it) }
                    }
                }?.let { ArrayList(it) } ?: arrayListOf()
            } catch (e: Exception) {
                // Any exception is recorded and yields an empty list, which the fragment shows as
                // its empty view.
                CrashReporter.recordError("could not load top spammers list", e)
                e.logThrowable()
                arrayListOf()
            }
        }

        fun setItemAsSpamOrNot(item: TopSpammer, markAsSpam: Boolean) {
            // The report job is scheduled and the local row updated on the IO executor; that row
            // update is what triggers the reload observer.
            ReportSpamJobTask(item.phoneNumber, markAsSpam, null).schedule(App.instance)
            SyncExecutors.ioExecutor.execute { CallerIdDBManager.updateTopSpammerAsBlockedOrNot(item, markAsSpam) }
        }
    }
}
