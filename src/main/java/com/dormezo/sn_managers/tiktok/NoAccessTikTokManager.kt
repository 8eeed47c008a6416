/*
 * Runs TikTok with no API. loginAndWait opens NoAccessTikTokActivity and blocks a worker thread on
 * a SignalLatch until onActivityResult releases it. setUser caches the current user and dispatches
 * a login event. addWebViewFriends merges friends into TikTokCacheManager on its own thread and
 * dispatches TikTokFriendsUpdatedEvent. The tiktokLoggedInWithoutSdk preference is the login flag
 * behind isActive and getAccessTokenState. The cached friends can also be converted to SyncNetwork
 * DTOs for the server and restored from them.
 */
package com.dormezo.sn_managers.tiktok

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
import app.tiktok.convert.TikTokFriendConverter
import app.tiktok.convert.TikTokFriendNetworkConverter
import app.util.DateUtils
import com.dormezo.activities.tiktok.NoAccessTikTokActivity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.SMSNManager
import com.dormezo.sn_managers.base.api.INoAccessManager
import com.dormezo.sn_managers.base.api.IServerRestorable
import com.dormezo.sn_managers.base.no_access.NoAccessManagerCommon
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogIn
import com.dormezo.sn_managers.tiktok.api.ITikTokCachableMethods
import com.dormezo.sn_managers.tiktok.api.ITikTokMethods
import com.dormezo.sn_managers.tiktok.cache.TikTokCacheManager
import com.dormezo.sn_managers.tiktok.entities.TikTokCurrentUser
import com.dormezo.sn_managers.tiktok.entities.TikTokFriendUser
import com.dormezo.sn_managers.tiktok.entities.TikTokUser
import com.dormezo.sn_managers.tiktok.resources.TikTokManagerResources
import com.dormezo.syncmecore.concurrency.SignalLatch
import logging.Logger

/**
 * TikTok manager without API access: the user and the followed accounts come from a web view
 * scrape (NoAccessTikTokActivity).
 */
internal object NoAccessTikTokManager :
    SMSNManager<TikTokCacheManager, ITikTokCachableMethods, TikTokManagerResources>(),
    ITikTokMethods, IServerRestorable, INoAccessManager {

    /**
     * Carries no data, so listeners re-read the friends from the cache.
     */
    class TikTokFriendsUpdatedEvent : AppEvent() {
        override val type: EventType
            get() = TikTokEventType.TIKTOK_FRIENDS_UPDATED
    }

    /**
     * Replaced on each loginAndWait call and signalled by onActivityResult. It is null before the
     * first login, so a result that arrives earlier releases nothing.
     */
    private var waitNotifier: SignalLatch? = null

    override fun createCacheManager(): TikTokCacheManager = TikTokCacheManager()

    override fun createResources(): TikTokManagerResources = TikTokManagerResources()

    override fun getNetworkType(): SocialNetworkType = SocialNetworkType.TIKTOK

    /**
     * Throws if the cache manager has not been created yet; setUser calls init() first to avoid
     * this.
     */
    override fun getCache(): TikTokCacheManager = cacheManager!!

    /**
     * Set in loginAndWait only when a current user was cached, and cleared by logout.
     */
    override fun isActive(): Boolean = AppPreferences.tiktokLoggedInWithoutSdk

    /** Nothing to fetch: data arrives only through setUser and addWebViewFriends. */
    @WorkerThread
    override fun prefetchCachableData(vararg dataTypes: SocialNetworkManagers.DataType?) {
    }

    override fun logout() {
        // The shared no-access logout runs first. Clearing the flag afterwards makes isActive and
        // getAccessTokenState report a logged-out state.
        NoAccessManagerCommon.logout(this)
        AppPreferences.tiktokLoggedInWithoutSdk = false
    }

    /** Suggests a rescrape once the friends are 20 or more days old. */
    override fun getUpdateIntentIfNeeded(context: Context): Intent? {
        // Counts days since the last stamp written by addWebViewFriends. For example, a gap of 21
        // days gives 21 and returns the intent, while 19 days returns null.
        val days = DateUtils.diffInUnit(System.currentTimeMillis(), AppPreferences.tiktokLastFriendsUpdateTime, DateUtils.TimeUnitCompat.DAYS)
        return if (days >= 20) {
            Intent(context, NoAccessTikTokActivity::class.java).putExtra("extra_open_friends_directly", true)
        } else null
    }

    override fun getFriendsForServer(): List<SyncNetwork>? {
        try {
            // With no cached friends, control falls through to return null. A failing conversion
            // is logged and also yields null.
            cache.friends?.let {
                // Hands the friends' cache time to the converter, using 0 when no time is stored.
                val networks = TikTokFriendNetworkConverter(cache.friendsCacheTime ?: 0L).convertFirst(it)
                return SocialNetworkToDtoConverter().convertFirst(networks)
            }
        } catch (e: Exception) {
            Logger.logThrowable(e)
        }
        return null
    }

    override fun restore(friends: MutableList<SyncNetwork>) {
        // Overwrites the cached friends with the server copy. Nothing is merged and no
        // TikTokFriendsUpdatedEvent is sent.
        cache.putToHeavyCache(TikTokCacheManager.GET_FRIENDS_KEY, TikTokFriendConverter.toTikTokFriendUsers(friends))
    }

    override val currentUser: TikTokCurrentUser? get() = cache.currentUser

    override val currentUserCacheTime: Long? get() = cache.currentUserCacheTime

    override val friendsCacheTime: Long? get() = cache.friendsCacheTime

    override val friends: ArrayList<TikTokFriendUser>? get() = cache.friends

    /** Without API access there is no lookup by id. */
    override fun getBasicDataForTikTokUsers(publicSocialIds: List<String>): List<TikTokUser> = emptyList()

    /** Blocks until the scrape screen returns; never call on the main thread. */
    @WorkerThread
    override fun loginAndWait(activity: FragmentActivity, vendorRequestCode: Int) {
        // A new latch is created before the screen starts, so a quick result signals this call's
        // latch rather than an old one.
        waitNotifier = SignalLatch()
        activity.startActivityForResult(Intent(activity, NoAccessTikTokActivity::class.java), vendorRequestCode)
        // Blocks until onActivityResult signals; any request or result code releases it.
        waitNotifier!!.await()
        // Login counts as successful only if a current user was cached while the screen was open.
        // Otherwise the flag keeps its earlier value.
        if (cache.currentUser != null) {
            AppPreferences.tiktokLoggedInWithoutSdk = true
        }
    }

    /**
     * There is no real token, so a missing login reports UNKNOWN rather than an invalid token.
     */
    override fun getAccessTokenState(): TokenState =
        if (AppPreferences.tiktokLoggedInWithoutSdk) TokenState.VALID else TokenState.UNKNOWN

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Signals whatever the request and result codes are; it does nothing when no latch exists.
        waitNotifier?.signal()
    }

    fun setUser(user: TikTokCurrentUser) {
        // Creates the cache on demand so a user can be stored before the manager was initialised.
        if (cacheManager == null) init()
        cache.putToLightCache(TikTokCacheManager.GET_CURRENT_USER_KEY, user)
        // The event is dispatched after the write, so listeners already find the user in the
        // cache.
        SNManagerEventLogIn().setManager(this).dispatch()
    }

    /**
     * Merges scraped friends into the cache on a background thread. New ids are added; with
     * isUpdate a known friend is replaced unless only the cached entry has a picture.
     */
    fun addWebViewFriends(friends: ArrayList<TikTokFriendUser>, isUpdate: Boolean) {
        // Empty input returns before the stamp is written, so the 20-day reminder is not reset.
        if (friends.isEmpty()) return
        // Stamped on the caller's thread before the merge runs, even when the merge adds nothing.
        AppPreferences.tiktokLastFriendsUpdateTime = System.currentTimeMillis()

        // The merge runs off the caller's thread. Locking on this object serialises concurrent
        // merges, so one cannot read the cache while another is writing it.
        Thread { synchronized(this) {
            val merged = ArrayList<TikTokFriendUser>(cache.friends ?: emptyList())
            val toAdd = ArrayList<TikTokFriendUser>()
            for (friend in friends) {
                // Match by id, the same key TikTokFriendUser.equals uses.
                val cached = merged.firstOrNull { it.id == friend.id }
                if (cached == null) {
                    toAdd.add(friend)
                } else if (isUpdate && !(cached.smallImageUrl != null && friend.smallImageUrl == null)) {
                    merged.remove(cached)
                    toAdd.add(friend)
                }
            }
            // Nothing new or replaced: both the cache write and the event are skipped.
            if (toAdd.isEmpty()) return@Thread
            merged.addAll(toAdd)
            // The whole merged list is written back in one call.
            cache.putToHeavyCache(TikTokCacheManager.GET_FRIENDS_KEY, merged)
            TikTokFriendsUpdatedEvent().dispatch()
        } }.start()
    }
}
