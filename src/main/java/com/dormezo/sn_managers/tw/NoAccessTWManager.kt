/*
 * Acts as the Twitter manager when there is no API access: TwitterScrapeActivity supplies the user
 * and friends, which this object stores in TWCacheManager. loginAndWait starts that activity and
 * blocks its calling thread on a SignalLatch until onActivityResult signals it. setUser puts the
 * current user in light cache, and addWebViewFriends merges scraped friends into heavy cache on a
 * background thread and then dispatches TWFriendsUpdatedEvent. Whether the manager counts as
 * logged in is a preference flag, which login sets when a user was cached and logout clears.
 * getFriendsForServer and restore convert between cached friends and SyncNetwork records.
 */
package com.dormezo.sn_managers.tw

import android.content.Context
import android.content.Intent

import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity

import app.callerid.convert.SocialNetworkToDtoConverter
import app.events.AppEvent
import app.events.EventType
import app.prefs.AppPreferences
import app.sync.manager.SocialNetworkManagers
import app.sync.model.SyncNetwork
import app.util.DateUtils
import com.dormezo.activities.twitter.TwitterScrapeActivity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.SMSNManager
import com.dormezo.sn_managers.base.api.INoAccessManager
import com.dormezo.sn_managers.base.api.IServerRestorable
import com.dormezo.sn_managers.base.no_access.NoAccessManagerCommon
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogIn
import com.dormezo.sn_managers.tw.api.ITWCachableMethods
import com.dormezo.sn_managers.tw.api.ITWMethods
import com.dormezo.sn_managers.tw.cache.TWCacheManager
import com.dormezo.sn_managers.tw.entities.TWCurrentUser
import com.dormezo.sn_managers.tw.entities.TWFriendUser
import com.dormezo.sn_managers.tw.entities.TWUser
import com.dormezo.sn_managers.tw.resources.TWManagerResources
import com.dormezo.syncmecore.concurrency.SignalLatch
import com.dormezo.utils.analytics.AnalyticsService
import logging.Logger
import twitter.TwitterFriendsConverter
import twitter.TwitterUserMapper

/**
 * Twitter manager that works without API access; friends come from a web view scrape.
 */
object NoAccessTWManager : SMSNManager<TWCacheManager, ITWCachableMethods, TWManagerResources>(), ITWMethods, IServerRestorable, INoAccessManager {

    /**
     * Dispatched once addWebViewFriends has written a merged friend list to heavy cache.
     */
    class TWFriendsUpdatedEvent: AppEvent() {
        override val type: EventType
            get() = TWEventType.TWITTER_FRIENDS_UPDATED
    }

    const val LOGIN_URL = "https://twitter.com/login"
    const val FRIENDS_URL = "https://twitter.com/following"
    /**
     * Replaced by each loginAndWait call; while it is null, onActivityResult signals nothing.
     */
    private var waitNotifier: SignalLatch ? = null

    override fun createCacheManager(): TWCacheManager = TWCacheManager(SocialNetworkType.TWITTER)

    override fun getNetworkType(): SocialNetworkType = SocialNetworkType.TWITTER

    override fun createResources(): TWManagerResources = TWManagerResources()

    override fun getCache(): TWCacheManager = cacheManager!!

    override fun isActive(): Boolean = AppPreferences.instance.twLoggedInWithoutSdk

    /**
     * Does nothing; this manager's cache is filled by setUser, addWebViewFriends and restore.
     */
    @WorkerThread
    override fun prefetchCachableData(vararg dataTypes: SocialNetworkManagers.DataType?) {
    }

    override fun logout() {
        NoAccessManagerCommon.logout(this)
        AppPreferences.instance.twLoggedInWithoutSdk = false
    }


    override fun getUpdateIntentIfNeeded(context: Context): Intent? {
        // Asks for a rescrape once 20 or more days have passed since the last friends update. For
        // example, 25 days returns an intent with extra_open_friends_directly set, and 19 days
        // returns null.
        return if (DateUtils.getTimeDifferenceInUnits(System.currentTimeMillis(), AppPreferences.instance.twitterLastFriendsUpdateTime, DateUtils.TimeUnitCompat.DAYS) >= 20){
            Intent(context, TwitterScrapeActivity::class.java).apply {
                putExtra("extra_open_friends_directly", true)
            }
        } else {
            null
        }
    }

    /**
     * Returns null when no friends are cached or conversion throws; the exception is logged and
     * reported to analytics, not rethrown. The current-user cache time, or 0 if unset, is passed
     * to the first converter.
     */
    override fun getFriendsForServer(): List<SyncNetwork>? {
        try {
            cacheManager!!.friends?.let {
                val twFriends = TwitterFriendsConverter(cache.currentUserCacheTime ?: 0L).convertFirst(it)
                return SocialNetworkToDtoConverter().convertFirst(twFriends)
            }
        } catch (exception: Exception) {
            Logger.logThrowable(exception)
            AnalyticsService.trackException("NoAccessTWManager::getFriendsForServer()", exception)
        }

        return null
    }

    override val currentUser: TWCurrentUser? get() = cache.currentUser

    override val currentUserCacheTime: Long? get() = cache.currentUserCacheTime
    override val friendsCacheTime: Long? get() = cache.friendsCacheTime

    /**
     * Always empty, because this manager makes no user lookup.
     */
    override fun getBasicDataForTWUsers(publicSocialIds: List<String>): List<TWUser> = emptyList()

    override fun loginAndWait(activity: FragmentActivity, requestCode: Int) {
        waitNotifier = SignalLatch()
        activity.startActivityForResult(Intent(activity, TwitterScrapeActivity::class.java), requestCode)
        // Blocks until onActivityResult signals this latch.
        waitNotifier!!.await()

        // The flag is set only if a current user is in cache once the activity has returned;
        // otherwise it is left unchanged.
        if (cache.currentUser != null) {
            AppPreferences.instance.twLoggedInWithoutSdk = true
        }
    }

    override fun getAccessTokenState(): TokenState {
        // When not logged in, this reports UNKNOWN rather than an invalid token.
        return if (AppPreferences.instance.twLoggedInWithoutSdk) TokenState.VALID else TokenState.UNKNOWN
    }

    override fun restore(serverFriends: MutableList<SyncNetwork>) {
        val twitterFriends = TwitterUserMapper.toTwitterFriends(serverFriends)
        // Overwrites the cached friends under the key addWebViewFriends uses, but dispatches no
        // friends-updated event.
        cacheManager!!.putToHeavyCache("GET_FRIENDS_KEY", twitterFriends)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Releases a waiting loginAndWait whatever the request or result code.
        waitNotifier?.signal()
    }

    override val friends: ArrayList<TWFriendUser>? get() = cache.friends

    fun setUser(user: TWCurrentUser) {
        // The user is cached before the login event is dispatched, so listeners can read it.
        cacheManager!!.putToLightCache("GET_CURRENT_USER_KEY", user)
        SNManagerEventLogIn().setManager(this).dispatch()
    }

    fun addWebViewFriends(friends: ArrayList<TWFriendUser>) {
       addWebViewFriends(friends, false)
   }

    fun addWebViewFriends(friends: ArrayList<TWFriendUser>, isUpdate: Boolean) {
        // An empty list returns before the update time is touched; otherwise the time is recorded
        // even when the merge below finds nothing new.
        if (friends.isEmpty()) {
            return
        }
        AppPreferences.instance.twitterLastFriendsUpdateTime = System.currentTimeMillis()

        object : Thread() {
            // Locking on the manager keeps concurrent merges from overwriting each other's
            // read-modify-write of the friends cache.
            override fun run() { synchronized(this@NoAccessTWManager) {
                val cachedFriends = cache.friends
                val updatedFriends = arrayListOf<TWFriendUser>()
                if (!cachedFriends.isNullOrEmpty()) {
                    updatedFriends.addAll(cachedFriends)
                }
                // new friends and replacements for cached ones
                val friendsToInclude = arrayListOf<TWFriendUser>()

                friends.forEach { friend ->
                    var found = false
                    var cachedFriend: TWFriendUser? = null
                    // Friends are matched by id using a linear scan of the merged list.
                    for (updatedFriend in updatedFriends) {
                        if (friend.id == updatedFriend.id) {
                            cachedFriend = updatedFriend
                            found = true
                            break
                        }
                    }

                    // Unknown ids are added. A known id is ignored unless isUpdate is set, and
                    // then the scraped copy replaces the cached one, except when only the cached
                    // copy has a smallImageUrl. For example, if cached id 7 has an image and the
                    // scraped id 7 has none, the cached copy is kept.
                    if (!found) {
                        friendsToInclude.add(friend)
                    } else if (isUpdate) {
                        if (cachedFriend!!.smallImageUrl != null && friend.smallImageUrl == null) {
                            // keep the cached friend, only it has an image
                            return@forEach
                        }

                        updatedFriends.remove(cachedFriend)
                        friendsToInclude.add(friend)
                    }
                }

                // nothing new to store
                if (friendsToInclude.isEmpty()) {
                    // Leaves run, so the cache is not written and no event is dispatched.
                    return
                }
                updatedFriends.addAll(friendsToInclude)

                // let's override the current friends
                cacheManager!!.putToHeavyCache("GET_FRIENDS_KEY", updatedFriends)

                // Dispatched from this background thread, not from the caller's thread.
                TWFriendsUpdatedEvent().dispatch()
            } }
        }.start()
    }
}
