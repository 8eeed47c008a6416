package com.dormezo.sn_managers.premium

import com.dormezo.sn_managers.base.api.ISMSNCachableMethods
import com.dormezo.sn_managers.base.cache.SNAbstractCacheManager
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser
import com.dormezo.sn_managers.premium.BrataLorManager.SMPremiumFriend

/**
 * Premium photos cache: the signed-in user, the fetched premium friends and the metadata preview,
 * each with its insertion time.
 */
class BrataLorCacheManager : SNAbstractCacheManager(), ISMSNCachableMethods<ISMSNCurrentUser, SMPremiumFriend> {

    val metadataKey: String = "METADATA_KEY"

    override fun getFileName(): String = "SyncPremium_cache"

    override val currentUser: SMPremiumFriend?
        get() = getValueFromCache(GET_CURRENT_USER_KEY) as? SMPremiumFriend

    override val currentUserCacheTime: Long?
        get() = getTimestampForKey(GET_CURRENT_USER_KEY)

    /** A copy of the cached list, or null when nothing is cached. */
    override val friends: ArrayList<SMPremiumFriend>?
        get() {
            @Suppress("UNCHECKED_CAST")
            val cached = getValueFromCache(GET_FRIENDS_KEY) as? List<SMPremiumFriend>
            return cached?.let { ArrayList(it) }
        }

    override val friendsCacheTime: Long?
        get() = getTimestampForKey(GET_FRIENDS_KEY)

    private companion object {
        const val GET_CURRENT_USER_KEY = "GET_CURRENT_USER_KEY"
        const val GET_FRIENDS_KEY = "GET_FRIENDS_KEY"
    }
}
