/*
 * Keeps one manager per social network type, initialises all of them once, and answers which are
 * active and what current user each active one has cached. collectCachedUsers walks the active
 * managers and picks a converter by the manager's concrete class. Each converter turns a cached
 * current user and its cache time into a SocialNetwork, and getSocialNetworksByType keys those
 * results by type. Prefetching runs either inline on the caller's thread (prefetchAll) or on one
 * new thread per call (prefetchAsync); each such thread is recorded under its network type in
 * prefetchThreads and removes itself when done. awaitPrefetch joins the recorded threads until
 * none remain for that type, so it waits only on work started through prefetchAsync.
 */
package app.sync.manager

import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import app.social.FacebookCurrentUserConverter
import app.sync.googleplus.GooglePlusUserConverter
import app.tiktok.convert.TikTokUserNetworkConverter
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.SMSNManager
import com.dormezo.sn_managers.fb.FBManager
import com.dormezo.sn_managers.gp.GooglePeopleAPIManager
import com.dormezo.sn_managers.gp.other_contacts_sync.GoogleOtherContactsManager
import com.dormezo.sn_managers.ig.IGManager
import com.dormezo.sn_managers.ig.NoAccessIgManager
import com.dormezo.sn_managers.ln.LNManager
import com.dormezo.sn_managers.ln.NoAccessLnManager
import com.dormezo.sn_managers.no_access_fb.NoAccessFBManager
import com.dormezo.sn_managers.premium.BrataLorManager
import com.dormezo.sn_managers.premium.converters.SMPremiumUserToSocialNetworkConverter
import com.dormezo.sn_managers.tiktok.NoAccessTikTokManager
import com.dormezo.sn_managers.tw.NoAccessTWManager
import com.dormezo.sn_managers.vk.VKManager
import com.dormezo.sync.sync_model.SocialNetwork
import kotlin.concurrent.thread
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import logging.Logger
import instagram.InstagramUserConverter
import twitter.TwitterUserConverter
import linkedin.LNCurrentUserConverter
import vk.VkUserConverter

@WorkerThread
object SocialNetworkManagers {

    /** The object itself, for callers written as `SocialNetworkManagers.instance`. */
    @JvmField
    val instance = this

    /**
     * Written only in init here, so the later reads without a lock see a fixed set of entries;
     * getManagers hands out this same map.
     */
    private val managersByType = HashMap<SocialNetworkType, SMSNManager<*, *, *>>()
    /**
     * Threads started by prefetchAsync, grouped by network type. Every access holds the lock on
     * this map, and a stored list is replaced by a new one rather than edited, so a list read
     * under the lock can still be walked after the lock is released.
     */
    private val prefetchThreads = HashMap<SocialNetworkType, List<WeakReference<Thread>>>()

    init {
        //init all managers
        managersByType[SocialNetworkType.FACEBOOK] = NoAccessFBManager.INSTANCE
        managersByType[SocialNetworkType.INSTAGRAM] = NoAccessIgManager.INSTANCE
        managersByType[SocialNetworkType.GOOGLE_PLUS] = GooglePeopleAPIManager.INSTANCE
        managersByType[SocialNetworkType.GMAIL] = GoogleOtherContactsManager
        managersByType[SocialNetworkType.TWITTER] = NoAccessTWManager
        managersByType[SocialNetworkType.LINKEDIN] = NoAccessLnManager.INSTANCE
        managersByType[SocialNetworkType.VK] = VKManager.INSTANCE
        managersByType[SocialNetworkType.TIKTOK] = NoAccessTikTokManager
        managersByType[SocialNetworkType.SYNC_PREMIUM] = BrataLorManager

        // Each of the nine registered managers gets init() once, when the object is first touched,
        // in HashMap order rather than the order of the lines above.
        managersByType.values.forEach {
            it.init()
        }
    }

    /**
     * Builds one SocialNetwork per active manager whose cache holds both a current user and its
     * cache time; otherwise only an error is logged and that manager is skipped. The first
     * matching is-branch decides the converter, and a manager whose class matches no branch adds
     * nothing.
     */
    private fun collectCachedUsers(activeManagers: Collection<SMSNManager<*, *, *>>): List<SocialNetwork> {
        val list = ArrayList<SocialNetwork>()

        for (manager in activeManagers) {
            when (manager) {

                is NoAccessFBManager -> {
                    val cache = NoAccessFBManager.INSTANCE.cache
                    val currentUserCacheTime = cache.currentUserCacheTime
                    val currentUser = (cache.currentUser)
                    if (currentUserCacheTime != null && currentUser != null)
                        list.add(FacebookCurrentUserConverter(currentUserCacheTime).convertFirst(currentUser))
                    else
                        Logger.logError("there was a logical problem , cache is empty")

                }

                is FBManager -> {
                    val cache = (getManager(SocialNetworkType.FACEBOOK) as FBManager).cache
                    val currentUserCacheTime = cache.currentUserCacheTime
                    val currentUser = (cache.currentUser)
                    if (currentUserCacheTime != null && currentUser != null)
                        list.add(FacebookCurrentUserConverter(currentUserCacheTime).convertFirst(currentUser))
                    else
                        Logger.logError("there was a logical problem , cache is empty")

                }

                is IGManager -> {
                    val cache = (getManager(SocialNetworkType.INSTAGRAM) as IGManager).cache
                    val currentUserCacheTime = cache.currentUserCacheTime
                    val currentUser = (cache.currentUser)

                    if (currentUserCacheTime != null && currentUser != null)
                        list.add(InstagramUserConverter(currentUserCacheTime).convertFirst(currentUser))
                    else
                        Logger.logError("there was a logical problem , cache is empty")

                }

                is GooglePeopleAPIManager -> {
                    val cache = (getManager(SocialNetworkType.GOOGLE_PLUS) as GooglePeopleAPIManager).cache
                    val currentUserCacheTime = cache.currentUserCacheTime
                    val currentUser = (cache.currentUser)

                    if (currentUserCacheTime != null && currentUser != null)
                        list.add(GooglePlusUserConverter(currentUserCacheTime).convertFirst(currentUser))
                    else
                        Logger.logError("there was a logical problem , cache is empty")

                }

                is NoAccessTWManager -> {
                    val cache = (getManager(SocialNetworkType.TWITTER) as NoAccessTWManager).cache
                    val currentUserCacheTime = cache.currentUserCacheTime
                    val currentUser = (cache.currentUser)

                    if (currentUserCacheTime != null && currentUser != null)
                        list.add(TwitterUserConverter(currentUserCacheTime).convertFirst(currentUser))
                    else
                        Logger.logError("there was a logical problem , cache is empty")
                }

                is LNManager -> {
                    val cache = (getManager(SocialNetworkType.LINKEDIN) as LNManager).cache
                    val currentUserCacheTime = cache.currentUserCacheTime
                    val currentUser = cache.currentUser
                    if (currentUserCacheTime != null && currentUser != null)
                        list.add(LNCurrentUserConverter(currentUserCacheTime).convertFirst(currentUser))
                    else
                        Logger.logError("there was a logical problem , cache is empty")
                }
                is VKManager -> {
                    val cache = VKManager.INSTANCE.cache
                    val currentUserCacheTime = cache.currentUserCacheTime
                    val currentUser = cache.currentUser
                    if (currentUserCacheTime != null && currentUser != null)
                        list.add(VkUserConverter(currentUserCacheTime).convertFirst(currentUser))
                    else
                        Logger.logError("there was a logical problem , cache is empty")
                }
                is BrataLorManager -> {
                    // This branch does not pass the cache time to its converter, but it still
                    // requires a non-null cache time before the user is added.
                    val cache = manager.cache
                    val currentUser = cache.currentUser
                    if (cache.currentUserCacheTime != null && currentUser != null)
                        list.add(SMPremiumUserToSocialNetworkConverter().convertFirst(currentUser))
                    else
                        Logger.logError("there was a logical problem , cache is empty")
                }
                is NoAccessTikTokManager -> {
                    val cache = (getManager(SocialNetworkType.TIKTOK) as NoAccessTikTokManager).cache
                    val currentUserCacheTime = cache.currentUserCacheTime
                    val currentUser = (cache.currentUser)

                    if (currentUserCacheTime != null && currentUser != null)
                        list.add(TikTokUserNetworkConverter(currentUserCacheTime).convertFirst(currentUser))
                    else
                        Logger.logError("there was a logical problem , cache is empty")
                }
            }
        }

        return list
    }

    /**
     * Returns the backing map typed as read-only, inactive managers included.
     */
    fun getManagers(): Map<SocialNetworkType, SMSNManager<*, *, *>> = managersByType

    /**
     * Filters on isActive at call time into a new list, which does not follow later activation
     * changes.
     */
    fun getActiveManagers(): Collection<SMSNManager<*, *, *>> {
        return managersByType.values.filter { it.isActive }
    }

    /**
     * Inactive networks and networks with an empty cache are left out rather than mapped to null.
     * If two results share a type, the one collected later in HashMap value order wins.
     */
    fun getSocialNetworksByType(): Map<SocialNetworkType, SocialNetwork> {
        val activeManagers = getActiveManagers()
        val socialNetworks = collectCachedUsers(activeManagers)
        return HashMap<SocialNetworkType, SocialNetwork>().also { dest ->
            socialNetworks.forEach { sn ->
                dest[sn.type] = sn
            }
        }
    }

    /**
     * Null for any type not registered in init.
     */
    fun getManager(networkType: SocialNetworkType): SMSNManager<*, *, *>? {
        return managersByType[networkType]
    }

    fun isManagerActive(networkType: SocialNetworkType): Boolean {
        // Comparing with true makes an unregistered type, which gives null, read as inactive.
        return managersByType[networkType]?.isActive == true
    }

    fun hasActiveManager(): Boolean {
        return managersByType.values.any { it.isActive }
    }

    /**
     * Same answer as isManagerActive; prefetchAsync uses this name for its guard.
     */
    fun isNetworkActive(networkType: SocialNetworkType): Boolean {
        return isManagerActive(networkType)
    }

    @WorkerThread
    fun loginAndWait(nt: SocialNetworkType, activity: FragmentActivity, requestCode: Int) {
        // The !! throws NullPointerException for a type with no registered manager, and no
        // activity check is made here.
        getManager(nt)!!.loginAndWait(activity, requestCode)
    }

    /**
     * Kinds of cachable data a prefetch can request; prefetchAsync called with no kinds requests
     * all three, in declaration order.
     */
    enum class DataType {
        ME,
        FRIENDS,
        BEST_FRIENDS
    }

    @WorkerThread
    private fun prefetchData(networkType: SocialNetworkType, vararg dataTypes: DataType) {
        // Callers must pass a registered type or the !! throws; prefetchAsync guards this with its
        // active check.
        val manager = getManager(networkType)!!
        manager.prefetchCachableData(*dataTypes)
    }

    @WorkerThread
    fun prefetchAsync(networkType: SocialNetworkType, vararg dataTypes: DataType) {
        // An inactive or unregistered network starts no thread and records nothing, so
        // awaitPrefetch returns at once for it.
        if (!isNetworkActive(networkType))
            return

        // the latch keeps the thread from cleaning up its entry before it has been registered below
        val latch = CountDownLatch(1)
        val consumerThread = thread {
            try {
                // Asking for no kinds means asking for all of them.
                if (dataTypes.isEmpty())
                    prefetchData(networkType, *DataType.entries.toTypedArray())
                else
                    prefetchData(networkType, *dataTypes)
            } catch (e: Throwable) {
                // Failures are only printed, so the cleanup below still runs and a waiting
                // awaitPrefetch is released.
                e.printStackTrace()
            }

            latch.await()

            val threadObj = Thread.currentThread()
            synchronized(prefetchThreads) {
                val prefetchThreadsList = prefetchThreads[networkType]
                if (prefetchThreadsList != null) {
                    // Rebuilds the list without this thread and without dead or collected threads.
                    // Example: an entry [A, B], with A finishing here and B still running, becomes
                    // [B]; when B finishes later, the rebuilt list is empty and the key is
                    // removed.
                    val nExisting = ArrayList<WeakReference<Thread>>(prefetchThreadsList.size)
                    for (ref in prefetchThreadsList) {
                        val other = ref.get() ?: continue
                        if (other != threadObj && other.isAlive)
                            nExisting.add(ref)
                    }
                    // Removing the key, instead of storing an empty list, lets awaitPrefetch read
                    // null and return.
                    if (nExisting.isEmpty())
                        prefetchThreads.remove(networkType)
                    else
                        prefetchThreads[networkType] = nExisting
                }
            }
        }

        // The thread may already have finished its prefetch when this block runs, but it blocks on
        // the latch until the countDown below, so its cleanup never sees a list that lacks it.
        synchronized(prefetchThreads) {
            val current = prefetchThreads[networkType]
            val nList: ArrayList<WeakReference<Thread>>
            if (current == null) {
                nList = arrayListOf(WeakReference(consumerThread))
            } else {
                // Copies into a new list with the new thread first and drops dead or collected
                // references from the old one, so no stored list is modified in place.
                nList = ArrayList(current.size + 1)
                nList.add(WeakReference(consumerThread))
                for (ref in current) {
                    val other = ref.get()
                    if (other != null && other.isAlive)
                        nList.add(ref)
                }
            }
            prefetchThreads[networkType] = nList
            // Counted down while the lock is held, so the thread's cleanup, which needs the same
            // lock, starts only after this block releases it.
            latch.countDown()
        }
    }

    @WorkerThread
    fun prefetchAll(vararg dataTypes: DataType) {
        // Prefetches each active manager in turn on the calling thread, and an exception stops the
        // loop. Nothing is recorded in prefetchThreads, so awaitPrefetch does not wait for this.
        // An empty dataTypes is passed on as it is, not expanded as in prefetchAsync.
        for (m in getActiveManagers()) {
            prefetchData(m.networkType, *dataTypes)
        }
    }

    @WorkerThread
    fun awaitPrefetch(networkType: SocialNetworkType) {

        // Repeats until no entry is left, because threads that prefetchAsync starts during the
        // join register a new list, which one pass over the old snapshot would miss.
        while (true) {
            val existing: List<WeakReference<Thread>>? = synchronized(prefetchThreads) {
                prefetchThreads[networkType]
            }

            if (existing == null || existing.isEmpty())
                return

            // Joins each thread in the snapshot and skips references that were already collected.
            // Each finished thread has removed itself before it ends, so the next read sees a
            // shorter list or none.
            for (ref in existing) {
                try {
                    val thread = ref.get()
                    thread?.join()
                } catch (e: InterruptedException) {
                    Logger.logThrowable(e)
                    // Interruption ends the wait with prefetches possibly still running, and the
                    // thread's interrupt flag is set again for the caller.
                    Thread.currentThread().interrupt()
                    return
                }

            }
        }
    }
}
