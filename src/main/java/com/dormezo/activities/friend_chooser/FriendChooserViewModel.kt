/*
 * Loads one social network's friends on a background task, caches the sorted list, and publishes a
 * filtered copy through LiveData. startSearch must be called first, because it sets the network
 * type and the scraping mode that every task reads. Later fetchFriends calls reuse the cached list
 * unless a forced fetch is requested. They filter the list by where the lowercased query matches
 * and tint the matched characters. A task's result is dropped when a newer query has replaced it,
 * and scraping mode appends a footer row after the friends.
 */
package com.dormezo.activities.friend_chooser

import android.app.Application
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import app.collections.collectionSize
import app.listing.util.SideHeaderHelper
import app.util.StringUtils2
import app.util.resolveColor
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.infra.BaseViewModel
import com.dormezo.sn_managers.no_access_fb.FacebookRestrictions
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmeapp.R
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

public class FriendChooserViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Goes from null to LoadingState on the first fetch and then to a LoadedState for each
     * delivered result; fetchFriends and startSearch use a null value to detect the first call.
     */
    val liveData = MutableLiveData<ListState>()
    private val executor = AsyncTaskManager(1, 1, 60)
    private lateinit var networkType: SocialNetworkType
    /**
     * Maps each friend's uId to an id that stays the same across forced reloads; numbering starts
     * at 1, and the footer row is built with id 0.
     */
    private val friendIds = HashMap<String/*uId*/, Long>()
    private val nextFriendId = AtomicLong(1)
    /**
     * Full sorted and unfiltered list, null until the first task builds it; every later query is
     * filtered from this copy.
     */
    private var friends: ArrayList<FriendListItem>? = null
    /**
     * Lowercased query of the newest request, compared in onPostExecute to discard results from
     * older tasks.
     */
    private var lastQuery : String? = null
    private val accentColor = applicationContext.resolveColor(R.color.colorPrimary)
    private var useScraping = false

    @UiThread
    fun startSearch(networkType: SocialNetworkType, query: String?) {
        // Only the first call does anything; once liveData holds any state, further calls are
        // ignored.
        if (liveData.value != null) return

        useScraping = networkType == SocialNetworkType.TWITTER || networkType == SocialNetworkType.LINKEDIN || (networkType == SocialNetworkType.FACEBOOK && FacebookRestrictions.isUseScraping())

        this.networkType = networkType
        fetchFriends(query)
    }

    fun isUseScraping() = useScraping

    sealed class ListState {
        data object LoadingState : ListState() {
            override fun toString() = "Loading"
        }
        class LoadedState(
            listItems: ArrayList<FriendListItem>,
            private val query: String?,
            val totalCount: Int
        ) : ListState() {
            val items = listItems
        }
    }

    enum class ItemType { FOOTER, FRIEND }

    class FriendListItem(
        val itemType: ItemType,
        val friendId: Long,
        val socialNetwork: SocialNetwork?,
        displayName: String?,
        val title: CharSequence?
    ): SideHeaderHelper.SectionItem<SocialNetwork?>(socialNetwork, false, displayName) {
        override fun generateId() = friendId
    }

    @UiThread
    public fun fetchFriends(newQuery: String? = null, forceFetchNewFriendsList: Boolean = false) {
        // A null query becomes empty, which keeps every friend. A repeat of the last normalized
        // query is skipped unless forcing, so "Ann" after "ann" starts no task.
        val query = newQuery?:""
        val normalizedQuery = query.lowercase(Locale.getDefault())
        if (liveData.value == null) {
            liveData.value = ListState.LoadingState
        } else if (lastQuery == normalizedQuery && !forceFetchNewFriendsList) {
            return
        }

        lastQuery = normalizedQuery
        executor.executeTask(FriendsLoadTask(
            forceFetch = forceFetchNewFriendsList,
            viewModel = this,
            query = normalizedQuery
        ), null)
    }

    override fun onCleared() {
        super.onCleared()
        // Interrupts a running load so a cleared view model receives no more work.
        executor.cancelAll(true)
    }

    class FriendsLoadTask(private val forceFetch: Boolean, private val viewModel: FriendChooserViewModel, private val query: String): AsyncTaskEx<Void, Void, ListState>() {
        override fun doInBackground(vararg params: Void?): ListState {
            // A forced fetch skips the cache and rebuilds it. If the data source returns null, the
            // list stays empty and that empty list is cached.
            val rawFriends = (if (forceFetch) null else viewModel.friends)
                ?: run {
                    val networkFriends = viewModel.networkType.networkLogic?.getDataSourceProvider()?.getFriends()
                    ArrayList<FriendListItem>(networkFriends.collectionSize())
                        .apply {
                            networkFriends?.forEach {
                                add(FriendListItem(
                                    itemType = ItemType.FRIEND,
                                    friendId = viewModel.friendIds.getOrPut(it.uId) { viewModel.nextFriendId.getAndIncrement()  },
                                    socialNetwork = it,
                                    displayName = it.fullName.trim(),
                                    title = it.fullName.trim()
                                ))
                            }
                            // Sorted once before caching, so filtered results keep the same name
                            // order.
                            this.sortWith(Comparator { lhs, rhs -> StringUtils2.compareNullSafe(lhs.displayName, rhs.displayName, true) })
                        }
                        .also { viewModel.friends = it }
                }

            // Reserves one extra slot when the footer will be appended.
            val friends = ArrayList<FriendListItem>(rawFriends.size + (if (viewModel.useScraping) 1 else 0))

            rawFriends.forEach {
                if (query.isEmpty())
                    friends.add(it)
                else {
                    // The filter treats displayName as non-null, since every cached item gets the
                    // trimmed full name. The tint covers query.length characters from the match,
                    // so a match at index 5 for "ann" colours characters 5 through 7.
                    val displayName = it.displayName!!
                    val matchIndex = StringUtils2.indexOfWordStart(displayName, query)
                    if (matchIndex >= 0) {
                        val spannable = SpannableString(displayName)
                        spannable.setSpan(ForegroundColorSpan(viewModel.accentColor) , matchIndex, matchIndex + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Builds a new item rather than changing the cached one, so the cache
                        // keeps plain titles for later queries.
                        friends.add(FriendListItem(ItemType.FRIEND, it.friendId, it.socialNetwork, it.displayName, spannable))
                    }
                }
            }

            // Counts the whole unfiltered list, not the number of matches.
            val totalCount = rawFriends.size
            if (viewModel.useScraping) {
                friends.add(FriendListItem(ItemType.FOOTER, 0, null, null, null))
            }
            SideHeaderHelper.assignIds(friends)
            return ListState.LoadedState(friends, query, totalCount)
        }

        override fun onPostExecute(result: ListState?) {
            super.onPostExecute(result)
            // Drops a result only when its query is stale and a loaded state is already shown.
            // While the state is still Loading, even a stale result is published so the spinner
            // ends.
            if (query != viewModel.lastQuery && viewModel.liveData.value != ListState.LoadingState) return
            viewModel.liveData.value = result
        }

    }
}
