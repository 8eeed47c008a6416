/*
 * Runs a search over the top-spammers list and publishes each result as a State through liveData.
 * performQuery looks for the query, ignoring case, at a word start in each name (or in the phone
 * number when there is no name), highlights the match and orders the hits. Searches run as tasks
 * in taskPool, and each new query first cancels what is already there. An observer on the
 * database's top-spammers LiveData reruns the current query with forceLoad, which also reloads the
 * cached spammersList under spammersLoadLock.
 */
package com.dormezo.activities.main_activity.fragment_block.activity_spammers_search

import android.annotation.SuppressLint
import android.app.Application
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.callerid.db.TopSpammer
import ui.ColorUtils
import app.util.StringUtils2
import com.dormezo.activities.main_activity.fragment_block.TopSpammersFragmentViewModel
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.infra.BaseViewModel
import com.dormezo.job_task.ReportSpamJobTask
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.concurrency.SyncExecutors

class SpammersSearchActivityViewModel(application: Application) : BaseViewModel(application) {

    val liveData = MutableLiveData<State>()
    /**
     * performQuery cancels all tasks in this pool before it adds a new search, and onCleared
     * cancels them again when the ViewModel ends.
     */
    private val taskPool = AsyncTaskManager(1, 1, 60)

    private val highlightedText = ColorUtils.resolveColor(applicationContext, R.color.colorPrimary)

    init {
        val obs = Observer<List<TopSpammer>> {
            // This reruns only if a query has already been set. forceLoad skips the same-query
            // check and makes the task reload spammersList.
            liveData.value?.let { performQuery(it.query, true) }
        }

        val dataSource = CallerIdDBManager.getAllTopSpammersAsLiveData()
        dataSource.observeForever(obs)

        // observeForever is not tied to a lifecycle, so the observer has to be removed here.
        // Without this, the database LiveData would keep calling into this ViewModel after it is
        // cleared.
        onClearedListeners.add(Runnable {
            dataSource.removeObserver(obs)
        })
    }

    override fun onCleared() {
        super.onCleared()

        taskPool.cancelTasks(true, true)
    }

    fun setItemAsSpamOrNot(item: TopSpammer, markAsSpam: Boolean) {
        ReportSpamJobTask(item.phoneNumber, markAsSpam, null).schedule(App.getAppContext())
        // The database update runs on the IO executor so the caller's thread is not blocked. The
        // report job is scheduled on its own, separately.
        SyncExecutors.ioExecutor.execute {
            CallerIdDBManager.updateTopSpammerAsBlockedOrNot(item, markAsSpam)
        }
    }

    /**
     * this method must be called from main thread ONLY
     */
    @UiThread
    fun performQuery(query: String, forceLoad: Boolean = false) {
        val currentQuery = liveData.value
        // A repeated query is skipped unless forced. When liveData has no value yet, every query
        // runs.
        if (!forceLoad && (currentQuery != null && currentQuery.query == query)) return

        val emptyQuery = query.isBlank()
        // The cancel happens before the blank check, so a search still in flight can reach a
        // cancellation check and return null. onPostExecute ignores null, so that search cannot
        // replace the newer state.
        taskPool.cancelAll(true)

        if (emptyQuery) {
            liveData.value = State.EmptyQuery
            return
        }


        taskPool.executeTask(object : AsyncTaskEx<Void, Void, State>() {

            @SuppressLint("MissingPermission")
            override fun doInBackground(vararg params: Void?): State? {

                // The lock guards the cached list, which several tasks share. The list loads on
                // the first search or on a forced reload.
                val topSpammersList = synchronized(spammersLoadLock) {
                    if (spammersList == null || forceLoad)
                        spammersList = TopSpammersFragmentViewModel.getTopSpammersList()

                    spammersList!!
                }

                if (topSpammersList.isEmpty()) {
                    return State.SuccessFound(query, arrayListOf())
                }

                if (isCancelled) return null

                val items = arrayListOf<Item>()
                val maxSize = topSpammersList.size
                val idsWithStartingLetter = HashSet<Long>(maxSize)

                for (topSpammer in topSpammersList) {
                    val name = topSpammer.name?.trim() ?: topSpammer.phoneNumber
                    var searchPosition = 0

                    // only accept matches at the start of the text or right after whitespace
                    while (true) {
                        // For example, with the name "Bob Obi" and the query "ob", the first hit
                        // is at 1, after 'B', so the search moves on to 2. The next hit is at 4,
                        // after a space, so the loop stops there. A result of -1 or 0 also stops
                        // the loop.
                        searchPosition = name.indexOf(query, searchPosition, ignoreCase = true)
                        if (searchPosition <= 0 || name[searchPosition - 1].isWhitespace())
                            break
                        searchPosition++
                    }

                    val foundResults = searchPosition >= 0
                    if (foundResults) {
                        val id = topSpammer.id
                        // A match at position 0 is recorded so that the sort below can put prefix
                        // matches first.
                        if (searchPosition == 0) {
                            idsWithStartingLetter.add(id)
                        }

                        val formattedStringWithQuery = SpannableString(name)
                        formattedStringWithQuery.setSpan(
                            ForegroundColorSpan(highlightedText),
                            searchPosition,
                            searchPosition + query.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        items.add(Item(id, formattedStringWithQuery, topSpammer))

                        if (isCancelled) return null
                    }
                }

                if (items.isEmpty()) {
                    return State.NotFoundAnywhere(query)
                } else {
                    // Items are ordered first by whether they match at the start, then by
                    // StringUtils2.compare on the plain text. The id comparison at the end breaks
                    // any remaining ties, so the order is fixed.
                    items.sortWith(Comparator { lhs, rhs ->
                        val isLHSStartingWithQuery = idsWithStartingLetter.contains(lhs.id)

                        if (isLHSStartingWithQuery != idsWithStartingLetter.contains(rhs.id))
                            return@Comparator if (isLHSStartingWithQuery) -1 else 1

                        val c = StringUtils2.compare(
                            lhs.formattedHighlightedTextWithQuery.toString(),
                            rhs.formattedHighlightedTextWithQuery.toString()
                        )
                        if (c != 0)
                            return@Comparator c

                        return@Comparator lhs.id.compareTo(rhs.id)
                    })

                    return State.SuccessFound(query, items)
                }
            }

            // A null result comes from a cancelled search and leaves the current state unchanged.
            override fun onPostExecute(result: State?) {
                super.onPostExecute(result)
                if (result != null) {
                    liveData.value = result
                }
            }
        }, null)
    }

    class Item(val id: Long, val formattedHighlightedTextWithQuery: SpannableString, val topSpammersDTO: TopSpammer)

    /**
     * query records which input produced the state. The observer passes it back to performQuery to
     * rerun the search.
     */
    sealed class State(val query: String) {
        data object EmptyQuery : State("")

        class SuccessFound(query: String, val items: ArrayList<Item>) : State(query)

        class NotFoundAnywhere(query: String) : State(query)
    }

    /**
     * The lock and the cache are read and written together only inside
     * synchronized(spammersLoadLock) in doInBackground.
     */
    val spammersLoadLock = Any()
    var spammersList: ArrayList<TopSpammer>? = null
}
